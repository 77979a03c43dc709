/*
 * A form with a single playlist name field. The save button trims the name and rejects it when
 * empty. Otherwise, with a network, it starts AddPlaylistTask with the saved userId, the name and
 * a device_type of "0". The task picks one of four add-playlist endpoints by userType and posts
 * through FormPost. It then shows the backend's msg and clears the field when success is 1.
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
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Makes a new playlist for the signed-in user; it then shows in My Playlist.
 */
public class FragmentAddPlaylist extends Fragment {

    EditText playlistNameEt;
    Button savePlaylistBtn;
    ProgressDialog pd;
    String userType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_playlist, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("New Playlist");

        // Kept in a field because doInBackground chooses the endpoint from it.
        userType = Config.getSharedPreferences(getActivity(), "userType");
        playlistNameEt = (EditText) rootView.findViewById(R.id.playlistNameEt);
        savePlaylistBtn = (Button) rootView.findViewById(R.id.savePlaylistBtn);

        savePlaylistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hideKeyboard(getActivity());
                String playlistName = playlistNameEt.getText().toString().trim();
                if (playlistName.equals("")) {
                    Config.showDialog(getActivity(), "Must enter playlist name");
                } else if (Config.isConnectedToInternet(getActivity())) {
                    // The third argument is sent as device_type; this screen sends the literal
                    // "0", as FragmentAddSong does.
                    new AddPlaylistTask().execute(Config.getSharedPreferences(getActivity(), "userId"), playlistName, "0");
                } else {
                    Config.showAlertForInternet(getActivity());
                }
            }
        });
        return rootView;
    }

    class AddPlaylistTask extends AsyncTask<String, Void, String> {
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
            // Each userType from 0 to 3 has its own endpoint, with 0 and 1 under dj and 2 and 3
            // under artist. Any other value leaves link empty: new URL then fails inside FormPost,
            // the reply is "", and onPostExecute only logs the parse error, with no dialog.
            String link = "";
            if (userType.equals("0")) {
                link = "https://www.music-backend.example/app/api_test2/dj/addclubownerplaylist.php";
            } else if (userType.equals("1")) {
                link = "https://www.music-backend.example/app/api_test2/dj/addplaylist.php";
            } else if (userType.equals("2")) {
                link = "https://www.music-backend.example/app/api_test2/artist/addmanagerplaylist.php";
            } else if (userType.equals("3")) {
                link = "https://www.music-backend.example/app/api_test2/artist/addplaylist.php";
            }
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("user_id", strings[0])
                    .appendQueryParameter("playlist_name", strings[1])
                    .appendQueryParameter("device_type", strings[2]);
            // Parameter names must match what the endpoint reads: user_id, playlist_name and
            // device_type, filled from strings 0 to 2.
            return FormPost.post(link, builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is closed before parsing so a reply that fails to parse does not leave it
            // showing.
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Only a success of 1 clears the name, so after a failure the user can fix the
                // name and save again without retyping it.
                if (jsonObject.getInt("success") == 1) {
                    playlistNameEt.setText("");
                }
                Config.showDialog(getActivity(), jsonObject.getString("msg"));
            } catch (Exception e) {
                Log.e("JSON Exception", "AddPlaylistTask Message : " + e.getMessage());
            }
        }
    }
}
