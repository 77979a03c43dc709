/*
 * Shows the signed-in user's earnings as two tabbed lists, song requests and shoutout requests,
 * loaded from a server. onCreateView wires the views, reads the stored userType, and starts
 * GetAllMyEarningsTask with the stored userId. The task POSTs that id to an endpoint chosen by
 * userType and returns the raw body; onPostExecute parses it into the two shared lists of string
 * maps, binds adapters and picks the visible tab. Pull-to-refresh reruns the same task. The tab
 * buttons, the refresh path and the toolbar search all read or set isSong, so the search always
 * filters the list currently on screen.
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

public class FragmentMyEarnings extends Fragment {
    RecyclerView songsList,shoutOutsList;
    SearchView searchView;
    EarningSongAdapter adapter;
    EarningShoutOutAdapter shoutOutAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    Button reqSongBtn,reqShoutOutBtn;
    /**
     * Rows for the song tab, one map per request. The same list object is handed to every new
     * EarningSongAdapter, and onPostExecute clears and refills it in place instead of replacing
     * it.
     */
    ArrayList<HashMap<String,String>> request_song_list=new ArrayList<>();
    /**
     * Rows for the shoutout tab, kept the same way as request_song_list and always filled with the
     * same key set whichever userType loaded them.
     */
    ArrayList<HashMap<String,String>> request_shoutout_list=new ArrayList<>();
    /**
     * Recreated by each task run in onPreExecute, and shown only when the load was not started by
     * a swipe.
     */
    ProgressDialog pd;
    /**
     * isSong is 1 while the song tab is selected and 0 for shoutouts. isSwipe starts at 0 and is
     * set to 1 by the first pull-to-refresh, and nothing resets it, so every later load keeps the
     * current tab instead of auto-picking one.
     */
    int isSong=1,isSwipe=0;
    /**
     * Read once in onCreateView. The background task uses it to choose the endpoint, and the
     * parser uses it to choose which id field fills "clubId".
     */
    String userType="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragment_my_earnings,container,false);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("My Earnings");
        setHasOptionsMenu(true);

        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefreshLayout);
        songsList=(RecyclerView)rootView.findViewById(R.id.songsList);
        shoutOutsList=(RecyclerView)rootView.findViewById(R.id.shoutOutsList);

        songsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        shoutOutsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        reqSongBtn=(Button)rootView.findViewById(R.id.reqSongBtn);
        reqShoutOutBtn=(Button)rootView.findViewById(R.id.reqShoutOutBtn);
        // The song tab is marked as the starting selection, matching isSong=1.
        reqSongBtn.setPressed(true);

        // Must be set before the task starts, because doInBackground reads userType to build the
        // link.
        userType=Config.getSharedPreferences(getActivity(),"userType");

        // First load. isSwipe is still 0 here, so onPostExecute will choose the tab itself.
        if(Config.isConnectedToInternet(getActivity()))
            new GetAllMyEarningsTask().execute(Config.getSharedPreferences(getActivity(),"userId"));
        else
            Config.showAlertForInternet(getActivity());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isSwipe=1;
                // The spinner is turned on before execute so that onPreExecute sees isRefreshing()
                // and skips the blocking dialog.
                swipeRefreshLayout.setRefreshing(true);
                if(Config.isConnectedToInternet(getActivity()))
                    new GetAllMyEarningsTask().execute(Config.getSharedPreferences(getActivity(),"userId"));
                else
                {
                    // With no connection the spinner is stopped here, since no task will run to
                    // stop it.
                    swipeRefreshLayout.setRefreshing(false);
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        reqSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recording the tab lets a later refresh and the search listener act on this list.
                isSong=1;
                songsList.setVisibility(View.VISIBLE);
                shoutOutsList.setVisibility(View.GONE);

                // The selected tab is shown in lightBlue and the other in colorPrimary; the
                // refresh and load paths below repeat this same pairing.
                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // When the list is empty only the dialog appears, and the list view keeps the
                // adapter it already had; after any parsed load that is the empty adapter bound in
                // onPostExecute.
                if(!request_song_list.isEmpty())
                {
                    adapter=new EarningSongAdapter(getActivity(),request_song_list);
                    songsList.setAdapter(adapter);
                }
                else
                    Config.showDialog(getActivity(),"Sorry, no requests found");
            }
        });

        reqShoutOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the song button with the roles swapped: isSong becomes 0 and the
                // shoutout list is shown.
                isSong=0;
                songsList.setVisibility(View.GONE);
                shoutOutsList.setVisibility(View.VISIBLE);

                reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                if(!request_shoutout_list.isEmpty()) {
                    shoutOutAdapter = new EarningShoutOutAdapter(getActivity(), request_shoutout_list);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }
                else
                    Config.showDialog(getActivity(),"Sorry, no requests found");
            }
        });

        return rootView;
    }

    /**
     * Runs one load on a worker thread and applies it on the main thread. Takes the userId as its
     * only parameter and produces the response body, or an empty string on any failure.
     */
    class GetAllMyEarningsTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // A swipe has already turned the refresh spinner on, so the dialog is shown only for
            // loads without it, such as the first one.
            if(!swipeRefreshLayout.isRefreshing())
                pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result="",link="";
            try
            {
                // A userType other than "1" or "3" leaves link empty, so new URL throws, the catch
                // below logs it and the task returns "".
                if(userType.equals("1"))
                    link="https://www.appserver.example/app/api_test2/dj/getallmyearningsrequestsbyuserId.php";
                else if(userType.equals("3"))
                    link="https://www.appserver.example/app/api_test2/artist/getallmyearningsrequestsbyuserId.php";

                URL url=new URL(link);
                HttpURLConnection conn=(HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // The id is sent form-encoded in the POST body; for example a userId of 42 gives
                // the query "user_id=42".
                Uri.Builder builder=new Uri.Builder().appendQueryParameter("user_id",strings[0]);
                String query=builder.build().getEncodedQuery();
                Log.e("Query","GetAllMyEarningsTask Query is : "+query);
                OutputStream os=conn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(query);
                writer.flush();
                // Closing the writer sends the whole body before getResponseCode waits for the
                // reply.
                writer.close();
                os.close();
                // Any status other than 200 yields an empty result, which onPostExecute reports as
                // a failure.
                if(conn.getResponseCode()==HttpURLConnection.HTTP_OK)
                {
                    String line="";
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line breaks, so the body arrives joined into one string,
                    // which is harmless for JSON.
                    while((line=br.readLine())!=null)
                    {
                        result=result+line;
                    }
                }
                else
                    result="";
            }
            catch (Exception e)
            {
                // Any failure here, such as a bad link, no network or a read error, leaves result
                // at whatever was read so far, usually "".
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The user may have left this screen during the load. The dialog is then closed only
            // while its window is still there, and no list is built for a screen that is gone.
            if(getActivity()==null)
            {
                Config.dismissIfShown(pd);
                return;
            }
            // Exactly one of the two indicators is active for a run, chosen in onPreExecute, so
            // only that one is stopped.
            if(swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
            else
                pd.dismiss();
            try
            {
                // An empty result (non-200 reply or a failed request) makes this constructor
                // throw. The catch below then tells the user, and the rows shown, tab state and
                // button visibility stay as they were.
                JSONObject jsonObject=new JSONObject(result);
                // Both lists are emptied and empty adapters bound once the body has parsed.
                request_song_list.clear();
                request_shoutout_list.clear();
                adapter=new EarningSongAdapter(getActivity(),request_song_list);
                songsList.setAdapter(adapter);
                shoutOutAdapter=new EarningShoutOutAdapter(getActivity(),request_shoutout_list);
                shoutOutsList.setAdapter(shoutOutAdapter);
                // Both branches build maps with identical keys. Under "1" the "clubId" key comes
                // from ClubId, and under "3" it comes from ManagerId, so the adapters never see
                // which user type loaded the rows.
                if(userType.equals("1"))
                {
                    // getJSONArray and getString throw when a key is missing. The lists then hold
                    // only the rows added so far, the views keep the empty adapters bound above,
                    // and the catch shows the error dialog.
                    JSONArray songsArray=jsonObject.getJSONArray("song_requests");
                    // The length check only skips the loop; an empty array leaves the list empty
                    // and falls through to the tab choice below.
                    if(songsArray.length()>0)
                    {
                        for(int i=0;i<songsArray.length();i++)
                        {
                            JSONObject songs_request = songsArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("clubId", songs_request.getString("ClubId"));
                            hashMap.put("requestId", songs_request.getString("SongRequestId"));
                            hashMap.put("songId", songs_request.getString("SongId"));
                            hashMap.put("songName", songs_request.getString("SongName"));
                            hashMap.put("artistName", songs_request.getString("SongArtistName"));
                            hashMap.put("songTime", songs_request.getString("SongRequestTime"));
                            hashMap.put("isSongVip", songs_request.getString("IsSongRequestVIP"));
                            hashMap.put("status", songs_request.getString("SongRequestStatus"));
                            hashMap.put("amount", songs_request.getString("SongRequestAmount"));
                            request_song_list.add(hashMap);
                        }
                    }

                    // Shoutouts are parsed even when there are no songs, so the initial tab choice
                    // can fall back to them.
                    JSONArray shoutoutsArray = jsonObject.getJSONArray("shoutout_requests");
                    if (shoutoutsArray.length() > 0) {
                        for (int i = 0; i < shoutoutsArray.length(); i++)
                        {
                            JSONObject shoutout_request=shoutoutsArray.getJSONObject(i);
                            HashMap<String,String> hashMap=new HashMap<>();
                            hashMap.put("clubId", shoutout_request.getString("ClubId"));
                            hashMap.put("requestId",shoutout_request.getString("ShoutoutRequestId"));
                            hashMap.put("occasion", shoutout_request.getString("ShoutoutOccasion"));
                            hashMap.put("forWhom",shoutout_request.getString("ShoutoutForWhom"));
                            hashMap.put("comments",shoutout_request.getString("ShoutoutNoteComments"));
                            hashMap.put("isShoutOutVip",shoutout_request.getString("IsShoutoutRequestVIP"));
                            hashMap.put("shoutOutTime",shoutout_request.getString("ShoutoutRequestTime"));
                            hashMap.put("status",shoutout_request.getString("ShoutoutRequestStatus"));
                            hashMap.put("amount",shoutout_request.getString("ShoutoutRequestAmount"));
                            request_shoutout_list.add(hashMap);
                        }
                    }
                }
                else if(userType.equals("3"))
                {
                    // Same parsing as the "1" branch, except that ManagerId fills "clubId".
                    JSONArray songsArray=jsonObject.getJSONArray("song_requests");
                    if(songsArray.length()>0)
                    {
                        for(int i=0;i<songsArray.length();i++)
                        {
                            JSONObject songs_request = songsArray.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("clubId", songs_request.getString("ManagerId"));
                            hashMap.put("requestId", songs_request.getString("SongRequestId"));
                            hashMap.put("songId", songs_request.getString("SongId"));
                            hashMap.put("songName", songs_request.getString("SongName"));
                            hashMap.put("artistName", songs_request.getString("SongArtistName"));
                            hashMap.put("songTime", songs_request.getString("SongRequestTime"));
                            hashMap.put("isSongVip", songs_request.getString("IsSongRequestVIP"));
                            hashMap.put("status", songs_request.getString("SongRequestStatus"));
                            hashMap.put("amount", songs_request.getString("SongRequestAmount"));
                            request_song_list.add(hashMap);
                        }
                    }

                    JSONArray shoutoutsArray = jsonObject.getJSONArray("shoutout_requests");
                    if (shoutoutsArray.length() > 0) {
                        for (int i = 0; i < shoutoutsArray.length(); i++)
                        {
                            JSONObject shoutout_request=shoutoutsArray.getJSONObject(i);
                            HashMap<String,String> hashMap=new HashMap<>();
                            hashMap.put("clubId", shoutout_request.getString("ManagerId"));
                            hashMap.put("requestId",shoutout_request.getString("ShoutoutRequestId"));
                            hashMap.put("occasion", shoutout_request.getString("ShoutoutOccasion"));
                            hashMap.put("forWhom",shoutout_request.getString("ShoutoutForWhom"));
                            hashMap.put("comments",shoutout_request.getString("ShoutoutNoteComments"));
                            hashMap.put("isShoutOutVip",shoutout_request.getString("IsShoutoutRequestVIP"));
                            hashMap.put("shoutOutTime",shoutout_request.getString("ShoutoutRequestTime"));
                            hashMap.put("status",shoutout_request.getString("ShoutoutRequestStatus"));
                            hashMap.put("amount",shoutout_request.getString("ShoutoutRequestAmount"));
                            request_shoutout_list.add(hashMap);
                        }
                    }
                }

                // Both buttons are made visible again, since an earlier load that found nothing
                // may have hidden them.
                reqSongBtn.setVisibility(View.VISIBLE);
                reqShoutOutBtn.setVisibility(View.VISIBLE);
                // After any refresh the user stays on the tab that isSong names, even if that list
                // is empty, and only a dialog reports the empty list.
                if(isSwipe==1)
                {
                    if(isSong==1)
                    {
                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);

                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if(!request_song_list.isEmpty())
                        {
                            adapter=new EarningSongAdapter(getActivity(),request_song_list);
                            songsList.setAdapter(adapter);
                        }
                        else
                            Config.showDialog(getActivity(),"Sorry, no requests found");
                    }
                    else if(isSong==0)
                    {
                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);

                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        if(!request_shoutout_list.isEmpty())
                        {
                            shoutOutAdapter = new EarningShoutOutAdapter(getActivity(), request_shoutout_list);
                            shoutOutsList.setAdapter(shoutOutAdapter);
                        }
                        else
                            Config.showDialog(getActivity(),"Sorry, no requests found");
                    }
                    else
                    {
                        Config.showDialog(getActivity(), "Sorry, no requests found");
                        reqSongBtn.setVisibility(View.GONE);
                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // On loads before any refresh, songs are preferred when present, otherwise
                    // shoutouts. For example 0 songs and 3 shoutouts sets isSong to 0 and opens
                    // the shoutout tab.
                    if(!request_song_list.isEmpty())
                    {
                        isSong=1;
                        songsList.setVisibility(View.VISIBLE);
                        shoutOutsList.setVisibility(View.GONE);

                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        adapter=new EarningSongAdapter(getActivity(),request_song_list);
                        songsList.setAdapter(adapter);
                    }
                    else if(!request_shoutout_list.isEmpty())
                    {
                        isSong=0;
                        shoutOutsList.setVisibility(View.VISIBLE);
                        songsList.setVisibility(View.GONE);

                        reqShoutOutBtn.setBackgroundColor(getResources().getColor(R.color.lightBlue));
                        reqSongBtn.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                        shoutOutAdapter = new EarningShoutOutAdapter(getActivity(), request_shoutout_list);
                        shoutOutsList.setAdapter(shoutOutAdapter);
                    }
                    else
                    {
                        // With both lists empty, the buttons are hidden because neither tab has
                        // anything to show.
                        Config.showDialog(getActivity(),"Sorry, no requests found");
                        reqSongBtn.setVisibility(View.GONE);
                        reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("JSON Exception","GetAllMyEarningsTask Message : "+e.getMessage());
                // Reached for an empty or malformed body, or a missing field; the views are left
                // as described above.
                Config.showDialog(getActivity(),"Oops! Something went wrong!! Please try again...");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Items added to the menu before this call are cleared so the toolbar shows only the
        // search menu while this fragment is active.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_toolbar_search,menu);
        final MenuItem myActionMenuItem=menu.findItem(R.id.action_search);
        // The listener is set here, so search works only after the toolbar menu has been created.
        searchView=(SearchView)myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting closes and collapses the search box; returning true marks the submit
                // as handled, so the SearchView takes no default action.
                if( ! searchView.isIconified())
                    searchView.setIconified(true);
                myActionMenuItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke builds a new adapter over the full loaded list and filters that
                // adapter, so a query never narrows the rows left by the previous one. isSong
                // decides which tab is filtered.
                if(isSong==1)
                {
                    Log.e("In Accepted","In If");
                    adapter = new EarningSongAdapter(getActivity(), request_song_list);
                    adapter.getFilter().filter(s);
                    songsList.setAdapter(adapter);
                }
                else if(isSong==0)
                {
                    Log.e("In Accepted","In Else");
                    shoutOutAdapter = new EarningShoutOutAdapter(getActivity(), request_shoutout_list);
                    shoutOutAdapter.getFilter().filter(s);
                    shoutOutsList.setAdapter(shoutOutAdapter);
                }
                // Returning true marks every text change as handled by this listener.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection that reaches this fragment is reported as handled.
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
}
