/*
 * Shows the current user's accepted song and shout-out requests in two switchable lists, loaded
 * from a server endpoint chosen by the stored user type. onCreateView wires the views and starts
 * GetAcceptedRequestsListTask with the stored user id, and a swipe-to-refresh gesture starts it
 * again. The task posts the id, then parses the JSON reply into two lists of string maps that back
 * the two adapters. The two buttons pick which RecyclerView is visible, and the search box filters
 * whichever list the shared isSong flag names. isSong and isSwipe, both set by the UI callbacks,
 * decide which tab the task shows once loading ends.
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
import android.widget.Filter;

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

public class FragmentAcceptedRequests extends Fragment
{
    /**
     * A new dialog is built by each task run in onPreExecute. It is shown only when the load was
     * not started by a swipe.
     */
    ProgressDialog pd;
    RecyclerView songsList,shoutOutsList;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each row is a map keyed requestId, songId, songName, artistName and so on. onPostExecute
     * clears and refills this list on every successful parse, and every song adapter is built over
     * this list.
     */
    ArrayList<HashMap<String,String>> requestSongList=new ArrayList<>();
    /**
     * Shout-out rows use the keys requestId, occasion, forWhom, comments, isShoutOutVip,
     * shoutOutTime and status, plus the same reqDjName, reqClubName and reqUserName keys as song
     * rows.
     */
    ArrayList<HashMap<String,String>> requestShoutOutList=new ArrayList<>();
    AcceptedSongAdapter adapter;
    AcceptedShoutOutAdapter shoutOutAdapter;
    Button reqSongBtn,reqShoutOutBtn;
    /**
     * isSong is 1 while the songs tab is active and 0 for shout-outs. It selects the list for
     * search and the tab kept after a refresh. Only the refresh listener writes isSwipe, setting
     * it to 1; onPostExecute reads it.
     */
    int isSong=1,isSwipe=0;
    SearchView searchView;
    /**
     * Read once in onCreateView and then read by the background task to pick both the URL and the
     * JSON field names. Any value other than "1" or "3" matches neither branch.
     */
    String userType="";
    public FragmentAcceptedRequests() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView= inflater.inflate(R.layout.fragment_accepted_requests, container, false);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Accepted Requests");
        // Without this call, onCreateOptionsMenu below would never be invoked and the search box
        // would not appear.
        setHasOptionsMenu(true);
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);

        songsList=(RecyclerView)rootView.findViewById(R.id.songsList);
        shoutOutsList=(RecyclerView)rootView.findViewById(R.id.shoutOutsList);

        songsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        shoutOutsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        reqSongBtn=(Button)rootView.findViewById(R.id.reqSongBtn);
        reqShoutOutBtn=(Button)rootView.findViewById(R.id.reqShoutOutBtn);

        // Only marks the songs button visually at start. The tab actually shown is chosen in
        // onPostExecute once the data has arrived.
        reqSongBtn.setPressed(true);
        // Read before the task starts because doInBackground reads this field from its worker
        // thread.
        userType= Config.getSharedPreferences(getActivity(),"userType");
        if (Config.isConnectedToInternet(getActivity()))
        {
            // The user id read from shared preferences becomes strings[0] in doInBackground.
            new GetAcceptedRequestsListTask().execute(Config.getSharedPreferences(getActivity(),"userId"));
        }else {
            Config.showAlertForInternet(getActivity());
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Makes the next onPostExecute keep the tab the user is on instead of auto-picking
                // the first non-empty list.
                isSwipe=1;
                // Set before the task runs so that onPreExecute sees the spinner and skips the
                // modal dialog. onPostExecute uses the same flag to decide which indicator to
                // stop.
                swipeRefreshLayout.setRefreshing(true);
                if (Config.isConnectedToInternet(getActivity()))
                {
                    new GetAcceptedRequestsListTask().execute(Config.getSharedPreferences(getActivity(),"userId"));
                }else {
                    // No task runs offline, so the spinner would otherwise never stop.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        reqSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides switching the visible list, this flag tells the search listener which
                // list to filter.
                isSong=1;
                songsList.setVisibility(View.VISIBLE);
                shoutOutsList.setVisibility(View.GONE);
                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // A fresh adapter is bound over the whole list, which drops any search filter
                // applied earlier. When the list is empty, the list view is still made visible and
                // a dialog is shown instead of rebinding.
                if (!requestSongList.isEmpty())
                {
                    adapter=new AcceptedSongAdapter(getActivity(),requestSongList,FragmentAcceptedRequests.this);
                    songsList.setAdapter(adapter);
                }else {
                    Config.showDialog(getActivity(),"Sorry, no requests found");
                }
            }
        });

        reqShoutOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSong=0;
                songsList.setVisibility(View.GONE);
                shoutOutsList.setVisibility(View.VISIBLE);
                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // Mirrors the songs button. Example: with 0 shout-out rows, shoutOutsList shows
                // whatever adapter it last held and the "no requests" dialog appears.
                if (!requestShoutOutList.isEmpty())
                {
                    shoutOutAdapter=new AcceptedShoutOutAdapter(getActivity(),requestShoutOutList,FragmentAcceptedRequests.this);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }else {
                    Config.showDialog(getActivity(),"Sorry, no requests found");
                }
            }
        });

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clears the items the activity has already added, so only the search menu inflated next
        // appears for this screen.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only collapses the search view. Filtering has already happened as
                // each character was typed, and returning true marks the query handled.
                if (!searchView.isIconified())
                {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s)
            {

                // Each change of text builds a new adapter over the full loaded list and filters
                // it, so every query starts from all rows, not from the previous result. Android's
                // Filter runs asynchronously and publishes its result on the UI thread.
                if (isSong==1)
                {
                    Log.e("In Accepted","In If");
                    adapter=new AcceptedSongAdapter(getActivity(),requestSongList,FragmentAcceptedRequests.this);
                    Filter filter=adapter.getFilter();
                    filter.filter(s);
                    songsList.setAdapter(adapter);
                }else if (isSong==0)
                {
                    Log.e("In Accepted","In Else");
                    shoutOutAdapter=new AcceptedShoutOutAdapter(getActivity(),requestShoutOutList,FragmentAcceptedRequests.this);
                    Filter filter=shoutOutAdapter.getFilter();
                    filter.filter(s);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item is reported as handled, and no action is taken for any of them.
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * As an inner class the task reads and writes the fragment's fields directly, including pd,
     * userType and both lists.
     */
    class GetAcceptedRequestsListTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is replaced on every run, so this run's dialog is the one onPostExecute
            // dismisses. Making it non-cancelable keeps the user on the screen until loading ends.
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // During a swipe refresh the layout's own spinner already shows progress, so the modal
            // dialog stays hidden.
            if (!swipeRefreshLayout.isRefreshing())
            {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // result starts empty and is what the method returns when an exception occurs before
            // any line is read.
            String myurl="";
            String line="";
            String result="";
            try {

                // Endpoint depends on the user type: "1" for DJs, "3" for artists
                if (userType.equals("1"))
                {
                    myurl="https://www.backend.example/app/api_test2/dj/getallacceptedrequestsbyuserId.php";
                }else if (userType.equals("3"))
                {
                    myurl="https://www.backend.example/app/api_test2/artist/getallacceptedrequestsbyuserId.php";
                }
                URL url = new URL(myurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A POST with a form-encoded body carries the user id. Output has to be enabled
                // before the body can be written.
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The builder percent-encodes the value. For example, an id of 42 yields the body
                // "user_id=42".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetAcceptedRequestsListTask Query is : " + query);

                // The body must be fully written and the stream closed before getResponseCode
                // below, which completes the request.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 reply is read; any other code leaves the result empty, and
                // onPostExecute then fails to parse it, tells the user and keeps the rows shown.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Lines are joined without separators, which leaves valid JSON intact because
                    // line breaks between tokens are only whitespace.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    // Server returned HTTP error code.
                    result = "";
                }

            }catch (Exception e)
            {
                // Any failure, such as a malformed URL or an I/O error mid-read, is only logged.
                // result then holds "" or the lines read so far, and either one fails to parse in
                // onPostExecute.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The user may have left this screen during the load. The dialog is then closed only
            // while its window is still there, and no list is built for a screen that is gone.
            if (getActivity()==null)
            {
                Config.dismissIfShown(pd);
                return;
            }
            // Stops whichever indicator onPreExecute started: the swipe spinner, or otherwise the
            // modal dialog.
            if (swipeRefreshLayout.isRefreshing())
            {
                swipeRefreshLayout.setRefreshing(false);
            }else {
                pd.dismiss();
            }

            try {
                // A failed or empty reply throws here; the catch below tells the user, and the
                // previous load's rows stay.
                JSONObject jsonObject=new JSONObject(s);
                // Both lists are cleared and empty adapters bound once the reply has parsed.
                requestSongList.clear();
                requestShoutOutList.clear();
                // These empty adapters wrap the same list objects that the loops below fill. Views
                // for the chosen tab are rebound with new adapters at the end of the method.
                adapter=new AcceptedSongAdapter(getActivity(),requestSongList,FragmentAcceptedRequests.this);
                songsList.setAdapter(adapter);
                shoutOutAdapter=new AcceptedShoutOutAdapter(getActivity(),requestShoutOutList,FragmentAcceptedRequests.this);
                shoutOutsList.setAdapter(shoutOutAdapter);
                // The two user types receive differently named fields but store them under the
                // same map keys, so the adapters read one set of keys. For DJs, reqDjName comes
                // from the DJ name and reqClubName from the club or event name.
                if (userType.equals("1"))
                {
                    // getJSONArray throws if the key is missing. The lists were already cleared
                    // above, so in that case the catch leaves them empty, or partly filled if the
                    // shout-out array is the one missing.
                    JSONArray reqSongArray=jsonObject.getJSONArray("song_requests");
                    if (reqSongArray.length() > 0)
                    {
                        for (int i=0;i < reqSongArray.length();i++)
                        {
                            JSONObject jsonRow=reqSongArray.getJSONObject(i);
                            HashMap<String,String> rowValues=new HashMap<>();
                            // getString throws when a field is absent, which ends the whole load
                            // in the catch below. Rows already added for this reply stay in the
                            // list.
                            rowValues.put("requestId",jsonRow.getString("SongRequestId"));
                            rowValues.put("songId",jsonRow.getString("SongId"));
                            rowValues.put("songName",jsonRow.getString("SongName"));
                            rowValues.put("artistName",jsonRow.getString("SongArtistName"));
                            rowValues.put("songTime",jsonRow.getString("SongRequestTime"));
                            rowValues.put("isSongVip",jsonRow.getString("IsSongRequestVIP"));
                            rowValues.put("songRequestType",jsonRow.getString("SongRequestAcceptanceType"));
                            rowValues.put("status",jsonRow.getString("SongRequestStatus"));

                            rowValues.put("reqDjName",jsonRow.getString("SongRequestDjName"));
                            // When both names are present the event name wins, because it is put
                            // second. When neither is present the map has no reqClubName key at
                            // all.
                            if (jsonRow.has("SongRequestClubName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("SongRequestClubName"));
                            }if (jsonRow.has("SongRequestEventName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("SongRequestEventName"));
                            }
                            rowValues.put("reqUserName",jsonRow.getString("SongRequestUserName"));
                            requestSongList.add(rowValues);
                        }
                    }

                    JSONArray reqShoutOutArray=jsonObject.getJSONArray("shoutout_requests");
                    if (reqShoutOutArray.length() > 0)
                    {
                        for (int i=0;i < reqShoutOutArray.length();i++)
                        {
                            JSONObject jsonRow=reqShoutOutArray.getJSONObject(i);
                            HashMap<String,String> rowValues=new HashMap<>();
                            rowValues.put("requestId",jsonRow.getString("ShoutoutRequestId"));
                            rowValues.put("occasion",jsonRow.getString("ShoutoutOccasion"));
                            rowValues.put("forWhom",jsonRow.getString("ShoutoutForWhom"));
                            rowValues.put("comments",jsonRow.getString("ShoutoutNoteComments"));
                            rowValues.put("isShoutOutVip",jsonRow.getString("IsShoutoutRequestVIP"));
                            rowValues.put("shoutOutTime",jsonRow.getString("ShoutoutRequestTime"));
                            rowValues.put("status",jsonRow.getString("ShoutoutRequestStatus"));

                            rowValues.put("reqDjName",jsonRow.getString("ShoutoutRequestDjName"));
                            // The same precedence applies here: the event name overwrites the club
                            // name, and a row with neither has no reqClubName entry.
                            if (jsonRow.has("ShoutoutRequestClubName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("ShoutoutRequestClubName"));
                            }
                            if (jsonRow.has("ShoutoutRequestEventName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("ShoutoutRequestEventName"));
                            }
                            rowValues.put("reqUserName",jsonRow.getString("ShoutoutRequestUserName"));
                            requestShoutOutList.add(rowValues);
                        }
                    }
                }else if (userType.equals("3"))
                {
                    // Artist rows have the same shape, but reqDjName is filled from the artist
                    // name and reqClubName from the manager or event name.
                    JSONArray reqSongArray=jsonObject.getJSONArray("song_requests");
                    if (reqSongArray.length() > 0)
                    {
                        for (int i=0;i < reqSongArray.length();i++)
                        {
                            JSONObject jsonRow=reqSongArray.getJSONObject(i);
                            HashMap<String,String> rowValues=new HashMap<>();
                            rowValues.put("requestId",jsonRow.getString("SongRequestId"));
                            rowValues.put("songId",jsonRow.getString("SongId"));
                            rowValues.put("songName",jsonRow.getString("SongName"));
                            rowValues.put("artistName",jsonRow.getString("SongArtistName"));
                            rowValues.put("songTime",jsonRow.getString("SongRequestTime"));
                            rowValues.put("isSongVip",jsonRow.getString("IsSongRequestVIP"));
                            rowValues.put("songRequestType",jsonRow.getString("SongRequestAcceptanceType"));
                            rowValues.put("status",jsonRow.getString("SongRequestStatus"));

                            rowValues.put("reqDjName",jsonRow.getString("SongRequestArtistName"));
                            // If a row has both a manager name and an event name, reqClubName ends
                            // up holding the event name.
                            if (jsonRow.has("SongRequestManagerName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("SongRequestManagerName"));
                            }if (jsonRow.has("SongRequestEventName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("SongRequestEventName"));
                            }
                            rowValues.put("reqUserName",jsonRow.getString("SongRequestUserName"));
                            requestSongList.add(rowValues);
                        }
                    }

                    JSONArray reqShoutOutArray=jsonObject.getJSONArray("shoutout_requests");
                    if (reqShoutOutArray.length() > 0)
                    {
                        for (int i=0;i < reqShoutOutArray.length();i++)
                        {
                            JSONObject jsonRow=reqShoutOutArray.getJSONObject(i);
                            HashMap<String,String> rowValues=new HashMap<>();
                            rowValues.put("requestId",jsonRow.getString("ShoutoutRequestId"));
                            rowValues.put("occasion",jsonRow.getString("ShoutoutOccasion"));
                            rowValues.put("forWhom",jsonRow.getString("ShoutoutForWhom"));
                            rowValues.put("comments",jsonRow.getString("ShoutoutNoteComments"));
                            rowValues.put("isShoutOutVip",jsonRow.getString("IsShoutoutRequestVIP"));
                            rowValues.put("shoutOutTime",jsonRow.getString("ShoutoutRequestTime"));
                            rowValues.put("status",jsonRow.getString("ShoutoutRequestStatus"));

                            // The artist name goes under reqDjName so that the shout-out adapter
                            // reads the same key for both user types.
                            rowValues.put("reqDjName",jsonRow.getString("ShoutoutRequestArtistName"));
                            if (jsonRow.has("ShoutoutRequestManagerName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("ShoutoutRequestManagerName"));
                            }
                            if (jsonRow.has("ShoutoutRequestEventName"))
                            {
                                rowValues.put("reqClubName",jsonRow.getString("ShoutoutRequestEventName"));
                            }
                            rowValues.put("reqUserName",jsonRow.getString("ShoutoutRequestUserName"));
                            requestShoutOutList.add(rowValues);
                        }
                    }
                }

                // Both buttons are made visible first. They are hidden again below only when the
                // chosen path finds nothing to show.
                reqSongBtn.setVisibility(View.VISIBLE);
                reqShoutOutBtn.setVisibility(View.VISIBLE);
                // After a refresh the user's current tab is kept even when it is empty. Example:
                // songs tab active with 0 songs and 2 shout-outs shows the "no requests" dialog
                // while the buttons stay visible.
                if (isSwipe==1)
                {
                    if (isSong==1)
                    {
                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (!requestSongList.isEmpty())
                        {
                            adapter=new AcceptedSongAdapter(getActivity(),requestSongList,FragmentAcceptedRequests.this);
                            songsList.setAdapter(adapter);
                        }else {
                            Config.showDialog(getActivity(),"Sorry, no requests found");
                        }
                    }else if (isSong==0)
                    {
                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if (!requestShoutOutList.isEmpty())
                        {
                            shoutOutAdapter=new AcceptedShoutOutAdapter(getActivity(),requestShoutOutList,FragmentAcceptedRequests.this);
                            shoutOutsList.setAdapter(shoutOutAdapter);
                        }else {
                            Config.showDialog(getActivity(),"Sorry, no requests found");
                        }
                    }else {
                        Config.showDialog(getActivity(),"Sorry, no requests found");
                        reqSongBtn.setVisibility(View.GONE);
                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }else {
                    // On a load not started by a swipe, songs are preferred, then shout-outs, and
                    // both buttons are hidden when both lists are empty. Example: 0 songs and 3
                    // shout-outs sets isSong to 0 and shows the shout-out list.
                    if (!requestSongList.isEmpty())
                    {
                        isSong=1;
                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        adapter=new AcceptedSongAdapter(getActivity(),requestSongList,FragmentAcceptedRequests.this);
                        songsList.setAdapter(adapter);
                    }else if (!requestShoutOutList.isEmpty())
                    {
                        isSong=0;
                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        shoutOutAdapter=new AcceptedShoutOutAdapter(getActivity(),requestShoutOutList,FragmentAcceptedRequests.this);
                        shoutOutsList.setAdapter(shoutOutAdapter);
                    }else {
                        Config.showDialog(getActivity(),"Sorry, no requests found");
                        reqSongBtn.setVisibility(View.GONE);
                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e)
            {
                // This catches both parse failures and errors thrown while binding views. The user
                // gets a retry message, and the rows kept depend on where the failure happened.
                Log.e("JSON Exception","GetAcceptedRequestsListTask Message : " + e.getMessage());
                Config.showDialog(getActivity(),"Oops! Something went wrong!! Please try again...");
            }
        }
    }
}
