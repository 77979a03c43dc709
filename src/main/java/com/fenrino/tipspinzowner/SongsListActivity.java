/*
 * Shows the songs of one playlist, lets the user mark songs and delete them through a server call,
 * and reloads the playlist from the server each time the screen resumes. onCreate fills the shared
 * `list` from the "playlistSongs" intent extra and wires the views. onResume picks a fetch
 * endpoint by the stored userType and runs GetAllPlaylistsTask, whose reply replaces `list` with
 * the songs of the playlist whose id equals playlistId. The `count` parity switches edit mode, in
 * which SongsListAdapter records tapped song ids in selectedSongsList; the delete button trims
 * `list` locally and then DeleteSongsTask posts those ids. Both tasks share the `pd` progress
 * dialog.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

public class SongsListActivity extends AppCompatActivity {

    Toolbar toolbar;
    SearchView searchView;
    TextView editSongListTv;
    View underlineView;
    RecyclerView songsList;
    SongsListAdapter adapter;
    /**
     * Progress dialog shared by both tasks: each onPreExecute assigns a new one, and each
     * onPostExecute dismisses whatever the field holds at that moment.
     */
    ProgressDialog pd;
    /**
     * Songs of the current playlist as JSON, first from the intent extra and later replaced by the
     * matching playlist in the server reply; the rows in `list` are built from it.
     */
    JSONArray playlistSongsArray = null;
    /**
     * Edit-mode toggle read here and by the adapter, where an even value means edit mode. Starting
     * at -1 keeps the first binds out of edit mode, since -1 % 2 is -1 in Java; the first tap on
     * the edit text makes it 0 (edit), the next 1 (normal), and so on.
     */
    int count=-1;
    /**
     * Compared with each server row's PlaylistId to pick which playlist's songs to show.
     */
    String playlistId="";
    /**
     * Fetch endpoint, assigned in onResume from userType before GetAllPlaylistsTask reads it on
     * its worker thread.
     */
    String urlStr="";
    /**
     * Delete endpoint, set once in onCreate from userType. If userType matches none of the four
     * values it stays empty, so new URL fails inside DeleteSongsTask, the reply is empty and the
     * result is only a log line.
     */
    String deleteUrlStr="";
    Button deleteBtn;
    /**
     * Song ids marked in edit mode, stored as Integers parsed from the rows' songId strings. The
     * adapter adds and removes entries, and a delete tap clears the list after copying the ids
     * out.
     */
    List<Integer> selectedSongsList = new ArrayList<>();
    FloatingActionButton addSongFloatingBtn;

    /**
     * Rows shown by the adapter, each map keyed songId, songName and artistName. Every adapter is
     * built on this same list object, so changes made here are what an unfiltered adapter shows.
     */
    ArrayList<HashMap<String,String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songs_list);

        // Copies the server fields SongId, SongName and SongArtistName into the lowercase keys the
        // adapter reads. A JSON error stops the loop and keeps the rows parsed before it.
        Intent intent = getIntent();
        if (intent!=null){
            try {
                playlistId = intent.getStringExtra("playlistId");
                playlistSongsArray = new JSONArray(intent.getStringExtra("playlistSongs"));
                for (int i=0; i<playlistSongsArray.length(); i++){
                    JSONObject songRow = playlistSongsArray.getJSONObject(i);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("songId", songRow.getString("SongId"));
                    map.put("songName", songRow.getString("SongName"));
                    map.put("artistName", songRow.getString("SongArtistName"));
                    list.add(map);
                }
            }catch (JSONException je){
                Log.e("In SongsListAct","JSON Decoding Excp Msg : "+je.getMessage());
            }
        }

        Log.e("In SongsListAct","PlaylistSongs Value : "+playlistSongsArray);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Songs");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editSongListTv = (TextView) findViewById(R.id.editSongListTv);
        underlineView = (View) findViewById(R.id.underlineView);

        songsList = (RecyclerView) findViewById(R.id.songsList);
        songsList.setLayoutManager(new LinearLayoutManager(this));

        deleteBtn = (Button) findViewById(R.id.deleteBtn);
        addSongFloatingBtn = (FloatingActionButton) findViewById(R.id.addSongFloatingBtn);

        // Each of the four userType values selects its own delete endpoint; the same four values
        // choose the fetch endpoint in onResume.
        if(Config.getSharedPreferences(this, "userType").equals("0")){
            deleteUrlStr = "https://www.music-backend.example/app/api_test2/dj/deleteclubownersongbyuseridandsongid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("1")){
            deleteUrlStr = "https://www.music-backend.example/app/api_test2/dj/deletesongbyuseridandsongid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("2")){
            deleteUrlStr = "https://www.music-backend.example/app/api_test2/artist/deletemanagersongbyuseridandsongid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("3")){
            deleteUrlStr = "https://www.music-backend.example/app/api_test2/artist/deletesongbyuseridandsongid.php";
        }

        editSongListTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count++;

                // A fresh adapter is set in both branches so every row rebinds and the check icons
                // appear or disappear to match the new mode.
                if(count%2==0){
                    deleteBtn.setVisibility(View.VISIBLE);
                    addSongFloatingBtn.setVisibility(View.GONE);
                    adapter = new SongsListAdapter(SongsListActivity.this, list, SongsListActivity.this);
                    songsList.setAdapter(adapter);
                }else{
                    deleteBtn.setVisibility(View.GONE);
                    addSongFloatingBtn.setVisibility(View.VISIBLE);
                    adapter = new SongsListAdapter(SongsListActivity.this, list, SongsListActivity.this);
                    songsList.setAdapter(adapter);
                }
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty selection only shows a prompt and sends nothing.
                if (selectedSongsList.size()>0) {
                    JSONArray songIdArray = new JSONArray();
                    if (Config.isConnectedToInternet(SongsListActivity.this)) {
                        for (int i=0; i<selectedSongsList.size(); i++){
                            songIdArray.put(selectedSongsList.get(i));
                        }

                          Log.e("In SongsListAct", "In OnClickBtn list value Before Delete: "+list);

                          // Keeps the rows whose id was not selected: with selection [5] and rows
                          // whose songId is 3, 5 and 7, rows 3 and 7 remain. The list is cleared
                          // and refilled rather than replaced, so an adapter holding the same
                          // object sees the change.
                          ArrayList<HashMap<String,String>> newList = new ArrayList<>();
                          for (int i=0; i<list.size(); i++){

                              if (!selectedSongsList.contains(Integer.parseInt(list.get(i).get("songId")))) {
                                  Log.e("In DeleteBtn", "In If");
                                  newList.add(list.get(i));
                              }
                          }

                          list.clear();
                          list.addAll(newList);
                          adapter.notifyDataSetChanged();

                          // Cleared only after the ids were copied into songIdArray, so the
                          // request still carries them.
                          selectedSongsList.clear();

                        Log.e("In SongsListAct","In OnClickBtn songId Array : "+songIdArray);
                        Log.e("In SongsListAct","In OnClickBtn list value After delete : "+list);


                        // Sends userId, playlistId, the ids as JSON array text such as [5], and
                        // the device_type value 0. The rows leave the screen before the server
                        // answers, and DeleteSongsTask does not put them back when the reply
                        // reports a failure.
                        new DeleteSongsTask().execute(Config.getSharedPreferences(SongsListActivity.this,"userId"),
                                playlistId,songIdArray.toString(),"0");

                    } else {
                        Config.showAlertForInternet(SongsListActivity.this);
                    }
                }else{
                    Config.showDialog(SongsListActivity.this, "Please select atleast one song");
                }
            }
        });

        addSongFloatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SongsListActivity.this, MainActivity.class);

                intent.putExtra("positionForDj", 8);
                startActivity(intent);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so the rows taken from the
        // intent extra are replaced by the server's copy once the reply arrives.
        if(Config.getSharedPreferences(this, "userType").equals("0")){
            urlStr = "https://www.music-backend.example/app/api_test2/dj/getallclubownerplaylistsbyuserid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("1")){
            urlStr = "https://www.music-backend.example/app/api_test2/dj/getallplaylistsbyuserid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("2")){
            urlStr = "https://www.music-backend.example/app/api_test2/artist/getallcompanyplaylistsbyuserid.php";
        }else if(Config.getSharedPreferences(this, "userType").equals("3")){
            urlStr = "https://www.music-backend.example/app/api_test2/artist/getallplaylistsbyuserid.php";
        }

        if (Config.isConnectedToInternet(this)){
            // Without a connection only an alert is shown, and the rows already in the list stay
            // on screen.
            new GetAllPlaylistsTask().execute(Config.getSharedPreferences(this,"userId"));
        }else{
            Config.showAlertForInternet(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);

        final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only collapses the search view; the filtering itself happens as the
                // text changes.
                if( ! searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                Log.e("In SongsListAct","In OnQuerySubmit : "+query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The adapter only exists once songs have been loaded
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                    songsList.setAdapter(adapter);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search item is handled by its action view; any other item, including the toolbar's
        // up arrow, acts as back.
        switch (item.getItemId()){
            case R.id.action_search:
                break;
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    class GetAllPlaylistsTask extends AsyncTask<String, Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SongsListActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result="";
            try {
                // Posts user_id as a form-encoded body and waits for the status code before
                // reading anything back.
                URL url = new URL(urlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id",strings[0]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetAllPlaylistsTask Query is : "+query);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode=urlConnection.getResponseCode();

                // Body lines are joined without newlines. Any status other than 200 yields an
                // empty string, which makes the JSON parse in onPostExecute fail and show the
                // error dialog; an exception keeps whatever text was read before it.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                }
                else {
                    result="";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : "+e.getMessage());
            }
            Log.e("Response", "Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);

                // A reply without a Playlist key leaves the list and the screen unchanged, with no
                // dialog.
                if(jsonObject.has("Playlist")){

                    // Emptied only once the reply has parsed, so a failed response keeps the rows.
                    list.clear();

                    JSONArray playlistArray = jsonObject.getJSONArray("Playlist");
                    if (playlistArray.length()>0){

                        // Every playlist whose id matches appends its songs, in the order the
                        // server sends them.
                        for (int i=0; i<playlistArray.length(); i++){
                            JSONObject playRow = playlistArray.getJSONObject(i);
                            if(playRow.getString("PlaylistId").equals(playlistId)){
                                playlistSongsArray = new JSONArray(playRow.getJSONArray("PlaylistSongs").toString());

                                for (int j=0; j<playlistSongsArray.length(); j++){
                                    JSONObject songRow = playlistSongsArray.getJSONObject(j);
                                    HashMap<String,String> map = new HashMap<>();
                                    map.put("songId", songRow.getString("SongId"));
                                    map.put("songName", songRow.getString("SongName"));
                                    map.put("artistName", songRow.getString("SongArtistName"));
                                    list.add(map);
                                }
                            }
                        }
                        }
                    // A new adapter drops any active search filter and shows the refreshed rows;
                    // an empty result hides the edit controls instead.
                    if (!list.isEmpty()){
                        adapter = new SongsListAdapter(SongsListActivity.this, list, SongsListActivity.this);
                        songsList.setAdapter(adapter);
                        editSongListTv.setVisibility(View.VISIBLE);
                    }else{
                        Config.showDialog(SongsListActivity.this, "Sorry, no songs are available in this playlist...");
                        editSongListTv.setVisibility(View.GONE);
                        underlineView.setVisibility(View.GONE);
                    }
                }
            }catch (Exception e){
                // Also reached for an empty or non-JSON body and for a playlist entry missing one
                // of the expected fields.
                Log.e("JSON Exception", "GetAllPlaylistsTask Message : "+e.getMessage());
                Config.showDialog(SongsListActivity.this, "Oops! Something went wrong!! Please try again...");
            }


        }
    }

    class DeleteSongsTask extends AsyncTask<String, Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SongsListActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result="";
            try {
                // Same POST flow as GetAllPlaylistsTask; the four parameters take the execute
                // arguments in order: user_id, playlist_id, song_id and device_type.
                URL url = new URL(deleteUrlStr);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id",strings[0])
                        .appendQueryParameter("playlist_id",strings[1])
                        .appendQueryParameter("song_id",strings[2])
                        .appendQueryParameter("device_type",strings[3]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "DeletePlaylistTask Query is : "+query);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode=urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line=br.readLine()) != null) {
                        result+=line;
                    }
                }
                else {
                    result="";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : "+e.getMessage());
            }
            Log.e("Response", "Value is : "+result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                // Code 1 shows the server message and rebinds the already trimmed list, or hides
                // the edit controls and delete button when nothing remains. Code 0 shows the
                // message only; other codes and parse failures are only logged.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("success");

                if(code==1){
                    Config.showDialog(SongsListActivity.this, jsonObject.getString("msg"));
                    if(!list.isEmpty()){
                        adapter = new SongsListAdapter(SongsListActivity.this, list, SongsListActivity.this);
                        songsList.setAdapter(adapter);
                    }else{
                        editSongListTv.setVisibility(View.GONE);
                        underlineView.setVisibility(View.GONE);
                        deleteBtn.setVisibility(View.GONE);
                        Config.showDialog(SongsListActivity.this, "Sorry, no songs are available in this playlist...");
                    }
                }else if(code==0){
                    Config.showDialog(SongsListActivity.this, jsonObject.getString("msg"));
                }
            }catch (Exception e){
                Log.e("JSON Exception", "DeletePlaylistTask Message : "+e.getMessage());
            }


        }
    }
}
