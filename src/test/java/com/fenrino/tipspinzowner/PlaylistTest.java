/*
 * Exercises the playlist and song screens: listing and opening playlists, deleting, adding
 * playlists and songs, changing the playlist in use, and keeping selections across toolbar
 * searches. open is reused by DjRequestsTest to sign in and show any screen, pick fills an
 * autocomplete field and chooses its first suggestion, and selected reads a row's check icon.
 */
package com.fenrino.tipspinzowner;

import static com.fenrino.tipspinzowner.AppTest.await;
import static com.fenrino.tipspinzowner.AppTest.awaitDialog;
import static com.fenrino.tipspinzowner.AppTest.row;
import static com.fenrino.tipspinzowner.AppTest.rows;
import static com.fenrino.tipspinzowner.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Playlists and songs, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest extends AppTest {

    /** Signs in as the seeded user of that type and shows a screen. */
    static MainActivity open(String userType, String isOnline, Fragment screen) {
        // Sign-in comes before setupActivity so MainActivity starts as that user; commitNow swaps
        // the screen in synchronously so its views can be looked up at once.
        AppTest.signIn(userType, isOnline);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, screen).commitNow();
        return activity;
    }

    static void pick(MainActivity activity, int id, String text) {
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
        // The field gets its adapter once suggestions have loaded; the listener is then called
        // with position 0 and null views, without showing a dropdown.
        await(() -> field.getAdapter() != null);
        field.setText(text);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Whether the check icon of a row shows the selected mark. */
    static boolean selected(View row, int id) {
        // Drawables loaded separately are different objects, so their constant states are compared
        // instead.
        return ((ImageView) row.findViewById(id)).getDrawable().getConstantState()
                .equals(row.getResources().getDrawable(R.drawable.ic_song_selected).getConstantState());
    }

    @Test
    public void myPlaylistListsThePlaylistsAndOpensOnesSongs() {
        MainActivity activity = open("1", "0", new FragmentMyPlaylist());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistList);
        await(() -> rows(list) == 2);
        assertEquals("Dan Warmup", text(row(list, 0), R.id.playlistNameTv));

        row(list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping a playlist starts SongsListActivity with the playlist's id, and the test builds
        // that activity from the captured intent.
        assertEquals("3", intent.getStringExtra("playlistId"));
        SongsListActivity songs = Robolectric.buildActivity(SongsListActivity.class, intent).setup().get();
        RecyclerView songList = (RecyclerView) songs.findViewById(R.id.songsList);
        // The list must hold two songs and the progress dialog must be closed.
        await(() -> rows(songList) == 2 && !songs.pd.isShowing());
    }

    @Test
    public void selectedPlaylistsAreDeleted() {
        MainActivity activity = open("0", "0", new FragmentMyPlaylist());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistList);
        await(() -> rows(list) == 2);
        // The delete button stays hidden until edit mode is turned on.
        assertFalse(activity.findViewById(R.id.deleteBtn).isShown());

        activity.findViewById(R.id.editPlaylistTv).performClick();
        activity.findViewById(R.id.deleteBtn).performClick();
        // Delete with nothing selected only prompts.
        assertEquals("Please select atleast one playlist", dialogMessage());
        row(list, 1).performClick();
        activity.findViewById(R.id.deleteBtn).performClick();
        awaitDialog("Playlist deleted successfully");
        await(() -> rows(list) == 1);
        // After row 1 is deleted, only Owner Classics remains.
        assertEquals("Owner Classics", text(row(list, 0), R.id.playlistNameTv));
    }

    @Test
    public void selectedPlaylistStaysMarkedWhenTheSearchRebindsTheRows() {
        FragmentMyPlaylist screen = new FragmentMyPlaylist();
        MainActivity activity = open("1", "0", screen);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistList);
        await(() -> rows(list) == 2);
        activity.findViewById(R.id.editPlaylistTv).performClick();
        View peakTime = row(list, 1);
        peakTime.performClick();
        assertTrue(selected(peakTime, R.id.checkPlaylistIv));

        AppTest.search(activity, R.id.toolbar, "peak");
        await(() -> rows(list) == 1);
        // The held view is no longer in the list after the search, so the tap must not toggle
        // anything.
        peakTime.performClick(); // a tap on a row the search has taken away does nothing
        assertEquals("Dan Peak Time", text(row(list, 0), R.id.playlistNameTv));
        assertTrue(selected(row(list, 0), R.id.checkPlaylistIv));
        // selectedPlaylist holds id 4 once, so the stale tap did not add or remove it.
        assertEquals(Arrays.asList(4), screen.selectedPlaylist);
    }

    @Test
    public void newPlaylistNeedsANameAndThenShowsInMyPlaylist() throws Exception {
        MainActivity activity = open("2", "0", new FragmentAddPlaylist());
        activity.findViewById(R.id.savePlaylistBtn).performClick();
        // Saving with an empty name only prompts.
        assertEquals("Must enter playlist name", dialogMessage());

        ((EditText) activity.findViewById(R.id.playlistNameEt)).setText("Company Night");
        activity.findViewById(R.id.savePlaylistBtn).performClick();
        awaitDialog("Playlist added successfully");
        // user_id 3 is the backend id the assertion uses for the type 2 sign-in.
        assertTrue(AppTest.post("artist/getallcompanyplaylistsbyuserid.php", "user_id=3").contains("Company Night"));
    }

    @Test
    public void newSongNeedsItsFieldsAndThenShowsInThePlaylist() throws Exception {
        MainActivity activity = open("3", "0", new FragmentAddSong());
        ((EditText) activity.findViewById(R.id.songNameEt)).setText("Blue Moon");
        activity.findViewById(R.id.addSongBtn).performClick();
        // With only the song name filled in, the artist name is the first missing field reported.
        assertEquals("Must enter artist name", dialogMessage());

        ((EditText) activity.findViewById(R.id.artistNameEt)).setText("The Marcels");
        pick(activity, R.id.playlistNameEt, "Ava Live Set");
        activity.findViewById(R.id.addSongBtn).performClick();
        awaitDialog("Song added successfully");
        assertTrue(AppTest.post("artist/getallplaylistsbyuserid.php", "user_id=4").contains("Blue Moon"));
    }

    @Test
    public void selectedSongsAreDeleted() {
        AppTest.signIn("1", "0");
        // The playlistSongs extra is an empty list, so the songs shown come from loading playlist
        // 3.
        Intent intent = new Intent().putExtra("playlistId", "3").putExtra("playlistSongs", "[]");
        SongsListActivity songs = Robolectric.buildActivity(SongsListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) songs.findViewById(R.id.songsList);
        await(() -> rows(list) == 2 && !songs.pd.isShowing());

        songs.findViewById(R.id.editSongListTv).performClick();
        row(list, 0).performClick();
        songs.findViewById(R.id.deleteBtn).performClick();
        awaitDialog("Song deleted successfully");
        // The count is checked right after the success dialog, by which time the row is gone.
        assertEquals(1, rows(list));
    }

    @Test
    public void songsKeepTheirSelectionAndDeletionsAcrossASearch() {
        AppTest.signIn("1", "0");
        Intent intent = new Intent().putExtra("playlistId", "3").putExtra("playlistSongs", "[]");
        SongsListActivity songs = Robolectric.buildActivity(SongsListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) songs.findViewById(R.id.songsList);
        await(() -> rows(list) == 2 && !songs.pd.isShowing());
        songs.findViewById(R.id.editSongListTv).performClick();
        View first = row(list, 0);
        first.performClick();

        AppTest.search(songs, R.id.toolbar, "one more");
        // The tap lands while the search is still refreshing the list and must leave the selection
        // unchanged.
        first.performClick(); // tapped while the search refreshes the list: ignored
        await(() -> rows(list) == 1);
        assertEquals("One More Time", text(row(list, 0), R.id.songNameTv));
        assertTrue(selected(row(list, 0), R.id.checkSongIv));
        // The selection survives the search with id 4 listed once.
        assertEquals(Arrays.asList(4), songs.selectedSongsList);

        // Deleting the only filtered row must also drop it from the full list, so clearing the
        // search shows just Titanium.
        songs.adapter.delete(0);
        AppTest.search(songs, R.id.toolbar, "");
        // Waits for the cleared search to repopulate before checking that exactly one row is left.
        await(() -> rows(list) != 0);
        assertEquals(1, rows(list));
        assertEquals("Titanium", text(row(list, 0), R.id.songNameTv));
    }

    @Test
    public void changePlaylistSwitchesThePlaylistInUseWhileOnline() throws Exception {
        AppTest.goOnline("1");
        MainActivity activity = open("1", "1", new FragmentChangePlaylist());
        TextView current = (TextView) activity.findViewById(R.id.currentPlaylistTv);
        // Online, the screen shows the playlist in use and the club under changeLayout.
        await(() -> current.getText().toString().endsWith("Dan Warmup"));
        assertEquals("Neon Lounge", text(activity.findViewById(R.id.changeLayout), R.id.clubNameTv));

        pick(activity, R.id.playlistNameEt, "Dan Peak Time");
        activity.findViewById(R.id.changeBtn).performClick();
        awaitDialog("Playlist changed successfully");
        // The label is updated in place after the change succeeds.
        assertEquals("Playlist in use: Dan Peak Time", current.getText().toString());
    }

    @Test
    public void changePlaylistSaysSoWhenNotOnline() {
        MainActivity activity = open("1", "0", new FragmentChangePlaylist());
        View msg = activity.findViewById(R.id.msgTv);
        // Offline, the message is shown and the change controls stay hidden.
        await(msg::isShown);
        assertFalse(activity.findViewById(R.id.changeLayout).isShown());
    }
}
