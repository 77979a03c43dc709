/*
 * Loads the pending go-online requests for the signed-in user and shows them in a searchable list.
 * The first load starts when the view is created, and each pull-to-refresh runs another
 * GetDjOnlineRequestListTask with the saved userId. The task posts the id, parses the JSON reply
 * into maps, and rebuilds the adapter over the shared list. Every keystroke in the search box
 * builds a fresh adapter over that same list and filters it.
 */
package com.fenrino.tipspinzowner.clubowner;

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
import com.fenrino.tipspinzowner.FormPost;
import com.fenrino.tipspinzowner.MainActivity;
import com.fenrino.tipspinzowner.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the pending requests of DJs (artists, for a company) to go online at the signed-in user's
 * clubs (managers). DjOnlineRequestAdapter accepts and declines them and refreshes this list
 * through pd, list, djOnlineRequest, adapter and onlineReqList.
 */
public class FragmentDjOnlineRequests extends Fragment {

    /**
     * Each task run creates a new dialog but shows it only for loads that were not started by a
     * pull, and onPostExecute dismisses it on the same condition.
     */
    ProgressDialog pd;
    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView onlineReqList;
    DjOnlineRequestAdapter adapter;

    /**
     * One list serves the fragment's whole life. Each load clears and refills it, and every
     * adapter, including those built for search, is built over it.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * This holds the last array parsed from a reply that had the key; it stays null until then.
     */
    JSONArray djOnlineRequest = null;

    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dj_online_requests, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Online Requests");
        // Without this, onCreateOptionsMenu is not called and the search box is never wired.
        setHasOptionsMenu(true);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        onlineReqList = (RecyclerView) rootView.findViewById(R.id.onlineReqList);
        onlineReqList.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (Config.isConnectedToInternet(getActivity())) {
            new GetDjOnlineRequestListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing is set before the task starts so that onPreExecute sees it and skips
                // the dialog.
                swipeRefreshLayout.setRefreshing(true);
                if (Config.isConnectedToInternet(getActivity())) {
                    new GetDjOnlineRequestListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                } else {
                    // Offline, no task runs to stop the spinner, so it is stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        return rootView;
    }

    class GetDjOnlineRequestListTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // A pull already shows the spinner, so the dialog is shown only for the first load.
            if (!swipeRefreshLayout.isRefreshing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The saved user id is sent as the single user_id parameter, and the raw reply string
            // goes to onPostExecute.
            return FormPost.post("https://www.clubapp.example/app/api_test2/dj/clubowner_getclubownerdjonlinerequestlistbyuserid.php",
                    new Uri.Builder().appendQueryParameter("user_id", params[0]));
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
            // isRefreshing tells which indicator this load used, so only that one is closed.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                pd.dismiss();
            }

            // The list is emptied and an empty adapter attached before parsing. A reply that fails
            // to parse or lacks the array then leaves no rows from the previous load.
            list.clear();
            adapter = new DjOnlineRequestAdapter(getActivity(), list, FragmentDjOnlineRequests.this);
            onlineReqList.setAdapter(adapter);

            try {
                JSONObject jsonObject = new JSONObject(s);
                // If the key is missing, the list stays empty and the no-requests dialog below is
                // shown. A reply that is not a JSON object goes to the catch instead, with no
                // dialog.
                if (jsonObject.has("club_owner_djs_online_requests")) {
                    djOnlineRequest = jsonObject.getJSONArray("club_owner_djs_online_requests");
                    for (int i = 0; i < djOnlineRequest.length(); i++) {
                        JSONObject dataRow = djOnlineRequest.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<>();
                        // If a row lacks any of these five fields, getString throws and ends the
                        // loop in the catch; rows added before it stay in the list.
                        map.put("djId", dataRow.getString("DjId"));
                        map.put("djName", dataRow.getString("DjName"));
                        map.put("djProfileImage", dataRow.getString("DjProfilePictureImageUrl"));
                        map.put("djClubName", dataRow.getString("DjClubName"));
                        map.put("djClubId", dataRow.getString("ClubId"));
                        list.add(map);
                    }
                }
                if (!list.isEmpty()) {
                    // A new adapter is built so that it reads the filled list; the one set before
                    // parsing was not told about the added rows.
                    adapter = new DjOnlineRequestAdapter(getActivity(), list, FragmentDjOnlineRequests.this);
                    onlineReqList.setAdapter(adapter);
                } else {
                    Config.showDialog(getActivity(), "Sorry, no requests are available now...");
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "GetDjOnlineRequestListTask Message : " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The host's menu holds action_search.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The action view is cast to the support SearchView, so the menu item must use that class.
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                // A submit collapses the search box. Returning false leaves the SearchView's
                // default submit handling in place.
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change builds a fresh adapter over the shared list and filters that one.
                // The field now points to the filtered adapter until the next load replaces it.
                adapter = new DjOnlineRequestAdapter(getActivity(), list, FragmentDjOnlineRequests.this);
                adapter.getFilter().filter(s);
                onlineReqList.setAdapter(adapter);
                return false;
            }
        });
    }
}
