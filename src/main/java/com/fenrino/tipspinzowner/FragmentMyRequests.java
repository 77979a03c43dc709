/*
 * Shows the signed-in user's pending song requests and shout-out requests in two lists, switched
 * by two buttons, with a toolbar search that filters the list being shown. onCreateView wires the
 * views and starts GetMyRequestsListTask. That task posts the stored user id to an endpoint picked
 * by userType, refills the two shared lists from the JSON reply, and decides which list and which
 * button colours to show. The fields isSong and isSwipe carry state between the button handlers,
 * the search listener and the task: isSong records the shown list, and isSwipe records whether a
 * pull-to-refresh has happened. A pull reruns the same task, with the refresh spinner taking the
 * place of the progress dialog.
 */
package com.fenrino.tipspinzowner;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyRequests extends Fragment {

    SearchView searchView;
    RecyclerView songsList, shoutOutsList;

    Button reqSongBtn, reqShoutOutBtn;

    /**
     * Recreated by every load in onPreExecute and closed in onPostExecute; it is only shown for
     * loads not started by a pull, so the dialog and the refresh spinner never show together.
     */
    ProgressDialog pd;
    SwipeRefreshLayout swipeRefreshLayout;

    RequestSongAdapter adapter;
    RequestShoutOutAdapter shoutOutAdapter;
    /**
     * Each row is a map of string keys such as songName and djAmount. The same list objects are
     * handed to every adapter built here, and each load clears and refills them in place rather
     * than replacing them.
     */
    ArrayList<HashMap<String, String>> requestSongList = new ArrayList<>();
    ArrayList<HashMap<String, String>> requestShoutOutList = new ArrayList<>();

    /**
     * 1 while the song list is the shown one and 0 for shout-outs; set by the two buttons and by a
     * load that was not started by a pull, and read by the search listener and by the post-pull
     * branch of onPostExecute.
     */
    int isSong = 1;
    /**
     * Set to 1 by the first pull-to-refresh and not set back to 0 anywhere here, so after one pull
     * every later load keeps the current list instead of choosing the first non-empty one.
     */
    int isSwipe = 0;

    /**
     * Read from shared preferences in onCreateView; "1" and "3" pick both the endpoint and the
     * field that fills djAmount, and any other value makes every load fail.
     */
    public String userType = "";

    public FragmentMyRequests() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_requests, container, false);

        ( ( MainActivity ) getActivity()).getSupportActionBar().setTitle("My Requests");
        // Without this, onCreateOptionsMenu is not called and the search item never appears.
        setHasOptionsMenu(true);

        swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        songsList = (RecyclerView) rootView.findViewById(R.id.songsList);
        shoutOutsList = (RecyclerView) rootView.findViewById(R.id.shoutOutsList);

        songsList.setLayoutManager(new LinearLayoutManager(getActivity())); shoutOutsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        reqSongBtn = (Button) rootView.findViewById(R.id.reqSongBtn);
        reqShoutOutBtn = (Button) rootView.findViewById(R.id.reqShoutOutBtn);

        // Gives the song button a pressed look before any load has chosen which list to show.
        reqSongBtn.setPressed(true);

        // Must be read before the task starts, because doInBackground and onPostExecute both
        // branch on it.
        userType = Config.getSharedPreferences(getActivity(), "userType");

        if (Config.isConnectedToInternet(getActivity())) {

            // The stored user id is the task's only argument and becomes the user_id form field of
            // the request.
            new GetMyRequestsListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        }
        else {
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // From here on, onPostExecute keeps the list chosen by isSong rather than choosing
                // by which list has rows.
                isSwipe = 1;

                // Setting the spinner before the task starts is what makes onPreExecute skip the
                // dialog and onPostExecute stop the spinner instead of dismissing the dialog.
                swipeRefreshLayout.setRefreshing(true);

                if (Config.isConnectedToInternet(getActivity())) {

                    new GetMyRequestsListTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
                }
                else {
                    // No task runs in this case, so the spinner started by the pull has to be
                    // stopped here.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        reqSongBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isSong = 1;

                songsList.setVisibility(View.VISIBLE);
                shoutOutsList.setVisibility(View.GONE);

                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // A fresh adapter over the current rows is attached only when there are rows; with
                // none, the dialog is shown and the previous adapter stays on the now visible
                // list.
                if (!requestSongList.isEmpty()) {

                    adapter = new RequestSongAdapter(getActivity(), requestSongList, FragmentMyRequests.this);
                    songsList.setAdapter(adapter);
                }
                else {

                    Config.showDialog(getActivity(), "Sorry, no requests found");
                }
            }
        });

        reqShoutOutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isSong = 0;

                songsList.setVisibility(View.GONE);
                shoutOutsList.setVisibility(View.VISIBLE);

                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Same rule as the song button, applied to the shout-out list.
                if (!requestShoutOutList.isEmpty()) {

                    shoutOutAdapter = new RequestShoutOutAdapter(getActivity(), requestShoutOutList, FragmentMyRequests.this);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }
                else {

                    Config.showDialog(getActivity(), "Sorry, no requests found");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items already in the menu, such as ones added by the activity, so only the items
        // of this menu remain.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Closes the field and collapses the item on submit; filtering happens only as the
                // text changes, and returning true marks the submit as handled.
                if (! searchView.isIconified()) {
                    searchView.setIconified(true);
                }

                myActionMenuItem.collapseActionView();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Each change builds a new adapter over the whole list of the shown side and runs
                // its filter on the typed text, so every filter starts from all loaded rows rather
                // than from the last filtered result.
                if(isSong == 1){

                    Log.e("In Accepted", "In If");

                    adapter = new RequestSongAdapter(getActivity(), requestSongList, FragmentMyRequests.this);
                    adapter.getFilter().filter(s);
                    songsList.setAdapter(adapter);
                }
                else if(isSong == 0){

                    Log.e("In Accepted", "In Else");

                    shoutOutAdapter = new RequestShoutOutAdapter(getActivity(), requestShoutOutList, FragmentMyRequests.this);
                    shoutOutAdapter.getFilter().filter(s);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }

                return true;
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every item as handled without acting on any of them.
        return true;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Runs one POST for both lists; onPreExecute and onPostExecute run on the main thread around
     * doInBackground, which does the network work.
     */
    class GetMyRequestsListTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);

            // A pull has already set the spinner refreshing, so the dialog is shown only when the
            // load was not started by a pull.
            if (!swipeRefreshLayout.isRefreshing()) {

                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = "";
            String url = "";

            try {

                // Types "1" and "3" pick the two endpoints; for any other value url stays empty,
                // new URL throws, and the catch leaves response as "".
                if (userType.equals("1")) {

                    url = "https://www.djrequests.example/app/api_test2/dj/getallunacceptedrequestsbyuserId.php";
                }
                else if (userType.equals("3")) {

                    url = "https://www.djrequests.example/app/api_test2/artist/getallunacceptedrequestsbyuserId.php";
                }

                URL link = new URL(url);

                HttpURLConnection con = (HttpURLConnection)link.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.connect();

                // Encodes the id as a form body; a user id of 42 gives the query "user_id=42".
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[0]);

                String query = builder.build().getEncodedQuery();

                Log.e("Query", "GetMyRequestsListTask Query is : " + query);

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(query);
                writer.flush();
                // Closing the writer sends the whole body before getResponseCode waits for the
                // reply.
                writer.close();
                os.close();

                int responseCode = con.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader( new InputStreamReader(con.getInputStream()));

                    String line;

                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((line = br.readLine()) != null) {

                        response += line;
                    }
                }
                else {

                    // Any status other than 200 yields "", which onPostExecute fails to parse and
                    // reports as an error.
                    response = "";
                }
            }
            catch (Exception e) {

                // After an exception, response holds whatever was read before it, which is "" when
                // the failure came before reading.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);

            return response;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The user may have left this screen while the list loaded. The dialog is then closed
            // only while its window is still there, and no list is built for a screen that is gone.
            if (getActivity() == null) {

                Config.dismissIfShown(pd);
                return;
            }

            // Stops whichever indicator onPreExecute used: the spinner for a pull, otherwise the
            // dialog.
            if (swipeRefreshLayout.isRefreshing()) {

                swipeRefreshLayout.setRefreshing(false);
            }
            else {

                pd.dismiss();
            }

            try {

                // Throws on the "" returned for errors, which is caught at the end and shown to
                // the user, while the rows of the last load stay.
                JSONObject object = new JSONObject(s);

                // Both lists are emptied and empty adapters attached once the reply has parsed.
                requestSongList.clear();
                requestShoutOutList.clear();

                adapter = new RequestSongAdapter(getActivity(), requestSongList, FragmentMyRequests.this);
                songsList.setAdapter(adapter);

                shoutOutAdapter = new RequestShoutOutAdapter(getActivity(), requestShoutOutList, FragmentMyRequests.this);
                shoutOutsList.setAdapter(shoutOutAdapter);

                // getJSONArray throws when the key is missing or not an array, ending the parse at
                // the catch below.
                JSONArray songRequestsArray = object.getJSONArray("song_requests");

                if(songRequestsArray.length() > 0){

                    for(int i=0; i<songRequestsArray.length(); i++){

                        JSONObject songRequestObject = songRequestsArray.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<>();

                        // Only rows whose isExpired is "0" are kept; rows with isExpired "0", "1",
                        // "0" give a list of two.
                        if(songRequestObject.getString("isExpired").equals("0")){

                            // Both user types read the same fields except the amount: type "1"
                            // fills djAmount from SongRequestDjAmount and type "3" from
                            // SongRequestArtistAmount, so the adapters read one key for either
                            // type.
                            if(userType.equals("1")){

                                map.put("requestId", songRequestObject.getString("SongRequestId"));
                                map.put("songId", songRequestObject.getString("SongId"));
                                map.put("songName", songRequestObject.getString("SongName"));
                                map.put("artistName", songRequestObject.getString("SongArtistName"));
                                map.put("songTime", songRequestObject.getString("SongRequestTime"));
                                map.put("isSongVip", songRequestObject.getString("IsSongRequestVIP"));
                                map.put("userAmount", songRequestObject.getString("SongRequestTotalAmount"));
                                map.put("djAmount", songRequestObject.getString("SongRequestDjAmount"));
                            }
                            else if(userType.equals("3")){

                                map.put("requestId", songRequestObject.getString("SongRequestId"));
                                map.put("songId", songRequestObject.getString("SongId"));
                                map.put("songName", songRequestObject.getString("SongName"));
                                map.put("artistName", songRequestObject.getString("SongArtistName"));
                                map.put("songTime", songRequestObject.getString("SongRequestTime"));
                                map.put("isSongVip", songRequestObject.getString("IsSongRequestVIP"));
                                map.put("userAmount", songRequestObject.getString("SongRequestTotalAmount"));
                                map.put("djAmount", songRequestObject.getString("SongRequestArtistAmount"));
                            }

                            // Added after the type branch, so for a type other than "1" or "3" an
                            // empty map would be added.
                            requestSongList.add(map);
                        }
                    }
                }

                JSONArray shoutOutRequestsArray = object.getJSONArray("shoutout_requests");

                if(shoutOutRequestsArray.length() > 0){

                    for(int i=0; i<shoutOutRequestsArray.length(); i++){

                        JSONObject shoutOutRequestObject = shoutOutRequestsArray.getJSONObject(i);

                        // Expired shout-outs are skipped with the same isExpired test as songs.
                        if(shoutOutRequestObject.getString("isExpired").equals("0")){

                            HashMap<String, String> map = new HashMap<>();

                            // Same mapping as for songs: only the source of djAmount differs
                            // between ShoutoutRequestDjAmount and ShoutoutRequestArtistAmount.
                            if(userType.equals("1")){

                                map.put("requestId", shoutOutRequestObject.getString("ShoutoutRequestId"));
                                map.put("occasion", shoutOutRequestObject.getString("ShoutoutOccasion"));
                                map.put("forWhom", shoutOutRequestObject.getString("ShoutoutForWhom"));
                                map.put("comments", shoutOutRequestObject.getString("ShoutoutNoteComments"));
                                map.put("isShoutOutVip", shoutOutRequestObject.getString("IsShoutoutRequestVIP"));
                                map.put("shoutOutTime", shoutOutRequestObject.getString("ShoutoutRequestTime"));
                                map.put("userAmount", shoutOutRequestObject.getString("ShoutoutRequestTotalAmount"));
                                map.put("djAmount", shoutOutRequestObject.getString("ShoutoutRequestDjAmount"));
                            }
                            else if(userType.equals("3")){

                                map.put("requestId", shoutOutRequestObject.getString("ShoutoutRequestId"));
                                map.put("occasion", shoutOutRequestObject.getString("ShoutoutOccasion"));
                                map.put("forWhom", shoutOutRequestObject.getString("ShoutoutForWhom"));
                                map.put("comments", shoutOutRequestObject.getString("ShoutoutNoteComments"));
                                map.put("isShoutOutVip", shoutOutRequestObject.getString("IsShoutoutRequestVIP"));
                                map.put("shoutOutTime", shoutOutRequestObject.getString("ShoutoutRequestTime"));
                                map.put("userAmount", shoutOutRequestObject.getString("ShoutoutRequestTotalAmount"));
                                map.put("djAmount", shoutOutRequestObject.getString("ShoutoutRequestArtistAmount"));
                            }

                            requestShoutOutList.add(map);
                        }
                    }
                }

                // Both buttons are shown again after every parsed reply, since an earlier load
                // with no rows may have hidden them.
                reqSongBtn.setVisibility(View.VISIBLE);

                reqShoutOutBtn.setVisibility(View.VISIBLE);

                // After a pull, the list chosen by isSong stays shown even when it is now empty;
                // in that case the dialog is shown and the buttons stay visible, so the user can
                // switch to the other list.
                if(isSwipe == 1){

                    if(isSong == 1){

                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);

                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (!requestSongList.isEmpty()) {

                            adapter = new RequestSongAdapter(getActivity(), requestSongList, FragmentMyRequests.this);
                            songsList.setAdapter(adapter);
                        }
                        else {

                            Config.showDialog(getActivity(), "Sorry, no requests found");
                        }
                    }
                    else if(isSong == 0){

                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);

                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (!requestShoutOutList.isEmpty()) {

                            shoutOutAdapter = new RequestShoutOutAdapter(getActivity(), requestShoutOutList, FragmentMyRequests.this);
                            shoutOutsList.setAdapter(shoutOutAdapter);
                        }
                        else {

                            Config.showDialog(getActivity(), "Sorry, no requests found");
                        }
                    }
                    else{

                        Config.showDialog(getActivity(), "Sorry, no requests found");

                        reqSongBtn.setVisibility(View.GONE);

                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }
                else{

                    // Without a pull, the song list is chosen when it has rows, otherwise the
                    // shout-out list; with 0 songs and 2 shout-outs, isSong becomes 0 and the
                    // shout-out list is shown. Only when both lists are empty are the buttons
                    // hidden.
                    if(!requestSongList.isEmpty()){

                        isSong = 1;

                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);

                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        adapter = new RequestSongAdapter(getActivity(), requestSongList, FragmentMyRequests.this);
                        songsList.setAdapter(adapter);
                    }
                    else if(!requestShoutOutList.isEmpty()){

                        isSong = 0;

                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);

                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        shoutOutAdapter = new RequestShoutOutAdapter(getActivity(), requestShoutOutList, FragmentMyRequests.this);
                        shoutOutsList.setAdapter(shoutOutAdapter);
                    }
                    else{

                        Config.showDialog(getActivity(), "Sorry, no requests found");

                        reqSongBtn.setVisibility(View.GONE);

                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception e) {

                // Covers a missing "song_requests" or "shoutout_requests" array and any missing
                // field. Entries parsed before the failure stay in the lists, which the adapters
                // attached above show.
                Log.e("JSON Exception", "GetMyRequestsListTask Message : " + e.getMessage());
                // Reached for any failure inside the try, including the "" returned after a
                // network error; getActivity was checked to be non-null at the top, so the dialog
                // has an activity to use.
                Config.showDialog(getActivity(), "Oops! Something went wrong!! Please try again...");
            }
        }
    }
}
