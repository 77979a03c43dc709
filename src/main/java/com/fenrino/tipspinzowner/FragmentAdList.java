/*
 * Shows the signed-in user's advertisements in a RecyclerView and reloads them from the backend
 * each time the fragment resumes. onResume starts GetAdListTask with the saved userId. The task
 * shows a modal progress dialog and posts the id to an artist or DJ list endpoint chosen by
 * userType. It then parses the reply's advertisements array into the shared list of maps and binds
 * a fresh AdListAdapter. Returning from AddAdvertisement triggers onResume, so the list is
 * reloaded.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's advertisements; AdListAdapter deletes them. The add button opens
 * AddAdvertisement, and the list is loaded again on return.
 */
public class FragmentAdList extends Fragment {

    /** Read by AdListAdapter to pick its delete endpoint. */
    String userType = "";
    RecyclerView adList;
    Button addAdBtn;
    AdListAdapter adapter;
    ProgressDialog pd;
    /**
     * Each map holds adId, adImage as a full URL and adRedirectUrl; the list is cleared and
     * refilled on every load and then handed to a new adapter.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ad_list, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Advertisements");

        // Kept in a field because GetAdListTask builds its URL from it and AdListAdapter reads it,
        // so a userType must be saved before this screen opens.
        userType = Config.getSharedPreferences(getActivity(), "userType");
        adList = (RecyclerView) rootView.findViewById(R.id.adList);
        adList.setLayoutManager(new LinearLayoutManager(getActivity()));
        addAdBtn = (Button) rootView.findViewById(R.id.addAdBtn);
        addAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddAdvertisement.class));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading in onResume rather than in onCreateView makes the list refresh after
        // AddAdvertisement finishes, and after any other return to this fragment.
        if (Config.isConnectedToInternet(getActivity())) {
            new GetAdListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }
    }

    class GetAdListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Only userType 3 uses the artist endpoint; every other value, 2 included, goes to the
            // DJ one, which differs from the split in FormPost.folder.
            String link = userType.equals("3")
                    ? "https://www.clubapp.example/app/api_test2/artist/artist_advertisement_list.php"
                    : "https://www.clubapp.example/app/api_test2/dj/dj_advertisement_list.php";
            return FormPost.post(link, new Uri.Builder().appendQueryParameter("user_id", strings[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Clearing first means a failed or empty reply leaves no rows, not the rows from the
            // previous load.
            list.clear();
            try {
                // FormPost returns "" on a non-200 status or an exception. JSONObject throws on
                // "", so the catch below runs and the load ends with the no-advertisements dialog.
                JSONArray adArray = new JSONObject(s).getJSONArray("advertisements");
                for (int i = 0; i < adArray.length(); i++) {
                    JSONObject adRow = adArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("adId", adRow.getString("AdId"));
                    // AdImage is a path relative to the app folder; for example uploads/a.jpg
                    // becomes the base URL followed by uploads/a.jpg.
                    map.put("adImage", "https://www.clubapp.example/app/" + adRow.getString("AdImage"));
                    map.put("adRedirectUrl", adRow.getString("AdRedirectUrl"));
                    list.add(map);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "GetAdListTask Message : " + e.getMessage());
            }
            // A new adapter is set on each load; passing this fragment lets AdListAdapter read
            // userType for its delete endpoint.
            adapter = new AdListAdapter(getActivity(), list, FragmentAdList.this);
            adList.setAdapter(adapter);
            // If parsing fails partway through, the rows read before the failure are kept; only a
            // list with no rows shows the dialog.
            if (list.isEmpty()) {
                Config.showDialog(getActivity(), "Sorry, as of now no advertisements are available.");
            }
        }
    }
}
