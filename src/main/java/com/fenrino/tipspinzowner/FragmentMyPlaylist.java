/*
 * Loads the signed-in user's playlists from an endpoint chosen by the saved user type and shows
 * them in a RecyclerView through PlayListAdapter. The fragment shares count and selectedPlaylist
 * with that adapter. The edit toggle bumps count and builds a new adapter, so every row is bound
 * again under the new mode. Deleting posts the selected ids as one JSON array; on a success reply
 * loadPlaylists runs again, which rebuilds the list and the adapter from the server. Text typed in
 * the menu's search view goes to the adapter's filter.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's playlists. A tap opens a playlist's songs; the edit toggle lets taps select
 * playlists (PlayListAdapter reads count and selectedPlaylist) and shows the delete button.
 */
public class FragmentMyPlaylist extends Fragment {

    /**
     * Click counter for edit mode, as in SongsListActivity: even means selecting, odd (or the
     * starting -1) means a tap opens the playlist.
     */
    int count = -1;
    /** Holds playlist ids, not row positions. */
    List<Integer> selectedPlaylist = new ArrayList<>();

    /**
     * Each row is a map with playlistId, playlistName and playlistSongs. The list is cleared and
     * refilled on each load and is handed to every new adapter.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    RecyclerView playlistList;
    PlayListAdapter adapter;
    TextView editPlaylistTv;
    Button deleteBtn;
    SearchView searchView;
    /**
     * Both tasks use this one dialog field. Each onPreExecute replaces it, and the matching
     * onPostExecute dismisses whichever dialog it holds at that moment.
     */
    ProgressDialog pd;
    /**
     * Read from preferences in onCreateView. It picks both the listing endpoint and the delete
     * endpoint.
     */
    String userType = "";

    /**
     * The endpoint that lists the playlists of the saved userType, the one SongsListActivity
     * loads too.
     */
    static String playlistsUrl(String userType) {
        // Example: userType "2" gives the company listing in the artist folder. Any value other
        // than "0", "1" or "2", including "3", falls through to the last URL.
        if (userType.equals("0")) {
            return "https://www.music-backend.example/app/api_test2/dj/getallclubownerplaylistsbyuserid.php";
        } else if (userType.equals("1")) {
            return "https://www.music-backend.example/app/api_test2/dj/getallplaylistsbyuserid.php";
        } else if (userType.equals("2")) {
            return "https://www.music-backend.example/app/api_test2/artist/getallcompanyplaylistsbyuserid.php";
        }
        return "https://www.music-backend.example/app/api_test2/artist/getallplaylistsbyuserid.php";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Playlist");
        // Without this, onCreateOptionsMenu is not called and the search view never gets its
        // listener.
        setHasOptionsMenu(true);

        userType = Config.getSharedPreferences(getActivity(), "userType");
        editPlaylistTv = (TextView) rootView.findViewById(R.id.editPlaylistTv);
        deleteBtn = (Button) rootView.findViewById(R.id.deleteBtn);
        playlistList = (RecyclerView) rootView.findViewById(R.id.playlistList);
        playlistList.setLayoutManager(new LinearLayoutManager(getActivity()));

        editPlaylistTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between selecting and opening; a new adapter rebinds every row
                // against the new count.
                count++;
                // Example: from the starting -1, the first tap makes count 0, which is even, so
                // the delete button shows. A second tap makes it 1 and hides the button again.
                deleteBtn.setVisibility(count % 2 == 0 ? View.VISIBLE : View.GONE);
                adapter = new PlayListAdapter(getActivity(), list, FragmentMyPlaylist.this);
                playlistList.setAdapter(adapter);
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stops here with a dialog, before any network check.
                if (selectedPlaylist.isEmpty()) {
                    Config.showDialog(getActivity(), "Please select atleast one playlist");
                } else if (Config.isConnectedToInternet(getActivity())) {
                    // The ids are sent as the JSON text of one array in the playlist_id parameter.
                    // The selection is emptied as soon as the request starts.
                    JSONArray playlistIdArray = new JSONArray(selectedPlaylist);
                    selectedPlaylist.clear();
                    // The arguments are user id, the JSON id list and device_type "0", in the
                    // order DeletePlaylistsTask.doInBackground reads them.
                    new DeletePlaylistsTask().execute(Config.getSharedPreferences(getActivity(), "userId"),
                            playlistIdArray.toString(), "0");
                } else {
                    Config.showAlertForInternet(getActivity());
                }
            }
        });

        // Runs on every view creation, so coming back to the fragment reloads the list.
        loadPlaylists();
        return rootView;
    }

    void loadPlaylists() {
        if (Config.isConnectedToInternet(getActivity())) {
            new GetAllPlaylistsTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }
    }

    /**
     * Posts the saved user id, then refills list and sets a new adapter from the "Playlist" array
     * in the reply.
     */
    class GetAllPlaylistsTask extends AsyncTask<String, Void, String> {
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
            return FormPost.post(playlistsUrl(userType), new Uri.Builder().appendQueryParameter("user_id", strings[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Clearing before parsing drops the previous rows. If parsing fails partway, only the
            // rows read before the failure stay; with none, the no-playlists branch below runs.
            list.clear();
            try {
                JSONArray playlistArray = new JSONObject(s).getJSONArray("Playlist");
                for (int i = 0; i < playlistArray.length(); i++) {
                    JSONObject playRow = playlistArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("playlistId", playRow.getString("PlaylistId"));
                    map.put("playlistName", playRow.getString("PlaylistName"));
                    // SongsListActivity reads the songs back from this JSON text.
                    map.put("playlistSongs", playRow.getJSONArray("PlaylistSongs").toString());
                    list.add(map);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "GetAllPlaylistsTask Message : " + e.getMessage());
            }
            // A new adapter is set even after a failed parse, so the view always shows what list
            // now holds.
            adapter = new PlayListAdapter(getActivity(), list, FragmentMyPlaylist.this);
            playlistList.setAdapter(adapter);
            // With no rows, both the edit toggle and the delete button hide, so a delete can't
            // start from an empty list.
            if (list.isEmpty()) {
                editPlaylistTv.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                Config.showDialog(getActivity(), "Sorry, no playlists are available now...");
            } else {
                editPlaylistTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts user id, id list and device type to the delete script for the saved user type, then
     * reloads on success.
     */
    class DeletePlaylistsTask extends AsyncTask<String, Void, String> {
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
            String link = "";
            // Same split by type as playlistsUrl, except that each of "0" to "3" is named here.
            if (userType.equals("0")) {
                link = "https://www.music-backend.example/app/api_test2/dj/deleteclubownerplaylistbyuseridandplaylistid.php";
            } else if (userType.equals("1")) {
                link = "https://www.music-backend.example/app/api_test2/dj/deleteplaylistbyuseridandplaylistid.php";
            } else if (userType.equals("2")) {
                link = "https://www.music-backend.example/app/api_test2/artist/deletemanagerplaylistbyuseridandplaylistid.php";
            } else if (userType.equals("3")) {
                link = "https://www.music-backend.example/app/api_test2/artist/deleteplaylistbyuseridandplaylistid.php";
            }
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("user_id", strings[0])
                    .appendQueryParameter("playlist_id", strings[1])
                    .appendQueryParameter("device_type", strings[2]);
            return FormPost.post(link, builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                Config.showDialog(getActivity(), jsonObject.getString("msg"));
                // The server's message shows in every case; only a success value of 1 triggers the
                // reload.
                if (jsonObject.getInt("success") == 1) {
                    loadPlaylists();
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "DeletePlaylistsTask Message : " + e.getMessage());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The host's menu holds action_search.
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // The listener is set again each time the menu is created, on whatever SearchView the item
        // holds.
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting closes the field and collapses the item. Returning false leaves the
                // SearchView's default submit handling in place.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // adapter stays null until the first load or edit tap sets it, so text typed
                // before then is ignored.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
                return false;
            }
        });
    }
}
