/*
 * Shows one event's details and lets the current user switch their online status for that event,
 * with or without a playlist. onCreate takes the event from the launching intent and, when
 * connected, starts GetEventDetailsTask, which posts the user and event ids and uses the reply to
 * fill the text views, the playlist suggestions and the status controls. Picking a suggestion maps
 * its name back to playlistId through playlistArray. The status button and the
 * online-without-playlist text both start ChangeEventStatusTask, whose reply redraws the screen
 * the same way using the playlistArray kept from the details load. Both tasks write the same
 * status fields and the shared pd dialog.
 */
package com.fenrino.tipspinzowner;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one event, reached with a serialized "eventMap" extra whose eventId, eventDate,
 * eventName and eventDesc entries are read here.
 */
public class EventDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Replaced in onCreate by the map passed in the intent; the empty default is only what the
     * field holds before that.
     */
    HashMap<String, String> eventMap = new HashMap<>();
    /**
     * Server flags are kept as strings ("1"/"0") so they can be compared with equals. An empty
     * playlistId means no playlist has been picked, which stops the status button from going
     * online.
     */
    String userType = "", eventId = "", playlistId = "", isOnline = "", isOnlineAtEvent = "", onlineEventId = "", onlinePlaylistId = "", onlinePlaylistName = "";

    /**
     * One dialog field shared by both tasks: each onPreExecute makes a new dialog here, and each
     * onPostExecute dismisses whatever dialog the field holds at that moment.
     */
    ProgressDialog pd;

    LinearLayout statusLayout;
    TextView dateTv, nameTv, descriptionTv, onlineWithoutPlaylistTv;
    AutoCompleteTextView playlistNameEt;
    Button statusBtn;

    /**
     * Reset to true on every status button click, then cleared only by the missing-playlist check.
     */
    Boolean isValid;

    /**
     * Set only by GetEventDetailsTask. The item listener reads it, so it expects a successful
     * details load first; without one, ChangeEventStatusTask leaves the playlist names alone.
     */
    JSONArray playlistArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        Intent intent = getIntent();
        if (intent != null) {
            // The caller's map replaces the empty default, and eventId is taken from its "eventId"
            // key for every request this screen sends.
            eventMap = (HashMap<String, String>) intent.getSerializableExtra("eventMap");
            eventId = eventMap.get("eventId");
        }
        Log.e("In EventDetailsAct", "EventMap n EventId : " + eventMap + " n " + eventId);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Event Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusLayout = (LinearLayout) findViewById(R.id.statusLayout);

        dateTv = (TextView) findViewById(R.id.dateTv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        descriptionTv = (TextView) findViewById(R.id.descriptionTv);
        onlineWithoutPlaylistTv = (TextView) findViewById(R.id.onlineWithoutPlaylistTv);

        playlistNameEt = (AutoCompleteTextView) findViewById(R.id.playlistNameEt);

        statusBtn = (Button) findViewById(R.id.statusBtn);

        userType = Config.getSharedPreferences(EventDetailsActivity.this, "userType");

        // The details load starts only when a connection is reported. Otherwise the alert is shown
        // and no status, playlist list or labels are loaded.
        if (Config.isConnectedToInternet(EventDetailsActivity.this)) {
            new GetEventDetailsTask().execute(Config.getSharedPreferences(EventDetailsActivity.this, "userId"), eventId);
        } else {
            Config.showAlertForInternet(EventDetailsActivity.this);
        }

        // Maps the chosen suggestion back to its id by comparing names without regard to case. The
        // loop does not stop at the first match, so with duplicate names such as "Rock" and "rock"
        // the id of the later row wins. Typing a name without picking a suggestion leaves
        // playlistId as it was.
        playlistNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    for (int i = 0; i < playlistArray.length(); i++) {
                        JSONObject playRow = playlistArray.getJSONObject(i);
                        if (playRow.getString("PlaylistName").equalsIgnoreCase(playlistNameEt.getText().toString())) {
                            playlistId = playRow.getString("PlaylistId");
                        }
                    }
                } catch (JSONException je) {
                    Log.e("In FrgmtMyProfile", "In Playlist OnClick JSON Excp Msg : " + je.getMessage());
                }
            }
        });

        // The request is chosen from the button's current label, which the tasks set. "Go Online"
        // contains "online" and sends is_online 1, while "Go Offline" contains "offline" but not
        // "online" and sends 0. With any other label, isOnline keeps its previous value.
        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.hideKeyboard(EventDetailsActivity.this);
                isValid = true;
                if (statusBtn.getText().toString().toLowerCase().contains("online")) {
                    isOnline = "1";
                    // Going online through the button needs a playlist id. In the "Go Offline"
                    // state, the loader has already copied the server's online playlist id into
                    // playlistId.
                    if (playlistId.equalsIgnoreCase("")) {
                        isValid = false;
                        Config.showDialog(EventDetailsActivity.this, "Must select atleast one playlist or go online without playlist");
                    }
                } else if (statusBtn.getText().toString().toLowerCase().contains("offline")) {
                    isOnline = "0";
                }
                Log.e("In EventDetailsAct", "Status Btn Params userId, eventId, playlistId n isOnline : " + Config.getSharedPreferences(EventDetailsActivity.this, "userId") + ", " + eventId + ", " + playlistId + " n " + isOnline);
                if (isValid) {
                    if (Config.isConnectedToInternet(EventDetailsActivity.this)) {
                        // Parameters must stay in the order the task reads them: user id, event
                        // id, playlist id, online flag.
                        new ChangeEventStatusTask().execute(Config.getSharedPreferences(EventDetailsActivity.this, "userId"), eventId, playlistId, isOnline);
                    } else {
                        Config.showAlertForInternet(EventDetailsActivity.this);
                    }
                }
            }
        });

        onlineWithoutPlaylistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets isOnline only for the log below; the request itself passes literal values.
                isOnline = "1";
                Log.e("In EventDetailsAct", "Online Without Play Params userId, eventId, playlistId n isOnline : " + Config.getSharedPreferences(EventDetailsActivity.this, "userId") + ", " + eventId + ", " + playlistId + " n " + isOnline);
                if (Config.isConnectedToInternet(EventDetailsActivity.this)) {
                    // Sends "0" as the playlist id and "1" as the online flag directly, so it
                    // skips the playlist check and leaves the playlistId field unchanged.
                    new ChangeEventStatusTask().execute(Config.getSharedPreferences(EventDetailsActivity.this, "userId"), eventId, "0", "1");
                } else {
                    Config.showAlertForInternet(EventDetailsActivity.this);
                }
            }
        });

    }

    /**
     * Posts a status change and then redraws from the reply, much as GetEventDetailsTask does. It
     * reads no "Playlist" array, so the suggestions are rebuilt only from the playlistArray stored
     * by an earlier successful details load. Any failure to parse the reply shows a generic error
     * dialog.
     */
    class ChangeEventStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Made non-cancelable so the screen cannot be used until onPostExecute dismisses it.
            pd = new ProgressDialog(EventDetailsActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String link = "";
            try {
                // The endpoint depends on userType: "1" and "3" each have their own path. For any
                // other value the link stays empty, new URL throws, and the task returns an empty
                // string.
                if (userType.equals("1")) {
                    link = "https://www.app-host.example/app/api_test2/dj/changeeventstatus.php";
                } else if (userType.equals("3")) {
                    link = "https://www.app-host.example/app/api_test2/artist/changeeventstatus.php";
                }
                URL url = new URL(link);
                Log.e("URL", "ChangeEventStatusTask URL : " + url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // getEncodedQuery gives a percent-encoded form body such as
                // user_id=5&event_id=12&playlist_id=0&is_online=1, which is written as the POST
                // body below.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[0]).appendQueryParameter("event_id", strings[1]).appendQueryParameter("playlist_id", strings[2]).appendQueryParameter("is_online", strings[3]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "ChangeEventStatusTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Only HTTP 200 bodies are kept. readLine drops line breaks, so a multi-line reply
                // is joined into one string, which is fine for JSON. An exception leaves result as
                // it was when the exception occurred.
                if (conn.getResponseCode() == conn.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result = result + line;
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

            try {
                // An empty reply, from a non-200 status or a failed request, makes this
                // constructor throw, which leads to the generic dialog. A success value other than
                // 1 or 0 shows nothing.
                JSONObject jsonObject = new JSONObject(s);

                int code = jsonObject.getInt("success");
                if (code == 1) {
                    String[] playlistNames = null;
                    int selectedPlaylistPos = -1;

                    // getInt followed by valueOf turns the numeric flag into "1" or "0" for the
                    // icon choice below. Any other number leaves the date icon as it was.
                    isOnlineAtEvent = String.valueOf(jsonObject.getInt("isOnlineAtEvent"));
                    onlineEventId = jsonObject.getString("online_event_id");

                    onlinePlaylistId = jsonObject.getString("online_event_playlist_id");
                    onlinePlaylistName = jsonObject.getString("online_event_playlist_name");

                    dateTv.setText(eventMap.get("eventDate"));
                    nameTv.setText(eventMap.get("eventName"));
                    descriptionTv.setText(eventMap.get("eventDesc"));

                    // A null check is needed because only GetEventDetailsTask assigns
                    // playlistArray. Without that load, the adapter is left alone and
                    // selectedPlaylistPos stays -1.
                    if (playlistArray != null && playlistArray.length() > 0) {
                        playlistNames = new String[playlistArray.length()];
                        for (int i = 0; i < playlistArray.length(); i++) {
                            JSONObject playRow = playlistArray.getJSONObject(i);
                            playlistNames[i] = playRow.getString("PlaylistName");
                            // Records the index of the playlist the user is currently online with.
                            // If more than one row matches, the last one wins.
                            if (playRow.getString("PlaylistId").equals(onlinePlaylistId)) {
                                selectedPlaylistPos = i;
                            }
                        }
                        if (playlistNames.length > 0) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EventDetailsActivity.this, R.layout.row_state_list, R.id.stateNameTv, playlistNames);
                            playlistNameEt.setAdapter(adapter);
                        }
                    }

                    if (isOnlineAtEvent.equals("1")) {
                        dateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dj_online, 0, 0, 0);
                    } else if (isOnlineAtEvent.equals("0")) {
                        dateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dj_offline, 0, 0, 0);
                    }

                    // Three states. An empty online_event_id means the user is online nowhere, so
                    // they may pick a playlist and go online. A match with this eventId means they
                    // are online here, so the field is locked on the current playlist and the
                    // button offers going offline. Any other id means they are online at another
                    // event, so the controls are hidden.
                    if (onlineEventId.equals("")) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusBtn.setText("Go Online");
                        // Focus is turned back on because a previous "Go Offline" state turned it
                        // off. Enabling the field alone would not make it editable by focus.
                        playlistNameEt.setFocusable(true);
                        playlistNameEt.setEnabled(true);

                    } else if (onlineEventId.equals(eventId)) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusBtn.setText("Go Offline");
                        if (selectedPlaylistPos != -1) {
                            playlistNameEt.setText(playlistNames[selectedPlaylistPos]);
                            // Here playlistId is replaced by the server's id only when that id was
                            // found in the stored list. Otherwise the previously picked id stays.
                            playlistId = onlinePlaylistId;
                        }
                        playlistNameEt.setFocusable(false);
                        playlistNameEt.setEnabled(false);

                    } else {
                        statusLayout.setVisibility(View.GONE);
                    }
                } else if (code == 0) {
                    // On success 0 the server's own message is shown.
                    String msg = jsonObject.getString("msg");
                    Config.showDialog(EventDetailsActivity.this, msg);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "ChangeEventStatusTask Message : " + e.getMessage());
                Config.showDialog(EventDetailsActivity.this, "Oops! Something went wrong!! Please try again...");
            }

        }
    }

    /**
     * Loads the user's status for this event and their playlists, with parameters user id then
     * event id. It is the only place playlistArray is set.
     */
    class GetEventDetailsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(EventDetailsActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String link = "";
            try {
                if (userType.equals("1")) {
                    link = "https://www.app-host.example/app/api_test2/dj/getuserstatusforevent.php";
                } else if (userType.equals("3")) {
                    link = "https://www.app-host.example/app/api_test2/artist/getuserstatusforevent.php";
                }
                URL url = new URL(link);
                Log.e("URL", "GetEventDetailsTask URL : " + url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[0]).appendQueryParameter("event_id", strings[1]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "GetEventDetailsTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == conn.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result = result + line;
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
            // Hides any keyboard left open.
            Config.hideKeyboard(EventDetailsActivity.this);
            try {
                JSONObject jsonObject = new JSONObject(s);

                int code = jsonObject.getInt("success");
                if (code == 1) {
                    String[] playlistNames = null;
                    int selectedPlaylistPos = -1;

                    isOnlineAtEvent = String.valueOf(jsonObject.getInt("isOnlineAtEvent"));
                    onlineEventId = jsonObject.getString("online_event_id");

                    onlinePlaylistId = jsonObject.getString("online_event_playlist_id");
                    onlinePlaylistName = jsonObject.getString("online_event_playlist_name");

                    // Stored for later suggestion clicks and for ChangeEventStatusTask's redraw.
                    // If the reply has no "Playlist" key, this throws, and nothing below runs.
                    playlistArray = jsonObject.getJSONArray("Playlist");
                    dateTv.setText(eventMap.get("eventDate"));
                    nameTv.setText(eventMap.get("eventName"));
                    descriptionTv.setText(eventMap.get("eventDesc"));

                    // With an empty array no adapter is set, so the field offers no suggestions
                    // and playlistNames stays null. The locked-state branch only indexes it when
                    // selectedPlaylistPos was found.
                    if (playlistArray.length() > 0) {
                        playlistNames = new String[playlistArray.length()];
                        for (int i = 0; i < playlistArray.length(); i++) {
                            JSONObject playRow = playlistArray.getJSONObject(i);
                            playlistNames[i] = playRow.getString("PlaylistName");
                            if (playRow.getString("PlaylistId").equals(onlinePlaylistId)) {
                                selectedPlaylistPos = i;
                            }
                        }
                        if (playlistNames.length > 0) {
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EventDetailsActivity.this, R.layout.row_state_list, R.id.stateNameTv, playlistNames);
                            playlistNameEt.setAdapter(adapter);
                        }
                    }

                    if (isOnlineAtEvent.equals("1")) {
                        dateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dj_online, 0, 0, 0);
                    } else if (isOnlineAtEvent.equals("0")) {
                        dateTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dj_offline, 0, 0, 0);
                    }

                    if (onlineEventId.equals("")) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusBtn.setText("Go Online");
                        // Only enabled, because on this first load no earlier state has turned
                        // focus off.
                        playlistNameEt.setEnabled(true);

                    } else if (onlineEventId.equals(eventId)) {
                        statusLayout.setVisibility(View.VISIBLE);
                        statusBtn.setText("Go Offline");
                        if (selectedPlaylistPos != -1) {
                            playlistNameEt.setText(playlistNames[selectedPlaylistPos]);
                        }
                        playlistNameEt.setFocusable(false);
                        playlistNameEt.setEnabled(false);
                        // Set even when the playlist is missing from the list, so a later "Go
                        // Offline" click still sends the server's playlist id.
                        playlistId = onlinePlaylistId;

                    } else {
                        statusLayout.setVisibility(View.GONE);
                    }

                } else if (code == 0) {
                    String msg = jsonObject.getString("msg");
                    Config.showDialog(EventDetailsActivity.this, msg);
                }
            } catch (Exception e) {
                // Failures here are only logged, so a bad reply leaves the screen with its layout
                // defaults and no dialog.
                Log.e("JSON Exception", "GetEventDetailsTask Message : " + e.getMessage());
            }
        }
    }

    /**
     * Every menu item, the home/up arrow included, is treated as back after hiding the keyboard,
     * and the click is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Config.hideKeyboard(EventDetailsActivity.this);
        onBackPressed();
        return true;
    }
}
