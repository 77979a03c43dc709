/*
 * Lists the DJs or artists approved for the signed-in user with their online and offline times,
 * and lets a search box narrow them. onCreateView reads the stored user type and id, sets the
 * title and starts GetDjLogsListTask, which posts the id to one of two endpoints chosen by that
 * type and returns the raw reply text. onPostExecute maps each JSON row onto one shared key set
 * and hands the rows to DjLogsAdapter, or shows a message naming DJs or artists when none came
 * back. The list field is shared between each load, which refills it, and the search listener,
 * which filters new adapters over it.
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

public class FragmentDjLogs extends Fragment {

    /**
     * Built anew in every onPreExecute but shown only when no pull refresh is running, so
     * onPostExecute dismisses it only in that case.
     */
    ProgressDialog pd;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView djLogsList;
    DjLogsAdapter adapter;

    /**
     * Rows for DjLogsAdapter, each with djId, djName, djOnlineTime, djOfflineTime, djClubName,
     * djProfileImage and djClubId for both user types; cleared at the start of every
     * onPostExecute.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the array parsed by the latest load; only onPostExecute reads it.
     */
    JSONArray approvedDjArray = null;

    SearchView searchView;
    /**
     * Chooses the title, the endpoint, the JSON key and the empty-list message; with a value other
     * than "0" or "2" the endpoint stays empty and the load ends in the catch with an empty reply.
     */
    String userType = "";

    public FragmentDjLogs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dj_logs, container, false);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Dj Logs");
        // Required for onCreateOptionsMenu to run and attach the search listener.
        setHasOptionsMenu(true);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        djLogsList = (RecyclerView) rootView.findViewById(R.id.djLogsList);
        djLogsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        userType = Config.getSharedPreferences(getActivity(), "userType"); // userType - clubOwner - 0, manager - 2

        // Replaces the title set above when the type is "2"; for "0" it repeats the same text, and
        // any other type keeps the first title.
        if (userType.equals("0")){
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Dj Logs");
        }else if(userType.equals("2")){
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Artist Logs");
        }

        // The stored user id is passed as the task's only parameter and sent as user_id.
        if(Config.isConnectedToInternet(getActivity())) {
            // Execute task only if internet connection is available
            new GetDjLogsListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        }else{
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the task starts so onPreExecute sees a running spinner and leaves the
                // dialog hidden.
                swipeRefreshLayout.setRefreshing(true);

                if(Config.isConnectedToInternet(getActivity())) {
                    // Execute task only if internet connection is available
                    new GetDjLogsListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                }else{
                    // No task runs without a connection, so the spinner is stopped here or it
                    // would keep turning.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        return rootView;
    }

    /**
     * Runs one load: dialog setup on the main thread, the POST in the background, and list
     * rebuilding back on the main thread.
     */
    class GetDjLogsListTask extends AsyncTask<String, Void, String>{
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
            String getDjLogsResponse = "";
            String getDjLogsUrl = "";

            try{
                if (userType.equals("0")){
                    // userType - clubOwner - 0
                    getDjLogsUrl = "https://www.clubtips.example/app/api_test2/dj/clubowner_getalldjlogs.php";
                }else if (userType.equals("2")){
                    // userType - manager - 2
                    getDjLogsUrl = "https://www.clubtips.example/app/api_test2/artist/company_getallartistlogs.php";
                }

                URL url = new URL(getDjLogsUrl);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The connection is opened first; the form-encoded body is written after it.
                conn.connect();

                // For a user id of 7 the encoded query is user_id=7, written in UTF-8 as the whole
                // POST body.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", params[0]);

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetDjLogsListTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Waits for the reply; only a 200 reply has its body read, any other code gives an
                // empty string.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without their line breaks, which the JSON parser does not
                    // need.
                    while ((line = br.readLine()) != null) {
                        getDjLogsResponse += line;
                    }
                }else {
                    getDjLogsResponse = "";
                }

            } catch (Exception e) {
                // Catches every failure of the request, such as an empty endpoint or a dropped
                // connection; the text read before the failure, often none, is still returned.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + getDjLogsResponse);
            return getDjLogsResponse;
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

            // An adapter over the just-cleared list is attached first, so a reply that fails to
            // parse leaves the screen empty rather than showing the previous rows.
            adapter = new DjLogsAdapter(getActivity(), list);
            djLogsList.setAdapter(adapter);

            try {
                // An empty string, as returned after an error or a non-200 reply, makes this
                // throw, so only the log line runs and no empty-list message appears.
                JSONObject jsonObject = new JSONObject(s);

                if (userType.equals("0")){
                    // A missing key or an empty array adds no rows, which leads to the empty-list
                    // message below.
                    if (jsonObject.has("club_owner_approved_djs")){
                        approvedDjArray = jsonObject.getJSONArray("club_owner_approved_djs");

                        if (approvedDjArray.length() > 0){
                            for (int i = 0; i < approvedDjArray.length(); i++){
                                JSONObject dataObject = approvedDjArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();

                                // A missing field makes getString throw and ends parsing, keeping
                                // the rows added before it; the adapter step below is then
                                // skipped.
                                map.put("djId", dataObject.getString("DjId"));
                                map.put("djName", dataObject.getString("DjName"));
                                map.put("djOnlineTime", dataObject.getString("DjOnlineTime"));
                                map.put("djOfflineTime", dataObject.getString("DjOfflineTime"));
                                map.put("djClubName", dataObject.getString("DjClubName"));
                                map.put("djProfileImage", dataObject.getString("DjProfilePictureImageUrl"));
                                map.put("djClubId", dataObject.getString("ClubId"));

                                list.add(map);
                            }
                        }
                    }
                }else if (userType.equals("2")){
                    if (jsonObject.has("manager_company_approved_artists")){
                        approvedDjArray = jsonObject.getJSONArray("manager_company_approved_artists");

                        if (approvedDjArray.length() > 0){
                            for (int i = 0; i < approvedDjArray.length(); i++){
                                JSONObject dataObject = approvedDjArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();

                                // Artist rows reuse the DJ keys, with the manager's name and id in
                                // the club slots and the plain OnlineTime and OfflineTime fields
                                // in the time slots, so one adapter serves both user types.
                                map.put("djId", dataObject.getString("ArtistId"));
                                map.put("djName", dataObject.getString("ArtistName"));
                                map.put("djOnlineTime", dataObject.getString("OnlineTime"));
                                map.put("djOfflineTime", dataObject.getString("OfflineTime"));
                                map.put("djClubName", dataObject.getString("ManagerName"));
                                map.put("djProfileImage", dataObject.getString("ArtistImage"));
                                map.put("djClubId", dataObject.getString("ManagerId"));

                                list.add(map);
                            }
                        }
                    }
                }

                // A fresh adapter over the filled list is attached; otherwise a dialog tells the
                // user that nothing is available.
                if (!list.isEmpty()){
                    adapter = new DjLogsAdapter(getActivity(), list);
                    djLogsList.setAdapter(adapter);
                }else {
                    // The message names DJs for type "0" and artists for type "2".
                    String noDataMsg = "";
                    if (userType.equals("0")){
                        noDataMsg = "Sorry, no djs are available now...";
                    }else if (userType.equals("2")){
                        noDataMsg = "Sorry, no artists are available now...";
                    }

                    Config.showDialog(getActivity(), noDataMsg);
                }

            }catch (Exception e){
                Log.e("JSON Exception", "GetDjLogsListTask Message : " +e.getMessage());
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

                Log.e("In FrgmtApprovedDj", "In OnQuerySubmit : " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke builds a new adapter over the full list and filters it by the
                // typed text, so the filter starts from all loaded rows rather than from the
                // previous result.
                adapter = new DjLogsAdapter(getActivity(), list);
                adapter.getFilter().filter(s);
                djLogsList.setAdapter(adapter);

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
