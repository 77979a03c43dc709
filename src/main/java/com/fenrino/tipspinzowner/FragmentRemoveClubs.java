/*
 * Lists the clubs or managers linked to the signed-in user and lets the user send a selection of
 * them for removal. onCreateView reads the stored user type and user id, starts
 * GetApprovedClubListTask to fill the shared list and bind an adapter, and wires the button to
 * start RemoveClubsTask with the selected ids. Both tasks post to a server endpoint chosen by user
 * type and show the shared progress dialog while running. Each reply is parsed into the same map
 * shape, so one adapter serves both kinds of row. The search box rebuilds the adapter over the
 * full list and filters it on each text change.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Button;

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

public class FragmentRemoveClubs extends Fragment {

    RecyclerView clubList;
    ProgressDialog pd;
    /**
     * Rows for the adapter, one map per club or manager. Manager rows are stored under the same
     * club-prefixed keys, so the adapter reads one shape. Both tasks clear and refill this same
     * list.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    ApprovedClubListAdapter adapter;
    ArrayList<HashMap<String, String>> states = new ArrayList<>();
    SearchView searchView;
    Button removeClubBtn;

    /**
     * Ids picked for removal. The button turns them into a JSON array, and a successful removal
     * empties it.
     */
    List<Integer> clubSelectedList = new ArrayList<>();
    /**
     * Holds the last array parsed from a reply; each parse overwrites it.
     */
    JSONArray clubArray = null;
    // "1" = DJ (removes clubs), "3" = artist (removes managers)
    String userType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remove_clubs, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Remove Clubs");
        setHasOptionsMenu(true);
        clubList = (RecyclerView) rootView.findViewById(R.id.clubList);
        clubList.setLayoutManager(new LinearLayoutManager(getActivity()));

        removeClubBtn = (Button) rootView.findViewById(R.id.removeClubBtn);

        // Read before any task starts, because both tasks pick their endpoint and reply keys from
        // this value. Any value other than "1" or "3" leaves the title and button text at their
        // club defaults.
        userType = Config.getSharedPreferences(getActivity(), "userType");

        if (userType.equals("1")) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Remove Clubs");
            removeClubBtn.setText("Remove Clubs");
        } else if (userType.equals("3")) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Remove Managers");
            removeClubBtn.setText("Remove Managers");
        }

        // The fetch takes the stored user id as its only parameter.
        if (Config.isConnectedToInternet(getActivity())) {
            new GetApprovedClubListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        removeClubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection shows a prompt and sends nothing.
                if (clubSelectedList.size() > 0) {
                    JSONArray clubIdArray = new JSONArray();
                    if (Config.isConnectedToInternet(getActivity())) {
                        for (int i = 0; i < clubSelectedList.size(); i++) {
                            clubIdArray.put(clubSelectedList.get(i));
                        }
                        Log.e("In FrgmtRemoveClub", "In OnClickBtn clubId Array : " + clubIdArray);
                        // Parameters are positional: the user id, the id array as JSON text, and
                        // the device type "0". doInBackground reads them as strings[0], [1] and
                        // [2]. For ids 3 and 7, the second parameter is "[3,7]".
                        new RemoveClubsTask().execute(Config.getSharedPreferences(getActivity(), "userId"), clubIdArray.toString(), "0");
                    } else {
                        Config.showAlertForInternet(getActivity());
                    }
                } else {
                    Config.showDialog(getActivity(), "Please select atleast one club");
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items inflated by the activity, so only the search item remains.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Iconifying and collapsing close the search box after submit. Returning false
                // lets the view apply its default submit handling.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);

                }
                myActionMenuItem.collapseActionView();
                Log.e("In FrgmtRemoveClubs", "In OnQuerySubmit : " + query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new adapter over the full list is built on each change, so each filter runs
                // against every row rather than narrowing the previous result. Clearing the text
                // shows all rows again.
                adapter = new ApprovedClubListAdapter(getActivity(), list, FragmentRemoveClubs.this);
                adapter.getFilter().filter(s);
                clubList.setAdapter(adapter);
                return false;
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, whatever its id.
        item.getItemId();


        return true;
    }

    /**
     * Posts the selected ids to the removal endpoint for the user type and, on success, redraws
     * the list from the remaining rows in the reply.
     */
    class RemoveClubsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared field pd so onPostExecute can dismiss it, and the
            // user cannot cancel it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                String link = "";
                // For any other user type the link stays empty and new URL throws. The caught
                // exception leaves the result empty, and onPostExecute then shows the generic
                // error dialog.
                if (userType.equals("1")) {
                    link = "https://www.app-host.example/app/api_test2/dj/removeclubsfordj.php";
                } else if (userType.equals("3")) {
                    link = "https://www.app-host.example/app/api_test2/artist/removemanagersforartist.php";
                }
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // Uri.Builder percent-encodes each value, so the id array "[3,7]" goes out as
                // "%5B3%2C7%5D", in a body such as
                // "user_id=5&device_type=0&array_club_ids_for_removal=%5B3%2C7%5D".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("device_type", strings[2]);
                // Only the parameter name differs between the two user types; the value is the
                // same JSON array text.
                if (userType.equals("1")) {
                    builder.appendQueryParameter("array_club_ids_for_removal", strings[1]);

                } else if (userType.equals("3")) {
                    builder.appendQueryParameter("array_manager_ids_for_removal", strings[1]);

                }
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "RemoveClubsTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Only a 200 reply is read. Any other status yields an empty string, which fails
                // JSON parsing in onPostExecute and ends in the generic error dialog.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    // Lines are joined without separators, which is enough for parsing a JSON
                    // reply.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            String message = "";
            try {
                // A reply that is empty, is not JSON, or lacks "success" throws here and lands in
                // the catch below.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("success");
                if (code == 1) {
                    // The list is emptied and the button hidden before the remaining rows are
                    // read, so the button comes back only if the reply holds at least one row.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    removeClubBtn.setVisibility(View.GONE);
                    // The removed ids are no longer on the list, so the selection starts afresh.
                    clubSelectedList.clear();

                    if (userType.equals("1")) {
                        message = "Selected club(s) has been removed from your list successfully. ";
                    } else if (userType.equals("3")) {
                        message = "Selected manager(s) has been removed from your list successfully. ";
                    }

                    Config.showDialog(getActivity(), message);
                    // The response carries the remaining list, which is shown again
                    if (userType.equals("1")) {
                        // A missing "clubs" key leaves the list empty, which takes the no-clubs
                        // branch below.
                        if (jsonObject.has("clubs")) {
                            clubArray = jsonObject.getJSONArray("clubs");

                            if (clubArray.length() > 0) {

                                for (int i = 0; i < clubArray.length(); i++) {
                                    JSONObject clubRow = clubArray.getJSONObject(i);
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    // A row lacking any of these fields makes getString throw.
                                    // That skips the rest of the parse and shows the generic
                                    // error.
                                    data.put("clubId", clubRow.getString("ClubId"));
                                    data.put("clubName", clubRow.getString("ClubName"));
                                    data.put("clubType", clubRow.getString("ClubType"));
                                    data.put("clubAddress", clubRow.getString("ClubAddress"));
                                    data.put("clubImageUrl", clubRow.getString("ClubImageUrl"));
                                    data.put("clubBannerUrl", clubRow.getString("ClubBannerUrl"));
                                    data.put("clubStateId", clubRow.getString("ClubStateId"));
                                    data.put("clubCityId", clubRow.getString("ClubCityId"));
                                    list.add(data);
                                }
                            }
                        }
                    } else if (userType.equals("3")) {
                        if (jsonObject.has("managers")) {
                            clubArray = jsonObject.getJSONArray("managers");

                            if (clubArray.length() > 0) {

                                for (int i = 0; i < clubArray.length(); i++) {
                                    JSONObject clubRow = clubArray.getJSONObject(i);
                                    HashMap<String, String> data = new HashMap<String, String>();
                                    // Manager fields are copied under the club keys so the same
                                    // adapter can show them.
                                    data.put("clubId", clubRow.getString("ManagerId"));
                                    data.put("clubName", clubRow.getString("ManagerName"));
                                    data.put("clubType", clubRow.getString("ManagerType"));
                                    data.put("clubAddress", clubRow.getString("ManagerAddress"));
                                    data.put("clubImageUrl", clubRow.getString("ManagerImageUrl"));
                                    data.put("clubBannerUrl", clubRow.getString("ManagerBannerUrl"));
                                    data.put("clubStateId", clubRow.getString("ManagerStateId"));
                                    data.put("clubCityId", clubRow.getString("ManagerCityId"));
                                    list.add(data);
                                }
                            }
                        }
                    }

                    if (!list.isEmpty()) {
                        removeClubBtn.setVisibility(View.VISIBLE);
                        // A fresh adapter is bound to the refilled list.
                        adapter = new ApprovedClubListAdapter(getActivity(), list, FragmentRemoveClubs.this);
                        clubList.setAdapter(adapter);

                    } else {
                        if (userType.equals("1")) {
                            message = "Sorry, as of now no clubs are available.";
                        } else if (userType.equals("3")) {
                            message = "Sorry, as of now no managers are available.";
                        }
                        Config.showDialog(getActivity(), message);
                    }
                } else if (code == 0) {
                    Config.showDialog(getActivity(), jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "RemoveClubsTask Message : " + e.getMessage());
                Config.showDialog(getActivity(), "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Loads the clubs or managers linked to the user id passed as its only parameter and binds
     * them to the list. When there are none, it hides the remove button.
     */
    class GetApprovedClubListTask extends AsyncTask<String, Void, String> {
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
            String result = "";
            try {
                String link = "";
                // Endpoint and reply key follow the user type, as in RemoveClubsTask. Other user
                // types end in the generic error dialog.
                if (userType.equals("1")) {
                    link = "https://www.app-host.example/app/api_test2/dj/getapprovedclubsbyuserid.php";
                } else if (userType.equals("3")) {
                    link = "https://www.app-host.example/app/api_test2/artist/getapprovedclubsbyuserid.php";
                }
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetApprovedClubListTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Clearing before parsing keeps a repeated load from adding duplicate rows.
            list.clear();
            try {
                JSONObject jsonObject = new JSONObject(s);

                if (userType.equals("1")) {
                    if (jsonObject.has("clubs")) {
                        clubArray = jsonObject.getJSONArray("clubs");

                        if (clubArray.length() > 0) {

                            for (int i = 0; i < clubArray.length(); i++) {
                                JSONObject clubRow = clubArray.getJSONObject(i);
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("clubId", clubRow.getString("ClubId"));
                                data.put("clubName", clubRow.getString("ClubName"));
                                data.put("clubType", clubRow.getString("ClubType"));
                                data.put("clubAddress", clubRow.getString("ClubAddress"));
                                data.put("clubImageUrl", clubRow.getString("ClubImageUrl"));
                                data.put("clubBannerUrl", clubRow.getString("ClubBannerUrl"));
                                data.put("clubStateId", clubRow.getString("ClubStateId"));
                                data.put("clubCityId", clubRow.getString("ClubCityId"));
                                list.add(data);
                            }
                        }
                    }
                } else if (userType.equals("3")) {
                    if (jsonObject.has("managers")) {
                        clubArray = jsonObject.getJSONArray("managers");

                        if (clubArray.length() > 0) {

                            for (int i = 0; i < clubArray.length(); i++) {
                                JSONObject clubRow = clubArray.getJSONObject(i);
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("clubId", clubRow.getString("ManagerId"));
                                data.put("clubName", clubRow.getString("ManagerName"));
                                data.put("clubType", clubRow.getString("ManagerType"));
                                data.put("clubAddress", clubRow.getString("ManagerAddress"));
                                data.put("clubImageUrl", clubRow.getString("ManagerImageUrl"));
                                data.put("clubBannerUrl", clubRow.getString("ManagerBannerUrl"));
                                data.put("clubStateId", clubRow.getString("ManagerStateId"));
                                data.put("clubCityId", clubRow.getString("ManagerCityId"));
                                list.add(data);
                            }
                        }
                    }
                }

                // When rows are present the button keeps its layout visibility; only an empty
                // result hides it.
                if (!list.isEmpty()) {
                    adapter = new ApprovedClubListAdapter(getActivity(), list, FragmentRemoveClubs.this);
                    clubList.setAdapter(adapter);
                } else {

                    removeClubBtn.setVisibility(View.GONE);
                    String message = "";
                    if (userType.equals("1")) {
                        message = "Sorry, as of now no clubs are available.";
                    } else if (userType.equals("3")) {
                        message = "Sorry, as of now no managers are available.";
                    }
                    Config.showDialog(getActivity(), message);

                }
            } catch (Exception e) {
                // Parse failures, including the empty reply from a failed request, all show one
                // generic message.
                Log.e("JSON Exception", "GetClubListTask Message : " + e.getMessage());
                Config.showDialog(getActivity(), "Oops! Something went wrong!! Please try again...");
            }
        }
    }

}
