/*
 * Shows a searchable, refreshable list of approved DJs for the signed-in account, or approved
 * artists when the stored user type is "2". onCreateView reads the user type and starts
 * GetApprovedDjListTask. That task posts the stored user id to one of two endpoints on a worker
 * thread, then, back on the main thread, turns the returned JSON array into string maps in the
 * shared list field. Every load and every search keystroke builds a new ApprovedDjAdapter over
 * that same list, so search always filters the last loaded rows. Each load is marked by either the
 * pull-to-refresh spinner or a progress dialog, never both, depending on whether the spinner was
 * already running.
 */
package com.fenrino.tipspinzowner.clubowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenrino.tipspinzowner.Config;
import com.fenrino.tipspinzowner.MainActivity;
import com.fenrino.tipspinzowner.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentApprovedDjs extends Fragment {

    /**
     * Rows behind every adapter this fragment creates. Each load clears and refills it, and it is
     * passed to adapters without copying, so search filters whatever the last load left here.
     */
    ArrayList<HashMap<String, String>> list=new ArrayList<>();
    RecyclerView djList;
    ApprovedDjAdapter adapter;
    ProgressDialog pd;
    JSONArray approvedDjArray=null;
    SwipeRefreshLayout swipeRefreshLayout;
    SearchView searchView;
    /**
     * Read in onCreateView. The values "0" and "2" select the title, endpoint, JSON key and empty
     * message; any other value leaves the request URL empty, so the load fails and is only logged.
     */
    String userType="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_approved_djs, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Approved Djs");
        // Without this, onCreateOptionsMenu never runs. That method looks up action_search in a
        // menu it does not inflate, so the host's menu must already hold that item or
        // getActionView is called on null.
        setHasOptionsMenu(true);

        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        djList=(RecyclerView)rootView.findViewById(R.id.djList);
        djList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Later code calls equals on this value, so the stored preference has to come back
        // non-null.
        userType=Config.getSharedPreferences(getActivity(), "userType");
        if (userType.equals("0")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Approved Djs");
        } else if (userType.equals("2")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Approved Artists");
        }

        if (Config.isConnectedToInternet(getActivity())){
            // The user id is the task's only parameter and becomes the user_id field of the POST
            // body.
            new GetApprovedDjListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the task starts so its onPreExecute sees a running spinner and skips
                // the dialog, and onPostExecute stops the spinner instead of dismissing a dialog.
                swipeRefreshLayout.setRefreshing(true);
                if (Config.isConnectedToInternet(getActivity())){
                    new GetApprovedDjListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                } else {
                    // No task is started on this path, so the spinner has to be stopped here or it
                    // would keep spinning.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        super.onCreateOptionsMenu(menu, inflator);

        // Retrieve the SearchView
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting collapses the search field and clears its text, which runs
                // onQueryTextChange with an empty query and shows the full list again.
                if (! searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                Log.e("In FrgmtApprovedDj", "In OnQuerySubmit : " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new adapter over the full list on each keystroke, so shortening a query widens
                // the result again instead of filtering the previous result.
                adapter = new ApprovedDjAdapter(getActivity(), list);

                // Filtering runs through the adapter's filter and its results reach the adapter
                // when published, so the adapter can be attached right after the request.
                adapter.getFilter().filter(s);
                djList.setAdapter(adapter);

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu item as handled without acting on any of them.
        return true;
    }

    /**
     * One load per instance, because an AsyncTask runs only once. onPreExecute and onPostExecute
     * run on the main thread and doInBackground on a worker thread.
     */
    class GetApprovedDjListTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made for every load but only shown when no swipe spinner is running,
            // such as the first load from onCreateView.
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            if (!swipeRefreshLayout.isRefreshing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Both stay empty on failure. A non-200 status, an unknown user type (new URL("")
            // throws) or any I/O exception all return "", which the JSON parse in onPostExecute
            // rejects.
            String response="",url_string="";
            try {
                if (userType.equals("0")){
                    url_string= "https://www.backend.example/app/api_test2/dj/clubowner_getclubownerapproveddjlistbyuserid.php";
                } else if (userType.equals("2")){
                    url_string= "https://www.backend.example/app/api_test2/artist/company_getcompanyapprovedartistlistbyuserid.php";
                }
                URL url = new URL(url_string);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // For example, a stored user id of 42 gives the body user_id=42; getEncodedQuery
                // percent-encodes reserved characters.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetApprovedDjListTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are joined with no separator, which JSON tolerates because line breaks
                    // between its tokens are only whitespace.
                    while ((line=br.readLine()) != null) {
                        response+=line;
                    }
                }
                else {
                    response="";

                }
            } catch (Exception e){
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The screen was left while loading: the dialog is closed only while its window is
            // still there, and nothing is left to fill.
            if (getActivity() == null) {
                Config.dismissIfShown(pd);
                return;
            }
            // Mirrors the check in onPreExecute: a running spinner means no dialog was shown, so
            // only the one actually in use is ended.
            if (swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            } else {
                pd.dismiss();
            }

            // Emptying the list and binding an adapter to it removes the old rows before parsing,
            // so a failed or empty response leaves an empty screen rather than the previous rows.
            list.clear();
            adapter=new ApprovedDjAdapter(getActivity(), list);
            djList.setAdapter(adapter);

            try {
                // Throws on the empty string returned by any failed request. The catch below only
                // logs, so that case shows neither rows nor a message.
                JSONObject jo=new JSONObject(response);
                if (userType.equals("0") && jo.has("club_owner_approved_djs")){
                    approvedDjArray=jo.getJSONArray("club_owner_approved_djs");
                    if (approvedDjArray.length() > 0) {
                        for (int i = 0; i < approvedDjArray.length(); i++) {
                            // getString throws when a field is missing. Parsing then stops in the
                            // catch, keeping the rows added so far in list without rebinding the
                            // adapter below.
                            JSONObject c = approvedDjArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            map.put("djId", c.getString("DjId"));
                            map.put("djName", c.getString("DjName"));
                            map.put("djProfileImage", c.getString("DjProfilePictureImageUrl"));
                            map.put("djClubName", c.getString("DjClubName"));
                            map.put("djClubId", c.getString("ClubId"));

                            list.add(map);
                        }
                    }
                } else if (userType.equals("2") && jo.has("manager_company_approved_artists")){
                    approvedDjArray=jo.getJSONArray("manager_company_approved_artists");
                    if (approvedDjArray.length() > 0) {
                        for (int i = 0; i < approvedDjArray.length(); i++) {
                            JSONObject c = approvedDjArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();

                            // Artist fields go under the same dj keys as the branch above, with
                            // the manager in the club slots, so one adapter renders either kind of
                            // row.
                            map.put("djId", c.getString("ArtistId"));
                            map.put("djName", c.getString("ArtistName"));
                            map.put("djProfileImage", c.getString("ArtistImage"));
                            map.put("djClubName", c.getString("ManagerName"));
                            map.put("djClubId", c.getString("ManagerId"));

                            list.add(map);
                        }
                    }
                }

                // The empty message is reached when the array is missing or empty.
                if (!list.isEmpty()) {
                    adapter = new ApprovedDjAdapter(getActivity(), list);
                    djList.setAdapter(adapter);
                } else {
                    String msg="";
                    if (userType.equals("0")){
                        msg="Sorry, no djs are available now...";
                    } else if (userType.equals("2")){
                        msg="Sorry, no artists are available now...";
                    }
                    Config.showDialog(getActivity(), msg);
                }
            } catch (Exception e){
                Log.e("JSON Exception", "GetApprovedDjListTask Message : " + e.getMessage());
            }
        }
    }

}
