/*
 * Lists the clubs of the signed-in club owner, or the managers when the stored user type is "2",
 * keeping only entries whose state id is in stateSelectedList. onCreateView seeds that list with
 * the stored state id, reads the user type and starts GetClubListTask. The task posts the user id
 * on a worker thread. Back on the main thread, it checks the response's success code before
 * turning the JSON array into string maps in the shared list field. Every successful load and
 * every search keystroke builds a new ClubListOwnerAdapter over that same list. A running refresh
 * spinner replaces the progress dialog for that load, and onPostExecute ends whichever of the two
 * was used.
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
import com.fenrino.tipspinzowner.StateListAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentClubList extends Fragment {
    /**
     * Rows behind every adapter made here. They are refilled by each successful parse and filtered
     * in place by search, without copying.
     */
    ArrayList<HashMap<String, String>> list=new ArrayList<>();
    ArrayList<HashMap<String, String>> states=new ArrayList<>();
    RecyclerView clubList;
    ClubListOwnerAdapter adapter;
    StateListAdapter stateAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * State ids to keep. A row is kept only if its state id, parsed as an int, is contained here.
     */
    List<Integer> stateSelectedList =new ArrayList<>();
    ProgressDialog pd;
    JSONArray clubArray=null, managerArray=null;
    String userType="";
    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_club_list, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Club List");
        // Lets onCreateOptionsMenu run so the search item is added to the toolbar.
        setHasOptionsMenu(true);

        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        clubList=(RecyclerView)rootView.findViewById(R.id.clubList);
        clubList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // stateId must hold a decimal integer, otherwise parseInt throws here outside any catch.
        // This runs on every onCreateView, so a recreated view adds the same id again; contains
        // still behaves the same with duplicates.
        stateSelectedList.add(Integer.parseInt(Config.getSharedPreferences(getActivity(), "stateId")));

        // Values "0" and "2" select the title, endpoint, JSON key, row fields and messages; the
        // result must be non-null because equals is called on it.
        userType=Config.getSharedPreferences(getActivity(), "userType");
        if (userType.equals("0")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Club List");
        } else if (userType.equals("2")){
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Manager List");
        }

        if (Config.isConnectedToInternet(getActivity())){
            // Runs the first load with the user id as the task's only parameter.
            new GetClubListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the spinner as running before the task starts, so onPreExecute skips the
                // dialog and onPostExecute stops the spinner.
                swipeRefreshLayout.setRefreshing(true);
                if (Config.isConnectedToInternet(getActivity())){
                    new GetClubListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                } else {
                    // No task runs on this path, so the spinner must be stopped here.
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

        // Clearing first drops any items already in the menu, so it holds only what
        // menu_toolbar_search inflates below.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);

        // Retrieve the SearchView
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // findItem must find action_search in that resource, or getActionView is called on null.
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Collapsing and clearing the field sends an empty query to onQueryTextChange,
                // which restores the full list.
                if (! searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                Log.e("In FrgmtClublist", "In OnQuerySubmit : " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new adapter over the full list on each keystroke, so widening a query starts
                // again from every loaded row.
                adapter = new ClubListOwnerAdapter(getActivity(), list);

                // The filter publishes its results to this adapter, so attaching it afterwards
                // still shows the filtered rows.
                adapter.getFilter().filter(s);
                clubList.setAdapter(adapter);

                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Matches no id, so every item falls to default and is still reported as handled.
        switch (item.getItemId()) {
            default:
                break;
        }

        return true;
    }

    class GetClubListTask extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on every load; shown only when no swipe spinner is running, such as the
            // first load.
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            if (!swipeRefreshLayout.isRefreshing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Both stay empty on failure. A non-200 status, a user type other than "0" or "2" (new
            // URL("") throws) or any I/O exception returns "".
            String response="", url_string="";
            try {
                if (userType.equals("0")){
                    url_string= "https://www.backend.example/app/api_test2/dj/getclubownerallclubs.php";
                }
                // A separate if, but "0" and "2" cannot both match, so at most one URL is set.
                if (userType.equals("2")){
                    url_string= "https://www.backend.example/app/api_test2/artist/getcompanyallmanagers.php";
                }

                URL url = new URL(url_string);
                Log.e("URL", "GetClubListTask URL is : " + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // For example, user id 42 gives the POST body user_id=42, with reserved characters
                // percent-encoded.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", params[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetClubListTask Query is : " + query);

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
                    // Lines are joined with no separator, which a JSON body tolerates.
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
            // Mirrors the check in onPreExecute, so only the indicator actually shown is ended.
            if (swipeRefreshLayout.isRefreshing()){
                swipeRefreshLayout.setRefreshing(false);
            } else {
                pd.dismiss();
            }

            // Both are emptied before parsing, but a new adapter is bound only in the branch for a
            // success code of 1.
            list.clear();
            states.clear();

            try {
                JSONObject jo=new JSONObject(response);
                // getInt throws when success is absent, and the empty string from a failed request
                // already throws one line earlier. Both end in the catch, which only logs, and a
                // code other than 1 or 0 shows nothing.
                int code= jo.getInt("success");
                if (code==1){
                    if (userType.equals("0") && jo.has("clubs")){
                        clubArray=jo.getJSONArray("clubs");
                        if (clubArray.length() > 0) {
                            for (int i = 0; i < clubArray.length(); i++) {
                                // With a stored stateId of 5, a club whose ClubStateId is "5" is
                                // kept and one with "7" is skipped. A non-numeric id throws and
                                // ends parsing in the catch.
                                JSONObject c = clubArray.getJSONObject(i);
                                // Only keep clubs in the selected states
                                if (stateSelectedList.contains(Integer.parseInt(c.getString("ClubStateId")))) {
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put("clubId", c.getString("ClubId"));
                                    map.put("clubName", c.getString("ClubName"));
                                    map.put("clubType", c.getString("ClubType"));
                                    map.put("clubAddress", c.getString("ClubAddress"));
                                    map.put("clubImageUrl", c.getString("ClubImageUrl"));
                                    map.put("clubBannerUrl", c.getString("ClubBannerUrl"));
                                    map.put("clubStateId", c.getString("ClubStateId"));
                                    map.put("clubCityId", c.getString("ClubCityId"));

                                    list.add(map);
                                }
                            }
                        }
                    } else if (userType.equals("2") && jo.has("managers")){
                        managerArray=jo.getJSONArray("managers");
                        if (managerArray.length() > 0) {
                            for (int i = 0; i < managerArray.length(); i++) {
                                JSONObject c = managerArray.getJSONObject(i);
                                // Managers are filtered the same way as clubs, using
                                // ManagerStateId.
                                if (stateSelectedList.contains(Integer.parseInt(c.getString("ManagerStateId")))) {
                                    HashMap<String, String> map = new HashMap<>();

                                    // Manager fields are stored under the club keys, so
                                    // ClubListOwnerAdapter renders both kinds of row with the same
                                    // keys.
                                    map.put("clubId", c.getString("ManagerId"));
                                    map.put("clubName", c.getString("ManagerName"));
                                    map.put("clubType", c.getString("ManagerType"));
                                    map.put("clubAddress", c.getString("ManagerAddress"));
                                    map.put("clubImageUrl", c.getString("ManagerImageUrl"));
                                    map.put("clubBannerUrl", c.getString("ManagerBannerUrl"));
                                    map.put("clubStateId", c.getString("ManagerStateId"));
                                    map.put("clubCityId", c.getString("ManagerCityId"));

                                    list.add(map);
                                }
                            }
                        }
                    }

                    // The list is empty when the array is missing or empty, or when every entry's
                    // state id was outside stateSelectedList.
                    if (!list.isEmpty()) {
                        adapter = new ClubListOwnerAdapter(getActivity(), list);
                        clubList.setAdapter(adapter);
                    } else {
                        String msg="";
                        if (userType.equals("0")){
                            msg="Sorry, no clubs are available now...";
                        } else if (userType.equals("2")){
                            msg="Sorry, no managers are available now...";
                        }
                        Config.showDialog(getActivity(), msg);
                    }
                } else if (code==0){
                    String msg="";
                    if (userType.equals("0")){
                        msg="Sorry, no clubs are available now...";
                    } else if (userType.equals("2")){
                        msg="Sorry, no managers are available now...";
                    }
                    Config.showDialog(getActivity(), msg);
                }
            } catch (Exception e){
                Log.e("JSON Exception", "GetClubListTask Message : " + e.getMessage());
            }
        }
    }
}
