/*
 * Loads a list of clubs or managers from a server, depending on whether the stored user type is
 * "1" or "3", and shows the rows whose state id is in the selected states in a RecyclerView. It
 * then posts the ids the user picked as an approval request. onCreateView seeds the state filter
 * with the stored stateId and starts GetClubListTask. That task's onPostExecute fills list and
 * states and keeps the raw clubArray or managerArray, so the state dialog in onOptionsItemSelected
 * can refilter without another request. AddClubsTask sends whatever ids clubSelectedList holds
 * when the add button is tapped, and both tasks share the pd progress dialog.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddClubs extends Fragment
{
    RecyclerView clubList;
    StateListAdapter stateAdapter;
    ClubListAdapter adapter;
    Button addClubBtn;
    SearchView searchView;
    /**
     * Row maps with the keys clubId, clubName, clubType, clubAddress, clubImageUrl, clubBannerUrl,
     * clubStateId and clubCityId. Manager rows are stored under these same club keys, so one
     * ClubListAdapter serves both user types.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Every state from the last successful load, as maps with stateId and stateName. It is not
     * filtered by selection, so the dialog can list states that are not selected.
     */
    ArrayList<HashMap<String, String>> states = new ArrayList<>();
    /**
     * Integer state ids used as the row filter through contains(). It starts with the stored
     * stateId, and the Go, select-all and deselect-all handlers change it.
     */
    List<Integer> stateSelectedList = new ArrayList<>();
    /**
     * One field shared by both tasks. Each onPreExecute replaces it with a new dialog, and the
     * matching onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog pd;
    List<Integer> approvedClubList = new ArrayList<>();
    List<Integer> approvedManagerList = new ArrayList<>();
    /**
     * Ids sent by AddClubsTask. In this file it is only read when the button is tapped and cleared
     * after a successful request.
     */
    List<Integer> clubSelectedList = new ArrayList<>();
    /**
     * Raw arrays from the last successful list load, kept so the state dialog can refilter
     * locally. They stay null until GetClubListTask parses a success response for the matching
     * user type.
     */
    JSONArray clubArray = null;
    JSONArray managerArray = null;
    /**
     * Read in onCreateView. It picks the endpoint, the JSON keys and the user-facing texts. Any
     * value other than "1" or "3" leaves the request link empty.
     */
    String userType = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_add_clubs, container, false);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Clubs");
        setHasOptionsMenu(true);
        
        clubList = (RecyclerView) rootView.findViewById(R.id.clubList);
        clubList.setLayoutManager(new LinearLayoutManager(getActivity()));
        addClubBtn = (Button) rootView.findViewById(R.id.addClubBtn);
        // The stored stateId must be an integer string, or parseInt throws here. A recreated view
        // adds the same id again, which does not change contains() checks.
        stateSelectedList.add(Integer.parseInt(Config.getSharedPreferences(getActivity(), "stateId")));

        userType = Config.getSharedPreferences(getActivity(), "userType");
        // For any other user type the title stays "Clubs" and the button keeps its text from the
        // layout.
        if (userType.equals("1"))
        {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Clubs");
            addClubBtn.setText("Add Clubs");
        }
        else if (userType.equals("3"))
        {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Managers");
            addClubBtn.setText("Add Managers");
        }

        // Load Clubs from server
        if (Config.isConnectedToInternet(getActivity()))
        {
            // The user id becomes strings[0] in doInBackground and is posted as user_id.
            new GetClubListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        }
        else { Config.showAlertForInternet(getActivity()); }

        addClubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, no request is made and only a dialog is shown.
                if (clubSelectedList.size() > 0)
                {
                    JSONArray clubIdArray = new JSONArray();
                    if (Config.isConnectedToInternet(getActivity()))
                    {
                        // The ids are copied in selection order. For example, the selection [4, 9]
                        // becomes the text "[4,9]", which is passed as strings[1]. The trailing
                        // "0" is strings[2] and is sent as device_type.
                        for (int i = 0; i < clubSelectedList.size(); i++)
                        {
                            clubIdArray.put(clubSelectedList.get(i));
                        }
                        Log.e("In FrgmtAddClub", "In OnClickBtn clubId Array : " + clubIdArray);
                        new AddClubsTask().execute(Config.getSharedPreferences(getActivity(), "userId"), clubIdArray.toString(),"0");
                    }
                    else { Config.showAlertForInternet(getActivity()); }
                }
                else
                {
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
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The search item must be in the menu passed in. findItem returns null otherwise, and
        // getActionView would then throw.
        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit only closes the search view and logs the query. Returning false leaves
                // any default submit handling in place.
                if( ! searchView.isIconified()) { searchView.setIconified(true); }
                myActionMenuItem.collapseActionView();
                Log.e("In FrgmtAddClubs", "In OnQuerySubmit : " + query);
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s)
            {
                // Each text change builds a fresh adapter over the full list and filters that
                // adapter. So the query is applied to a new adapter, not to the one left by the
                // previous keystroke.
                adapter = new ClubListAdapter(getActivity(), list, FragmentAddClubs.this);
                adapter.getFilter().filter(s);
                clubList.setAdapter(adapter);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the state item opens the dialog, yet true is returned for every item, so this
        // fragment reports all items as handled.
        if (item.getItemId() == R.id.action_select_state)
        {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_state_layout);
            final RecyclerView stateList = (RecyclerView) dialog.findViewById(R.id.stateList);
            stateList.setLayoutManager(new LinearLayoutManager(getActivity()));
            TextView selectAllTv = (TextView) dialog.findViewById(R.id.selectAllTv);
            TextView deSelectAllTv = (TextView) dialog.findViewById(R.id.deSelectAllTv);
            final TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
            Button goBtn = (Button) dialog.findViewById(R.id.goBtn);

            // The warning text starts hidden. It is shown only when Go is tapped with no state
            // selected.
            msgTv.setVisibility(View.GONE);
            goBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // With no state selected the dialog stays open and shows msgTv, and the
                        // current rows are left untouched.
                        if (stateSelectedList.size() > 0)
                        {
                            list.clear();
                            msgTv.setVisibility(View.GONE);
                            if (userType.equals("1"))
                            {
                                // The dialog is only shown when states is non-empty. states is
                                // filled in the same onPostExecute pass that assigns clubArray or
                                // managerArray, so the array is set by the time Go can be tapped.
                                if (clubArray.length() > 0)
                                {
                                    list.clear();
                                    for (int i = 0; i < clubArray.length(); i++)
                                    {
                                        JSONObject clubRow = clubArray.getJSONObject(i);
                                        // A row is kept when its state id, parsed as an integer,
                                        // is in the selection. For example, with stateSelectedList
                                        // [3, 7], a row with ClubStateId "7" is kept and one with
                                        // "5" is dropped.
                                        if (stateSelectedList.contains(Integer.parseInt(clubRow.getString("ClubStateId"))))
                                        {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("clubId", clubRow.getString("ClubId"));
                                            map.put("clubName", clubRow.getString("ClubName"));
                                            map.put("clubType", clubRow.getString("ClubType"));
                                            map.put("clubAddress", clubRow.getString("ClubAddress"));
                                            map.put("clubImageUrl", clubRow.getString("ClubImageUrl"));
                                            map.put("clubBannerUrl", clubRow.getString("ClubBannerUrl"));
                                            map.put("clubStateId", clubRow.getString("ClubStateId"));
                                            map.put("clubCityId", clubRow.getString("ClubCityId"));
                                            list.add(map);
                                        }
                                    }
                                }
                            }
                            else if (userType.equals("3"))
                            {
                                if (managerArray.length() > 0)
                                {
                                    for (int i = 0; i < managerArray.length(); i++)
                                    {
                                        JSONObject managerRow = managerArray.getJSONObject(i);
                                        // Manager rows are filtered the same way, by
                                        // ManagerStateId. Each field is stored under the matching
                                        // club key so the adapter reads them unchanged.
                                        if (stateSelectedList.contains(Integer.parseInt(managerRow.getString("ManagerStateId"))))
                                        {
                                            HashMap<String, String> map = new HashMap<String, String>();
                                            map.put("clubId", managerRow.getString("ManagerId"));
                                            map.put("clubName", managerRow.getString("ManagerName"));
                                            map.put("clubType", managerRow.getString("ManagerType"));
                                            map.put("clubAddress", managerRow.getString("ManagerAddress"));
                                            map.put("clubImageUrl", managerRow.getString("ManagerImageUrl"));
                                            map.put("clubBannerUrl", managerRow.getString("ManagerBannerUrl"));
                                            map.put("clubStateId", managerRow.getString("ManagerStateId"));
                                            map.put("clubCityId", managerRow.getString("ManagerCityId"));
                                            list.add(map);
                                        }
                                    }
                                }
                            }

                            if (!list.isEmpty())
                            {
                                // The dialog closes only when at least one row matched. Otherwise
                                // it stays open behind the message dialog, so the user can pick
                                // other states.
                                dialog.dismiss();
                                // A first load with no rows hid the button. Now there are rows
                                // to select.
                                addClubBtn.setVisibility(View.VISIBLE);
                                adapter = new ClubListAdapter(getActivity(), list, FragmentAddClubs.this);
                                clubList.setAdapter(adapter);
                            }
                            else
                            {
                                // The list was emptied above. The adapter is rebuilt over it so no
                                // row that is gone stays on screen to be tapped.
                                adapter = new ClubListAdapter(getActivity(), list, FragmentAddClubs.this);
                                clubList.setAdapter(adapter);
                                // The message stays empty for a user type other than "1" or "3".
                                String message = "";
                                if (userType.equals("1")) { message = "Sorry, as of now no clubs are available."; }
                                else if (userType.equals("3")) { message = "Sorry, as of now no managers are available."; }
                                Config.showDialog(getActivity(), message);
                            }
                        }
                        else
                        {
                            msgTv.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (JSONException je)
                    {
                        Log.e("In OnSelectSate","On GoBtn click : " + je.getMessage());
                    }
                }
            });

            selectAllTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all rebuilds the selection from every loaded state id, replacing the
                    // old one. The state adapter is recreated so its rows are bound again against
                    // the new selection.
                    stateSelectedList.clear();
                    for (int i = 0; i < states.size(); i++)
                    {
                        stateSelectedList.add(Integer.parseInt(states.get(i).get("stateId")));
                    }
                    stateAdapter = new StateListAdapter(getActivity(), states, FragmentAddClubs.this);
                    stateList.setAdapter(stateAdapter);
                }
            });
            deSelectAllTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselect-all empties the selection and rebinds the state rows. Tapping Go
                    // right after this shows msgTv instead of filtering.
                    stateSelectedList.clear();
                    stateAdapter = new StateListAdapter(getActivity(), states, FragmentAddClubs.this);
                    stateList.setAdapter(stateAdapter);
                }
            });

            // The dialog is sized from the screen. For example, a 1080 by 1920 pixel display gives
            // 1080 * 0.85 = 918 by 1920 * 0.7 = 1344, truncated to int.
            int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.85);
            int height = (int)(getResources().getDisplayMetrics().heightPixels * 0.7);
            dialog.getWindow().setLayout(width, height);

            // Before a successful load states is empty. The dialog is then never shown, though the
            // tap still returns true.
            if (states.size() > 0)
            {
                stateAdapter = new StateListAdapter(getActivity(), states, FragmentAddClubs.this);
                stateList.setAdapter(stateAdapter);
                dialog.show();
            }
        }
        return true;
    }


    /**
     * Posts the selected ids for approval. It expects strings[0] as the user id, strings[1] as the
     * JSON array text of ids and strings[2] as the device type. It returns the raw response body,
     * or an empty string on any failure.
     */
    class AddClubsTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = "";
            try
            {
                String link = "";
                // For any other user type link stays empty. new URL("") then throws, the catch
                // logs it and the empty result leads to the failure dialog.
                if (userType.equals("1")) { link = "https://www.appserver.example/app/api_test2/dj/addclubsfordj.php"; }
                else if (userType.equals("3")) { link = "https://www.appserver.example/app/api_test2/artist/addmanagersforartist.php"; }

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The request body is written after connect. It is the form-encoded query built
                // below, sent as UTF-8.
                conn.connect();

                // Uri.Builder percent-encodes each value. For example, the ids text "[4,9]" is
                // sent as %5B4%2C9%5D.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("device_type", strings[2]);

                // The ids go under a different parameter name for each user type. For any other
                // type no ids parameter is added.
                if (userType.equals("1")) {  builder.appendQueryParameter("array_club_ids_for_approval", strings[1]); }
                else if (userType.equals("3")) { builder.appendQueryParameter("array_manager_ids_for_approval", strings[1]); }

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "AddClubsTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // Any status other than 200 gives an empty result. JSONObject("") then throws in
                // onPostExecute, which shows the failure dialog.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br  =new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without separators. This is enough for a JSON body, but it
                    // drops newlines inside the response.
                    while ((line = br.readLine()) != null) { result += line; }
                }
                else { result = ""; }
            }
            catch (Exception e)
            {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // The progress dialog is dismissed before parsing, so it also closes when the response
            // is empty or malformed.
            pd.dismiss();
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // A missing or non-integer success field throws into the catch and shows the
                // generic failure dialog. A code other than 1 or 0 shows nothing.
                int code = jsonObject.getInt("success");
                if (code == 1)
                {
                    String message = "";
                    if (userType.equals("1"))
                    {
                        message = "Your request has been sent to club owner(s) successfully. " +
                                "We will add selected club(s) to your list when club owner(s) will approve your request. ";
                    }
                    else if (userType.equals("3"))
                    {
                        message = "Your request has been sent to company(s) successfully. " +
                                "We will add selected manager(s) to your list when company(s) will approve your request. ";
                    }
                    Config.showDialog(getActivity(), message);
                    // The sent ids are cleared from the selection and the adapter is rebuilt over
                    // the same list, so the rows are rebound unselected after the request.
                    clubSelectedList.clear();
                    adapter = new ClubListAdapter(getActivity(), list, FragmentAddClubs.this);
                    clubList.setAdapter(adapter);
                }
                else if (code == 0)
                {
                    // On code 0 the server's msg text is shown as is, and the selection is kept so
                    // the user can retry.
                    Config.showDialog(getActivity(), jsonObject.getString("msg"));
                }
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "AddClubsTask Message : " + e.getMessage());
                Config.showDialog(getActivity(), "Oops! Something went wrong!! Please try again...");
            }
        }
    }


    /**
     * Loads the rows and states for the stored user id, with the same POST and read steps as
     * AddClubsTask. onPostExecute rebuilds list, states, the raw arrays and the approved ids from
     * the response.
     */
    class GetClubListTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = "";
            String link = "";
            try
            {
                // As in AddClubsTask, any other user type leaves the link empty. The resulting
                // exception yields an empty result and the failure dialog.
                if (userType.equals("1")) { link = "https://www.appserver.example/app/api_test2/dj/club_list.php"; }
                else if (userType.equals("3")) { link = "https://www.appserver.example/app/api_test2/artist/manager_list.php"; }

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Only user_id is sent. The server's response decides which rows and states come
                // back.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetClubListTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br  =new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) { result += line; }
                }
                else { result = ""; }
            }
            catch (Exception e)
            {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            pd.dismiss();
            // Both lists are cleared before parsing. A failed or empty response therefore leaves
            // them empty, and the state dialog will not open afterwards.
            list.clear();
            states.clear();
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("success");
                if (code == 1)
                {
                    if (userType.equals("1"))
                    {
                        // getJSONArray throws when the key is absent, which jumps to the catch.
                        // Rows added before that point stay in list.
                        clubArray = jsonObject.getJSONArray("clubs");
                        if (clubArray.length() > 0)
                        {
                            for (int i = 0; i < clubArray.length(); i++)
                            {
                                JSONObject clubRow = clubArray.getJSONObject(i);
                                // On first load only the stored stateId is selected, so just that
                                // state's rows are shown. Other rows stay in clubArray for the
                                // state dialog.
                                if (stateSelectedList.contains(Integer.parseInt(clubRow.getString("ClubStateId"))))
                                {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("clubId", clubRow.getString("ClubId"));
                                    map.put("clubName", clubRow.getString("ClubName"));
                                    map.put("clubType", clubRow.getString("ClubType"));
                                    map.put("clubAddress", clubRow.getString("ClubAddress"));
                                    map.put("clubImageUrl", clubRow.getString("ClubImageUrl"));
                                    map.put("clubBannerUrl", clubRow.getString("ClubBannerUrl"));
                                    map.put("clubStateId", clubRow.getString("ClubStateId"));
                                    map.put("clubCityId", clubRow.getString("ClubCityId"));
                                    list.add(map);
                                }
                            }
                        }

                        // All states are kept, selected or not, so the dialog can offer every
                        // state the server returned.
                        JSONArray stateArray = jsonObject.getJSONArray("states");
                        if (stateArray.length() > 0)
                        {
                            for (int i = 0; i < stateArray.length(); i++)
                            {
                                JSONObject stateRow = stateArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("stateId", stateRow.getString("StateId"));
                                map.put("stateName", stateRow.getString("StateName"));
                                states.add(map);
                            }
                        }

                        // The approved ids are saved to shared preferences as JSON text. Each id
                        // is also parsed from club_id and appended to approvedClubList, which is
                        // not cleared in this file before appending.
                        if (jsonObject.has("approved_clubs_ids"))
                        {
                            Config.saveSharedPreferences(getActivity(), "approvedClubArray", jsonObject.getJSONArray("approved_clubs_ids").toString());
                            JSONArray approvedClubArray = jsonObject.getJSONArray("approved_clubs_ids");
                            for (int i = 0; i < approvedClubArray.length(); i++)
                            {
                                JSONObject clubIdRow = approvedClubArray.getJSONObject(i);
                                approvedClubList.add(Integer.parseInt(clubIdRow.getString("club_id")));
                            }
                        }
                    }
                    else if (userType.equals("3"))
                    {
                        managerArray = jsonObject.getJSONArray("managers");
                        if (managerArray.length() > 0)
                        {
                            for (int i = 0; i < managerArray.length(); i++)
                            {
                                JSONObject managerRow = managerArray.getJSONObject(i);
                                // The same state filter is applied to managers, using
                                // ManagerStateId.
                                if (stateSelectedList.contains(Integer.parseInt(managerRow.getString("ManagerStateId"))))
                                {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("clubId", managerRow.getString("ManagerId"));
                                    map.put("clubName", managerRow.getString("ManagerName"));
                                    map.put("clubType", managerRow.getString("ManagerType"));
                                    map.put("clubAddress", managerRow.getString("ManagerAddress"));
                                    map.put("clubImageUrl", managerRow.getString("ManagerImageUrl"));
                                    map.put("clubBannerUrl", managerRow.getString("ManagerBannerUrl"));
                                    map.put("clubStateId", managerRow.getString("ManagerStateId"));
                                    map.put("clubCityId", managerRow.getString("ManagerCityId"));
                                    list.add(map);
                                }
                            }
                        }

                        JSONArray stateArray = jsonObject.getJSONArray("states");
                        if (stateArray.length() > 0)
                        {
                            for (int i = 0; i < stateArray.length(); i++)
                            {
                                JSONObject stateRow = stateArray.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("stateId", stateRow.getString("StateId"));
                                map.put("stateName", stateRow.getString("StateName"));
                                states.add(map);
                            }
                        }

                        // The approved manager ids are saved under their own preference key. Each
                        // id is parsed from manager_id and appended to approvedClubList, the same
                        // list the club branch fills.
                        if (jsonObject.has("approved_managers_ids"))
                        {
                            Config.saveSharedPreferences(getActivity(), "approvedManagerArray", jsonObject.getJSONArray("approved_managers_ids").toString());
                            JSONArray approvedManagerArray = jsonObject.getJSONArray("approved_managers_ids");
                            for (int i = 0; i < approvedManagerArray.length(); i++)
                            {
                                JSONObject managerIdRow = approvedManagerArray.getJSONObject(i);
                                approvedClubList.add(Integer.parseInt(managerIdRow.getString("manager_id")));
                            }
                        }
                    }

                    // The adapter is set only when rows exist. When the list is empty the button
                    // is hidden, and the Go handler shows it again once a later filter finds rows.
                    if (!list.isEmpty())
                    {
                        adapter = new ClubListAdapter(getActivity(), list, FragmentAddClubs.this);
                        clubList.setAdapter(adapter);
                    }
                    else
                    {
                        addClubBtn.setVisibility(View.GONE);
                        // The clubs text is the default and is replaced only for user type "3".
                        // Any other type therefore sees the clubs message.
                        String message = "Sorry, as of now no clubs are available.";
                        if (userType.equals("3")) { message = "Sorry, as of now no managers are available."; }
                        Config.showDialog(getActivity(), message);
                    }
                }
                else if (code == 0)
                {
                    String message = "";
                    if (userType.equals("1")) { message = "Sorry, as of now no clubs are available."; }
                    else if (userType.equals("3")) { message = "Sorry, as of now no managers are available."; }
                    Config.showDialog(getActivity(), message);
                }
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "GetClubListTask Message : " + e.getMessage());
                // Any parse or number format failure ends here, after the progress dialog was
                // already dismissed at the top.
                Config.showDialog(getActivity(), "Oops! Something went wrong!! Please try again...");
            }
        }
    }

}
