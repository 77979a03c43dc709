/*
 * Lets a club owner or manager pick which playlist is assigned to a club (or manager) and save
 * that choice to a backend. onCreate reads clubId and clubName from the intent and userType from
 * shared preferences. It then starts GetSelectedPlaylistTask, whose onPostExecute stores the
 * playlist rows in playlistArray, fills the autocomplete and prefills the saved name. The Set
 * button resolves the name in the field to an id from playlistArray and runs SetPlaylistTask,
 * which posts it. Both tasks share the pd field and branch on userType: "0" uses the dj endpoints
 * with club_id, and "2" uses the artist endpoints with manager_id.
 */
package com.fenrino.tipspinzowner.clubowner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.fenrino.tipspinzowner.Config;
import com.fenrino.tipspinzowner.FragmentChangePlaylist;
import com.fenrino.tipspinzowner.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPlaylistActivity extends AppCompatActivity
{
    Toolbar toolbar;
    TextView clubNameTv;
    AutoCompleteTextView playlistNameEt;
    Button setBtn;

    /**
     * Filled from intent extras in onCreate; getStringExtra returns null for a missing extra, so
     * these can become null rather than "".
     */
    String clubId = "", clubName = "";
    /**
     * Built in GetSelectedPlaylistTask.onPostExecute, index for index with playlistArray, as the
     * autocomplete's suggestions.
     */
    String[] playlistNames;
    /**
     * The id comes from the server's saved choice, then from an item click, and the Set button
     * finally overwrites it with the id resolved from the field.
     */
    String selectedPlaylistId = "", selectedPlaylistName = "";

    /**
     * One dialog field shared by both tasks: each onPreExecute replaces it and the same task's
     * onPostExecute dismisses it.
     */
    ProgressDialog pd;
    /**
     * Null until a response with a "Playlist" key arrives. While it is null, the item-click loop
     * throws and its catch only logs the error.
     */
    JSONArray playlistArray = null;
    /**
     * Reset to true on every Set click and cleared when validation fails.
     */
    Boolean isValid;

    /**
     * Read once in onCreate, before either task starts, because both doInBackground methods choose
     * their URL and parameter name from it.
     */
    String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_playlist);

        Intent intent = getIntent();
        if(intent != null)
        {
            clubId = intent.getStringExtra("clubId");
            clubName = intent.getStringExtra("clubName");
        }

        Log.e("In SetPlaylistAct", "ClubId n Name : " + clubId + ", " + clubName);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Set Playlist");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        clubNameTv      = (TextView)    findViewById(R.id.clubNameTv);
        playlistNameEt  = (AutoCompleteTextView) findViewById(R.id.playlistNameEt);
        setBtn          = (Button)      findViewById(R.id.setBtn);

        clubNameTv.setText(clubName);

        userType = Config.getSharedPreferences(SetPlaylistActivity.this, "userType");

        if(Config.isConnectedToInternet(SetPlaylistActivity.this))
        {
            // Passes userId and clubId as strings[0] and strings[1] of GetSelectedPlaylistTask.
            new GetSelectedPlaylistTask().execute(Config.getSharedPreferences(SetPlaylistActivity.this, "userId"), clubId);
        }
        else
        {
            Config.showAlertForInternet(SetPlaylistActivity.this);
        }

        playlistNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    // The loop has no break, so the last row whose name matches case-insensitively
                    // wins. With no match, the previous id stays.
                    for(int i=0; i<playlistArray.length(); i++)
                    {
                        JSONObject playRow = playlistArray.getJSONObject(i);

                        if(playRow.getString("PlaylistName").equalsIgnoreCase(playlistNameEt.getText().toString()))
                        {
                            selectedPlaylistId = playRow.getString("PlaylistId");
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e("In SetPlaylistAct", "Playlist Array JSON Decoding Excp : " + e.getMessage());
                }
            }
        });

        setBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Config.hideKeyboard(SetPlaylistActivity.this);

                isValid = true;

                // The name in the field decides the playlist, whether picked, typed or loaded. A
                // name that matches no playlist leaves no id, so nothing is sent.
                selectedPlaylistId = FragmentChangePlaylist.idForName(playlistArray, "PlaylistName", "PlaylistId", playlistNameEt.getText().toString(), "");

                if(selectedPlaylistId.equals("") || playlistNameEt.getText().toString().equalsIgnoreCase(""))
                {
                    isValid = false;

                    Config.showDialog(SetPlaylistActivity.this, "Must select playlist");
                }

                if(isValid)
                {
                    if(Config.isConnectedToInternet(SetPlaylistActivity.this))
                    {
                        // Argument order matters: strings[0] is userId, strings[1] is clubId (sent
                        // as club_id or manager_id), strings[2] is the playlist id.
                        new SetPlaylistTask().execute(Config.getSharedPreferences(SetPlaylistActivity.this, "userId"), clubId , selectedPlaylistId);
                    }
                    else
                    {
                        Config.showAlertForInternet(SetPlaylistActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Every menu item, including the toolbar's up arrow, simply goes back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        onBackPressed();
        return true;
    }

    /**
     * Posts the chosen playlist id for this club or manager and reports the server's answer in a
     * dialog.
     */
    class SetPlaylistTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pd = new ProgressDialog(SetPlaylistActivity.this);
            pd.setMessage("Loading...");
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = "";
            String inputLine;

            try {
                String link = "";

                if(userType.equals("0"))
                {
                    link = "https://www.app-backend.example/app/api_test2/dj/setclubownerplaylistsbyuseridandclubid.php";
                }
                else if(userType.equals("2"))
                {
                    link = "https://www.app-backend.example/app/api_test2/artist/setcompanyplaylistsbyuseridandmanagerid.php";
                }

                // An empty link (userType neither "0" nor "2") makes this throw, so result stays
                // "" and onPostExecute reports the failure.
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                // setDoOutput has to be set before connect(); the form body is written afterwards
                // through getOutputStream.
                conn.setDoOutput(true);

                conn.connect();

                // The parameters travel as a URL-encoded form body, not in the URL. For example,
                // user 5, club 9 and playlist 3 give "user_id=5&playlist_id=3&club_id=9".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("playlist_id", strings[2]);

                if(userType.equals("0"))
                {
                    builder.appendQueryParameter("club_id", strings[1]);
                }
                else if(userType.equals("2"))
                {
                    builder.appendQueryParameter("manager_id", strings[1]);
                }

                String query = builder.build().getEncodedQuery();

                Log.e("Query", "SetPlaylistTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Blocks until the server answers, after the body has been flushed and closed.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    // That is harmless for the JSON parsed later.
                    while ((inputLine = br.readLine()) != null)
                    {
                        result = result + inputLine;
                    }
                }
                else
                {
                    // A non-200 reply gives "", which makes the JSON parse in onPostExecute throw
                    // and report the failure.
                    result = "";
                }
            }
            catch (Exception e)
            {
                // On any exception, result keeps whatever was read so far, usually "", and
                // onPostExecute then reports the failure.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);

            // Dismissed before parsing, so the dialog closes even when the reply is unusable.
            pd.dismiss();

            try
            {
                JSONObject jsonObject = new JSONObject(s);

                int code = jsonObject.getInt("success");

                // Only 0 counts as failure and shows the server's msg; any other value, e.g. 1 or
                // 2, is reported as success. A missing "success" key throws and is reported as a
                // failure.
                if(code == 0)
                {
                    Config.showDialog(SetPlaylistActivity.this, jsonObject.getString("msg"));
                }
                else
                {
                    Config.showDialog(SetPlaylistActivity.this, "Playlist set successfully...");
                }
            }
            catch (Exception e)
            {
                Log.e("JSON Exception", "SetPlaylistTask Message : " + e.getMessage());
                Config.showDialog(SetPlaylistActivity.this, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Loads the playlists available to this club or manager together with the currently saved one,
     * and fills the autocomplete with their names.
     */
    class GetSelectedPlaylistTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            pd = new ProgressDialog(SetPlaylistActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String result = "";
            String inputLine;

            try {
                String link = "";

                if(userType.equals("0"))
                {
                    link = "https://www.app-backend.example/app/api_test2/dj/getclubownerselectedplaylistsbyuseridandclubid.php";
                }
                else if(userType.equals("2"))
                {
                    link = "https://www.app-backend.example/app/api_test2/artist/getcompanyselectedplaylistsbyuseridandmanagerid.php";
                }

                // As in SetPlaylistTask, an empty link for any other userType throws here. The
                // response stays "" and the failure is only logged.
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                conn.connect();

                // Sends only user_id plus club_id or manager_id; no playlist is involved in this
                // request.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);

                if(userType.equals("0"))
                {
                    builder.appendQueryParameter("club_id", strings[1]);
                }
                else if(userType.equals("2"))
                {
                    builder.appendQueryParameter("manager_id", strings[1]);
                }

                String query = builder.build().getEncodedQuery();

                Log.e("Query", "GetSelectedPlaylistTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    while ((inputLine = br.readLine()) != null)
                    {
                        result = result + inputLine;
                    }
                }
                else
                {
                    result = "";
                }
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

            try
            {
                // An empty or non-JSON response throws here, and the catch at the end logs it
                // without telling the user.
                JSONObject jsonObject = new JSONObject(s);

                if(jsonObject.has("Playlist"))
                {
                    playlistArray = jsonObject.getJSONArray("Playlist");
                }

                // Only selected_playlist_id is checked. If it is present but
                // selected_playlist_name is missing, getString throws and the adapter is never
                // set.
                if(jsonObject.has("selected_playlist_id"))
                {
                    selectedPlaylistId      = jsonObject.getString("selected_playlist_id");
                    selectedPlaylistName    = jsonObject.getString("selected_playlist_name");
                }

                // An empty list leaves the autocomplete without suggestions, and every Set click
                // then fails validation.
                if(playlistArray.length() > 0)
                {
                    playlistNames = new String[playlistArray.length()];

                    for(int i=0; i<playlistArray.length(); i++)
                    {
                        JSONObject playRow = playlistArray.getJSONObject(i);

                        playlistNames[i] = playRow.getString("PlaylistName");
                    }

                    if(playlistNames.length > 0)
                    {
                        // Each suggestion row uses row_state_list, with the name shown in its
                        // stateNameTv view.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SetPlaylistActivity.this, R.layout.row_state_list, R.id.stateNameTv, playlistNames);
                        playlistNameEt.setAdapter(adapter);

                        // Prefills the saved name, which Set resolves to its id like any other
                        // name in the field.
                        if(!selectedPlaylistName.equalsIgnoreCase(""))
                        {
                            playlistNameEt.setText(selectedPlaylistName);
                            playlistNameEt.clearFocus();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Unlike SetPlaylistTask, a failure here shows no dialog; the screen just stays
                // without suggestions.
                Log.e("JSON Exception", "GetSelectedPlaylistTask Message : " + e.getMessage());
            }
        }
    }
}
