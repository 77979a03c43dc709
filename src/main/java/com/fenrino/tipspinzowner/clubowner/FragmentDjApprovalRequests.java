/*
 * Lists pending approval requests for the signed-in user and lets a search box narrow them.
 * onCreateView reads the stored user type and id, sets the title and starts GetDjApprovalListTask,
 * which posts the id to one of two endpoints chosen by that type and returns the raw reply text.
 * onPostExecute then turns the JSON rows into maps with one shared key set and hands them to
 * DjApprovalRequestAdapter. The list field is shared: every load refills it and the search
 * listener builds new adapters over it. A pull on the swipe layout reruns the task, and whether
 * the spinner is running decides which loading indicator is closed afterwards.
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

public class FragmentDjApprovalRequests extends Fragment {

    /**
     * Built anew in every onPreExecute but shown only when no pull refresh is running, so
     * onPostExecute dismisses it only in that case.
     */
    ProgressDialog pd;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView approvalList;
    DjApprovalRequestAdapter adapter;

    /**
     * Rows for the adapter, each with the keys djId, djName, djProfileImage, djClubName and
     * djClubId whichever user type produced them; cleared at the start of every onPostExecute so a
     * reload never appends to old rows.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the array parsed by the latest load; it is only read inside onPostExecute.
     */
    JSONArray djApprovalRequest = null;

    SearchView searchView;
    /**
     * Read in onCreateView and used by the task on both threads; a value other than "0" or "2"
     * leaves the endpoint empty, so new URL throws, the catch logs it and the task returns an
     * empty string.
     */
    String userType = "";

    public FragmentDjApprovalRequests() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dj_approval_requests, container, false);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Dj Approval Requests");
        // Needed so that onCreateOptionsMenu is called and the search listener gets attached.
        setHasOptionsMenu(true);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        approvalList = (RecyclerView) rootView.findViewById(R.id.approvalList);
        approvalList.setLayoutManager(new LinearLayoutManager(getActivity()));

        userType = Config.getSharedPreferences(getActivity(), "userType"); // userType - clubOwner - 0, manager - 2

        // Replaces the title set above when the type is "2"; for "0" it sets the same text again,
        // and any other type keeps the first title.
        if (userType.equals("0")){
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Dj Approval Requests");
        }else if(userType.equals("2")){
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Artist Approval Requests");
        }

        // The stored user id is the task's only parameter, read later as params[0] and sent as
        // user_id.
        if(Config.isConnectedToInternet(getActivity())) {
            // Execute task only if internet connection is available
            new GetDjApprovalListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        }else{
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the task starts so onPreExecute sees a running spinner and keeps the
                // dialog hidden.
                swipeRefreshLayout.setRefreshing(true);

                if(Config.isConnectedToInternet(getActivity())) {
                    // Execute task only if internet connection is available
                    new GetDjApprovalListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                }else{
                    // With no connection no task runs, so the spinner is stopped here or it would
                    // keep turning.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        return rootView;
    }

    /**
     * Runs one load: the dialog is prepared on the main thread, the request runs in the
     * background, and the result replaces the list back on the main thread.
     */
    class GetDjApprovalListTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            if (!swipeRefreshLayout.isRefreshing()) {
                // Show progress dialog only if swipeRefreshLayout is not refreshing
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String getApprovalsResponse = "";
            String getApprovalsUrl = "";

            try{
                if (userType.equals("0")){
                    // userType - clubOwner - 0
                    getApprovalsUrl = "https://www.clubtips.example/app/api_test2/dj/clubowner_getclubownerdjrequestlistbyuserid.php";
                }else if (userType.equals("2")){
                    // userType - manager - 2
                    getApprovalsUrl = "https://www.clubtips.example/app/api_test2/artist/company_getcompanyartistrequestlistbyuserid.php";
                }

                URL url = new URL(getApprovalsUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The connection is opened first and the body is then written as a form-encoded
                // string.
                conn.connect();

                // For a user id of 42 the encoded query is user_id=42, which is written in UTF-8
                // as the whole POST body.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", params[0]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetDjApprovalListTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode waits for the reply; only a 200 reply has its body read, any
                // other code yields an empty string.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without their line breaks, which the JSON parser does not
                    // need.
                    while ((line = br.readLine()) != null) {
                        getApprovalsResponse += line;
                    }
                }else {
                    getApprovalsResponse = "";
                }

            } catch (Exception e) {
                // Any failure, such as an empty endpoint or a network error, lands here; the
                // method then returns whatever was read before it, often the empty string.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + getApprovalsResponse);
            return getApprovalsResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The screen was left while loading: the dialog is closed only while its window is
            // still there, and nothing is left to fill.
            if (getActivity() == null) {
                Config.dismissIfShown(pd);
                return;
            }
            // Closes whichever indicator onPreExecute chose: the spinner on a pull refresh,
            // otherwise the dialog.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }else {
                pd.dismiss();
            }

            list.clear();

            // An adapter over the just-cleared list is attached first, so if parsing throws the
            // screen shows no rows instead of the previous ones.
            adapter = new DjApprovalRequestAdapter(getActivity(), list, FragmentDjApprovalRequests.this);
            approvalList.setAdapter(adapter);

            try {
                // An empty string, as returned after an error or a non-200 reply, makes this
                // throw, so only the log line runs and no empty-list dialog appears.
                JSONObject jsonObject = new JSONObject(s);

                if (userType.equals("0")){

                    // A missing key or an empty array adds no rows and leads to the empty-list
                    // dialog below, provided the background image key is present.
                    if (jsonObject.has("club_owner_djs_requests")) {
                        djApprovalRequest = jsonObject.getJSONArray("club_owner_djs_requests");

                        if (djApprovalRequest.length() > 0) {
                            for (int i = 0; i < djApprovalRequest.length(); i++) {
                                JSONObject dataObject = djApprovalRequest.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // A missing field makes getString throw and stops parsing, keeping
                                // the rows added before it.
                                map.put("djId", dataObject.getString("DjId"));
                                map.put("djName", dataObject.getString("DjName"));
                                map.put("djProfileImage", dataObject.getString("DjProfilePictureImageUrl"));
                                map.put("djClubName", dataObject.getString("DjClubName"));
                                map.put("djClubId", dataObject.getString("ClubId"));

                                list.add(map);
                            }
                        }
                    }

                }else if (userType.equals("2")){

                    if (jsonObject.has("manager_company_artists_requests")){
                        djApprovalRequest = jsonObject.getJSONArray("manager_company_artists_requests");

                        if (djApprovalRequest.length() > 0){
                            for (int i = 0; i < djApprovalRequest.length(); i++) {
                                JSONObject dataObject = djApprovalRequest.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();

                                // Artist rows use the same keys as DJ rows, with the manager's
                                // name and id in the club slots, so one adapter serves both user
                                // types.
                                map.put("djId", dataObject.getString("ArtistId"));
                                map.put("djName", dataObject.getString("ArtistName"));
                                map.put("djProfileImage", dataObject.getString("ArtistImage"));
                                map.put("djClubName", dataObject.getString("ManagerName"));
                                map.put("djClubId", dataObject.getString("ManagerId"));

                                list.add(map);
                            }
                        }
                    }
                }

                // Read for both user types; if it is missing, getString throws and the adapter and
                // dialog steps below are skipped.
                String bgUrl = jsonObject.getString("sidemenubackgroundimageurl");
                Config.saveSharedPreferences(getActivity(), "navDrawerBg", bgUrl);

                // A fresh adapter over the filled list is attached; when no rows were added the
                // user sees a dialog instead.
                if (!list.isEmpty()) {
                    adapter = new DjApprovalRequestAdapter(getActivity(), list, FragmentDjApprovalRequests.this);
                    approvalList.setAdapter(adapter);
                } else {
                    Config.showDialog(getActivity(), "Sorry, no requests are available now...");
                }

            }catch (Exception e){
                Log.e("JSON Exception", "GetDjApprovalListTask Message : " +e.getMessage());
            }

        }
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Expects the menu to hold an action_search item; the listener is attached each time the
        // menu is created.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Closes the search field and collapses its item; returning false leaves the
                // submit to the SearchView's default handling.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }

                myActionMenuItem.collapseActionView();

                Log.e("In FrgmtDjApprovalReqs", "In OnQuerySubmit : " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke builds a new adapter over the full list and applies the typed
                // text to it, so every filter starts from all loaded rows rather than from the
                // previous result.
                adapter = new DjApprovalRequestAdapter(getActivity(), list, FragmentDjApprovalRequests.this);
                adapter.getFilter().filter(s);
                approvalList.setAdapter(adapter);

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, marking each selection as handled here.
        return true;
    }
}
