/*
 * Shows the signed-in user's name and round profile picture, then asks the server for the user's
 * status. The reply lists the approved clubs (or managers) and the user's playlists, and says
 * whether the user is online, has a request pending, or is offline. Both the first load and each
 * button press go through UserStatusTask. Its reply refills the two auto-complete fields, sets the
 * button to "Go Online" or "Go Offline" and saves isOnline. Picking a suggestion turns the chosen
 * name back into an id, and the button posts those ids with is_online taken from its own label.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DJ's (artist's) first screen: name and picture, and the status at the clubs (managers)
 * that approved him. "Go Online" asks to go online at a club with a playlist, which the owner
 * accepts; "Go Offline" ends it. The checks follow EventDetailsActivity's.
 */
public class FragmentMyProfile extends Fragment {

    ImageView profileIv;
    TextView nameTv, statusTv, changePasswordTv;
    AutoCompleteTextView clubNameEt, playlistNameEt;
    Button statusBtn;
    ProgressDialog pd;

    /**
     * The arrays from the last reply. The pick listeners look ids up in them, so they stay empty
     * until the first reply arrives.
     */
    JSONArray playlistArray = new JSONArray(), clubArray = new JSONArray();
    /**
     * clubId and playlistId start empty, and the online check refuses to send while either is
     * empty. clubWord is the word used in the hint and in the dialogs.
     */
    String userType = "", clubId = "", playlistId = "", isOnline = "", clubWord = "club";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_profile, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Profile");

        userType = Config.getSharedPreferences(getActivity(), "userType");
        // Type "3" picks from managers rather than clubs, so the hint and the dialogs say manager.
        if (userType.equals("3")) {
            clubWord = "manager";
        }
        profileIv = (ImageView) rootView.findViewById(R.id.profileIv);
        nameTv = (TextView) rootView.findViewById(R.id.nameTv);
        statusTv = (TextView) rootView.findViewById(R.id.statusTv);
        changePasswordTv = (TextView) rootView.findViewById(R.id.changePasswordTv);
        clubNameEt = (AutoCompleteTextView) rootView.findViewById(R.id.clubNameEt);
        playlistNameEt = (AutoCompleteTextView) rootView.findViewById(R.id.playlistNameEt);
        statusBtn = (Button) rootView.findViewById(R.id.statusBtn);

        clubNameEt.setHint("Select " + clubWord);
        nameTv.setText(Config.getSharedPreferences(getActivity(), "fullName"));
        String profileImage = Config.getSharedPreferences(getActivity(), "profileImage");
        // Only a null value skips the load. The stored path is joined to a fixed base, and
        // GlideCircleTransform cuts the image to a circle.
        if (profileImage != null) {
            Glide.with(this).load("https://www.app-host.example/app/" + profileImage)
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(profileIv);
        }

        if (Config.isConnectedToInternet(getActivity())) {
            // With only two arguments, UserStatusTask treats this as a load and posts just the
            // user id.
            new UserStatusTask().execute("getuserstatus.php", Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }

        // Picks are resolved by the name now in the field, as the suggestions are filtered.
        clubNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is not used, because it indexes the filtered suggestions rather
                // than clubArray. The lookup goes by the text the pick has put in the field.
                clubId = FragmentChangePlaylist.idForName(clubArray, "ClubName", "ClubId", clubNameEt.getText().toString(), clubId);
            }
        });
        playlistNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup for playlists, matching PlaylistName and returning PlaylistId from
                // playlistArray.
                playlistId = FragmentChangePlaylist.idForName(playlistArray, "PlaylistName", "PlaylistId", playlistNameEt.getText().toString(), playlistId);
            }
        });

        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.hideKeyboard(getActivity());
                boolean isValid = true;
                // The mode comes from the label set by the last reply. Example: "Go Online"
                // lowercases to "go online", which contains "online", so is_online is "1". "go
                // offline" does not contain it, so is_online is "0".
                if (statusBtn.getText().toString().toLowerCase().contains("online")) {
                    isOnline = "1";
                    // Going online needs both a club and a playlist. Going offline sends whatever
                    // ids the last reply stored.
                    if (clubId.equals("")) {
                        isValid = false;
                        Config.showDialog(getActivity(), "Must select " + clubWord);
                    } else if (playlistId.equals("")) {
                        isValid = false;
                        Config.showDialog(getActivity(), "Must select atleast one playlist");
                    }
                } else {
                    isOnline = "0";
                }
                if (isValid) {
                    if (Config.isConnectedToInternet(getActivity())) {
                        // With five arguments, UserStatusTask posts a change with club_id,
                        // playlist_id and is_online.
                        new UserStatusTask().execute("changeclubstatus.php", Config.getSharedPreferences(getActivity(), "userId"),
                                clubId, playlistId, isOnline);
                    } else {
                        Config.showAlertForInternet(getActivity());
                    }
                }
            }
        });

        changePasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChangePassword.class));
            }
        });
        return rootView;
    }

    /**
     * Loads (getuserstatus.php: user id) or changes (changeclubstatus.php: user id, club id,
     * playlist id, is_online) the status; both replies carry the status, which the views show.
     */
    class UserStatusTask extends AsyncTask<String, Void, String> {
        /**
         * Set from the argument count in doInBackground and read in onPostExecute to decide
         * whether to show the change's message.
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
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id", strings[1]);
            isChange = strings.length > 2;
            if (isChange) {
                builder.appendQueryParameter("club_id", strings[2])
                        .appendQueryParameter("playlist_id", strings[3])
                        .appendQueryParameter("is_online", strings[4]);
            }
            // strings[0] names the script, and FormPost.folder picks the folder for the saved user
            // type.
            return FormPost.post("https://www.app-host.example/app/api_test2/" + FormPost.folder(userType) + "/" + strings[0], builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any reply other than success 1 only shows its message and leaves the fields, ids
                // and saved flag unchanged.
                if (jsonObject.getInt("success") != 1) {
                    Config.showDialog(getActivity(), jsonObject.getString("msg"));
                    return;
                }
                if (isChange) {
                    Config.showDialog(getActivity(), jsonObject.getString("msg"));
                }
                // Every successful reply replaces both arrays and both suggestion adapters, so the
                // choices follow the server after each change.
                playlistArray = jsonObject.getJSONArray("Playlist");
                clubArray = jsonObject.getJSONArray("approved_clubs");
                playlistNameEt.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_state_list, R.id.stateNameTv, FragmentChangePlaylist.names(playlistArray, "PlaylistName")));
                clubNameEt.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_state_list, R.id.stateNameTv, FragmentChangePlaylist.names(clubArray, "ClubName")));

                String onlineClubId = jsonObject.getString("online_club_id");
                // An empty online_club_id means the user is offline. requested_club_id then tells
                // a pending request apart from plain offline.
                if (onlineClubId.equals("")) {
                    Config.saveSharedPreferences(getActivity(), "isOnline", "0");
                    statusBtn.setText("Go Online");
                    statusTv.setText(jsonObject.getString("requested_club_id").equals("")
                            ? "You are offline" : "Your request to go online is waiting for approval");
                    clubNameEt.setEnabled(true);
                    playlistNameEt.setEnabled(true);
                } else {
                    Config.saveSharedPreferences(getActivity(), "isOnline", "1");
                    // The online ids are stored so a later "Go Offline" posts the same club and
                    // playlist. The fields are disabled while the user is online.
                    clubId = onlineClubId;
                    playlistId = jsonObject.getString("online_playlist_id");
                    statusBtn.setText("Go Offline");
                    statusTv.setText("You are online at " + jsonObject.getString("online_club_name"));
                    clubNameEt.setText(jsonObject.getString("online_club_name"));
                    playlistNameEt.setText(jsonObject.getString("online_playlist_name"));
                    clubNameEt.setEnabled(false);
                    playlistNameEt.setEnabled(false);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "UserStatusTask Message : " + e.getMessage());
            }
        }
    }
}
