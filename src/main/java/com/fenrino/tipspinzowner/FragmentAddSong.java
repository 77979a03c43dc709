/*
 * A form that adds a song to one of the user's playlists. When the view is created,
 * GetPlaylistsTask posts the saved userId to the playlist list URL that FragmentMyPlaylist builds.
 * It keeps the reply's Playlist array and fills the auto-complete field with the playlist names.
 * Picking a suggestion stores the matching PlaylistId through FragmentChangePlaylist.idForName.
 * The add button checks the song name, the artist name and a chosen playlist. AddSongTask then
 * posts them with device_type "0" to one of four endpoints by userType and shows the backend's
 * msg.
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
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a song to one of the user's playlists, picked by name as EventDetailsActivity picks one.
 */
public class FragmentAddSong extends Fragment {

    EditText songNameEt, artistNameEt;
    AutoCompleteTextView playlistNameEt;
    Button addSongBtn;
    ProgressDialog pd;
    /**
     * Starts empty, so a pick made before the list loads matches nothing; GetPlaylistsTask
     * replaces it once the reply parses.
     */
    JSONArray playlistArray = new JSONArray();
    /**
     * playlistId holds the id of the last suggestion picked and stays set while the field is
     * edited by hand.
     */
    String userType = "", playlistId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_song, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("New Song");

        userType = Config.getSharedPreferences(getActivity(), "userType");
        songNameEt = (EditText) rootView.findViewById(R.id.songNameEt);
        artistNameEt = (EditText) rootView.findViewById(R.id.artistNameEt);
        playlistNameEt = (AutoCompleteTextView) rootView.findViewById(R.id.playlistNameEt);
        addSongBtn = (Button) rootView.findViewById(R.id.addSongBtn);

        // The playlists load once per view creation, not in onResume, and no progress dialog is
        // shown while they load.
        if (Config.isConnectedToInternet(getActivity())) {
            new GetPlaylistsTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        playlistNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is resolved by the name now in the field, as the suggestions are
                // filtered.
                playlistId = FragmentChangePlaylist.idForName(playlistArray, "PlaylistName", "PlaylistId",
                        playlistNameEt.getText().toString(), playlistId);
            }
        });

        addSongBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hideKeyboard(getActivity());
                String songName = songNameEt.getText().toString().trim();
                String artistName = artistNameEt.getText().toString().trim();
                String message = "";
                if (songName.equals("")) {
                    message = "Must enter song name";
                } else if (artistName.equals("")) {
                    message = "Must enter artist name";
                } else if (playlistId.equals("") || playlistNameEt.getText().toString().equals("")) {
                    message = "Must select playlist";
                }
                if (!message.equals("")) {
                    Config.showDialog(getActivity(), message);
                } else if (Config.isConnectedToInternet(getActivity())) {
                    // Five arguments, in the order doInBackground reads them: user id, playlist
                    // id, song name, artist name and device type.
                    new AddSongTask().execute(Config.getSharedPreferences(getActivity(), "userId"), playlistId, songName, artistName, "0");
                } else {
                    Config.showAlertForInternet(getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * Runs without a progress dialog, so the form stays usable while the suggestions load.
     */
    class GetPlaylistsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            return FormPost.post(FragmentMyPlaylist.playlistsUrl(userType),
                    new Uri.Builder().appendQueryParameter("user_id", strings[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A failed post returns "", which throws here; playlistArray then stays empty and
                // the field gets no suggestions.
                playlistArray = new JSONObject(s).getJSONArray("Playlist");
                // If any row lacks PlaylistName, names throws before setAdapter runs, so the field
                // shows no suggestions even though playlistArray was already replaced.
                playlistNameEt.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_state_list, R.id.stateNameTv,
                        FragmentChangePlaylist.names(playlistArray, "PlaylistName")));
            } catch (Exception e) {
                Log.e("JSON Exception", "GetPlaylistsTask Message : " + e.getMessage());
            }
        }
    }

    class AddSongTask extends AsyncTask<String, Void, String> {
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
            // Each userType from 0 to 3 maps to its own add-song endpoint. Any other value leaves
            // link empty, the post returns "", and only a log line results.
            String link = "";
            if (userType.equals("0")) {
                link = "https://www.music-backend.example/app/api_test2/dj/addclubownersong.php";
            } else if (userType.equals("1")) {
                link = "https://www.music-backend.example/app/api_test2/dj/addsong.php";
            } else if (userType.equals("2")) {
                link = "https://www.music-backend.example/app/api_test2/artist/addmanagersong.php";
            } else if (userType.equals("3")) {
                link = "https://www.music-backend.example/app/api_test2/artist/addsong.php";
            }
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("user_id", strings[0])
                    .appendQueryParameter("playlist_id", strings[1])
                    .appendQueryParameter("song_name", strings[2])
                    .appendQueryParameter("artist_name", strings[3])
                    .appendQueryParameter("device_type", strings[4]);
            return FormPost.post(link, builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is closed first so that a reply that fails to parse cannot leave it
            // showing.
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Only the song and artist are cleared on success; the chosen playlist and
                // playlistId stay, so more songs can go into the same playlist.
                if (jsonObject.getInt("success") == 1) {
                    songNameEt.setText("");
                    artistNameEt.setText("");
                }
                Config.showDialog(getActivity(), jsonObject.getString("msg"));
            } catch (Exception e) {
                Log.e("JSON Exception", "AddSongTask Message : " + e.getMessage());
            }
        }
    }
}
