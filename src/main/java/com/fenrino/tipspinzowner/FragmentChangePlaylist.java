/*
 * Lets the user see and change the playlist in use at the club where they are online. When the
 * view is created, PlaylistTask posts the saved userId to getuserstatus.php. A reply with an empty
 * online_club_id hides the change form and shows msgTv. Otherwise the club name, the current
 * playlist and the user's playlists, as suggestions, are shown. Picking a suggestion sets
 * playlistId, and the change button posts it to changeplaylist.php through the same task, which
 * tells the two calls apart by argument count. The static idForName and names helpers are also
 * used by FragmentAddSong.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * While the DJ (artist) is online at a club (manager), shows the playlist in use there and lets
 * him pick another of his playlists for it.
 */
public class FragmentChangePlaylist extends Fragment {

    /**
     * Holds the club name, the current playlist and the picker. After a status load, this layout
     * or msgTv is visible, never both.
     */
    LinearLayout changeLayout;
    TextView msgTv, clubNameTv, currentPlaylistTv;
    AutoCompleteTextView playlistNameEt;
    Button changeBtn;
    ProgressDialog pd;
    JSONArray playlistArray = new JSONArray();
    /**
     * playlistId is set only by idForName when a suggestion is picked.
     */
    String userType = "", playlistId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_playlist, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Change Playlist");

        userType = Config.getSharedPreferences(getActivity(), "userType");
        changeLayout = (LinearLayout) rootView.findViewById(R.id.changeLayout);
        msgTv = (TextView) rootView.findViewById(R.id.msgTv);
        clubNameTv = (TextView) rootView.findViewById(R.id.clubNameTv);
        currentPlaylistTv = (TextView) rootView.findViewById(R.id.currentPlaylistTv);
        playlistNameEt = (AutoCompleteTextView) rootView.findViewById(R.id.playlistNameEt);
        changeBtn = (Button) rootView.findViewById(R.id.changeBtn);

        if (Config.isConnectedToInternet(getActivity())) {
            // Two arguments mark a status load: strings.length is 2, so only user_id is sent.
            new PlaylistTask().execute("getuserstatus.php", Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        playlistNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is resolved by the text now in the field, not by position, because the
                // filtered suggestion positions do not line up with playlistArray.
                playlistId = idForName(playlistArray, "PlaylistName", "PlaylistId", playlistNameEt.getText().toString(), playlistId);
            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.hideKeyboard(getActivity());
                // playlistId alone is not enough, because it stays set after the field is cleared
                // by hand.
                if (playlistId.equals("") || playlistNameEt.getText().toString().equals("")) {
                    Config.showDialog(getActivity(), "Must select playlist");
                } else if (Config.isConnectedToInternet(getActivity())) {
                    // Three arguments: endpoint, user id and playlist id; the third one makes
                    // isChange true.
                    new PlaylistTask().execute("changeplaylist.php", Config.getSharedPreferences(getActivity(), "userId"), playlistId);
                } else {
                    Config.showAlertForInternet(getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * The id of the last row whose name equals name, ignoring case, or current when none does.
     */
    public static String idForName(JSONArray rows, String nameKey, String idKey, String name, String current) {
        // Later matches overwrite earlier ones, so with rows named Chill and chill the second
        // row's id wins. A row missing either key throws, and the method returns whatever current
        // held at that point, which can be a match found earlier.
        try {
            for (int i = 0; i < rows.length(); i++) {
                if (rows.getJSONObject(i).getString(nameKey).equalsIgnoreCase(name)) {
                    current = rows.getJSONObject(i).getString(idKey);
                }
            }
        } catch (Exception e) {
            Log.e("In FrgmtChangePlaylist", "JSON Excp Msg : " + e.getMessage());
        }
        return current;
    }

    /**
     * Builds the suggestion strings in row order. Unlike idForName, it passes a JSON error up to
     * the caller, whose catch then skips setting the adapter.
     */
    static String[] names(JSONArray rows, String nameKey) throws Exception {
        String[] names = new String[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            names[i] = rows.getJSONObject(i).getString(nameKey);
        }
        return names;
    }

    /**
     * Loads the status (getuserstatus.php: user id) or changes the playlist in use
     * (changeplaylist.php: user id, playlist id).
     */
    class PlaylistTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute. Each execute uses a new task object, so
         * a status load and a change never share this flag.
         */
        boolean isChange;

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
            // For both calls, strings[0] is the endpoint file name and strings[1] is the user id.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[1]);
            isChange = strings.length > 2;
            if (isChange) {
                builder.appendQueryParameter("playlist_id", strings[2]);
            }
            // For example, userType 1 with changeplaylist.php posts to .../dj/changeplaylist.php.
            return FormPost.post("https://www.app-host.example/app/api_test2/" + FormPost.folder(userType) + "/" + strings[0], builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // For a change, msg is shown first, and the current playlist label and the field
                // are updated only when success is 1; the club name and suggestions stay as
                // loaded.
                if (isChange) {
                    Config.showDialog(getActivity(), jsonObject.getString("msg"));
                    if (jsonObject.getInt("success") == 1) {
                        currentPlaylistTv.setText("Playlist in use: " + jsonObject.getString("online_playlist_name"));
                        playlistNameEt.setText("");
                    }
                } else if (jsonObject.getString("online_club_id").equals("")) {
                    changeLayout.setVisibility(View.GONE);
                    msgTv.setVisibility(View.VISIBLE);
                } else {
                    // playlistArray is replaced here so that later picks resolve against the rows
                    // just loaded.
                    playlistArray = jsonObject.getJSONArray("Playlist");
                    playlistNameEt.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_state_list, R.id.stateNameTv,
                            names(playlistArray, "PlaylistName")));
                    clubNameTv.setText(jsonObject.getString("online_club_name"));
                    currentPlaylistTv.setText("Playlist in use: " + jsonObject.getString("online_playlist_name"));
                    msgTv.setVisibility(View.GONE);
                    changeLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "PlaylistTask Message : " + e.getMessage());
            }
        }
    }
}
