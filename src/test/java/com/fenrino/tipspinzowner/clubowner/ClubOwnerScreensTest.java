/*
 * Covers the club owner's (type "0") and the company's (type "2") screens: server-loaded lists,
 * accept and decline, search, failure dialogs, and adapter filtering. open signs in, starts
 * MainActivity and swaps in a fragment only for positions above 0. Server state is prepared with
 * AppTest.post before a screen opens. Failing actions run inside unreachable, and the lists are
 * then checked unchanged. searched and rowsOf test the adapters directly, with no server involved.
 */
package com.fenrino.tipspinzowner.clubowner;

import static com.fenrino.tipspinzowner.AppTest.await;
import static com.fenrino.tipspinzowner.AppTest.awaitDialog;
import static com.fenrino.tipspinzowner.AppTest.row;
import static com.fenrino.tipspinzowner.AppTest.rows;
import static com.fenrino.tipspinzowner.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;

import com.fenrino.tipspinzowner.AppTest;
import com.fenrino.tipspinzowner.MainActivity;
import com.fenrino.tipspinzowner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** The club owner's and the company's screens, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClubOwnerScreensTest extends AppTest {

    /** Signs in as the seeded owner ("0") or company ("2") and opens a drawer position. */
    static MainActivity open(String userType, int position, Fragment screen) {
        AppTest.signIn(userType, "0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // At position 0 the screen argument is ignored, so null is allowed. MainActivity's first
        // screen stays, and the tests that open position 0 find R.id.approvalList there.
        if (position > 0) {
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, screen).commitNow();
        }
        return activity;
    }

    /** Types the queries one after another into an adapter's search and returns the rows shown. */
    static <A extends RecyclerView.Adapter<?> & Filterable> int searched(A adapter, String... queries) {
        for (String query : queries) {
            AtomicBoolean done = new AtomicBoolean();
            // The FilterListener flips the flag once results are published. Awaiting it before the
            // next query keeps the queries applied in order, and getItemCount then reflects only
            // the last one.
            adapter.getFilter().filter(query, count -> done.set(true));
            await(done::get);
        }
        return adapter.getItemCount();
    }

    /** Rows with the keys the adapters show and search: a DJ log row and a club row in one map. */
    static ArrayList<HashMap<String, String>> rowsOf(String... names) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String name : names) {
            HashMap<String, String> map = new HashMap<>();
            // Both name keys get the name and the other text keys get "Club", so one row map
            // serves the log, request, approval and club adapters alike. The offline time is left
            // empty.
            for (String key : Arrays.asList("djName", "clubName")) map.put(key, name);
            for (String key : Arrays.asList("djClubName", "clubType", "clubAddress")) map.put(key, "Club");
            map.put("djOnlineTime", "2026-01-01 20:00:00");
            map.put("djOfflineTime", "");
            rows.add(map);
        }
        return rows;
    }

    static RecyclerView loaded(MainActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Waits until the list shows at least one row, which is how the tests know the server data
        // has loaded.
        await(() -> rows(list) > 0);
        return list;
    }

    @Test
    public void ownerAcceptsOneApprovalRequestAndDeclinesTheOther() {
        MainActivity activity = open("0", 0, null);
        RecyclerView list = loaded(activity, R.id.approvalList);
        // The seeded owner has two approval requests, shown in a fixed order.
        assertEquals(2, rows(list));
        assertEquals("Mia Mixer", text(row(list, 0), R.id.djNameTv));

        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        // Accepting removes the row, leaving the other request on top.
        await(() -> rows(list) == 1);
        assertEquals("Leo Loops", text(row(list, 0), R.id.djNameTv));

        row(list, 0).findViewById(R.id.declineLayout).performClick();
        AppTest.confirm();
        // Declining asks for confirmation first. Once the list is empty, the empty-list dialog
        // appears.
        awaitDialog("Sorry, no requests are available now...");
        assertEquals(0, rows(list));
    }

    @Test
    public void companyApprovesAnArtistAtItsManager() throws Exception {
        MainActivity activity = open("2", 0, null);
        RecyclerView list = loaded(activity, R.id.approvalList);
        assertEquals("Ava Artist", text(row(list, 0), R.id.djNameTv));
        // For a company, the club-name field of the row shows the manager the artist asked for.
        assertEquals("Uptown Bookings", text(row(list, 0), R.id.djClubNameTv));

        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        await(() -> rows(list) == 1);
        // User 4 is the artist; after the accept, the artist's approved list names the manager.
        assertTrue(AppTest.post("artist/getapprovedclubsbyuserid.php", "user_id=4").contains("Uptown Bookings"));
    }

    @Test
    public void approvedDjsShowTheNewlyApprovedDjAndTheSearchNarrowsThem() throws Exception {
        // Approves DJ 6 at club 1 first, so the list holds more than one DJ and the toolbar search
        // has something to narrow.
        AppTest.post("dj/clubowner_acceptdjapprovalrequestbyuserid.php", "user_id=1&dj_id=6&club_id=1");
        MainActivity activity = open("0", 1, new FragmentApprovedDjs());
        RecyclerView list = loaded(activity, R.id.djList);
        int approved = rows(list);
        assertTrue(approved > 1);

        AppTest.search(activity, R.id.toolbar, "leo");
        await(() -> rows(list) < approved);
        assertEquals("Leo Loops", text(row(list, 0), R.id.djNameTv));
    }

    @Test
    public void ownerAcceptsAnOnlineRequestAndDeclinesAnother() throws Exception {
        // Puts in a second online request, from DJ 2 at club 1 with playlist 3, so the list holds
        // two. Their order is not fixed, so the row to accept is found by name.
        AppTest.post("dj/changeclubstatus.php", "user_id=2&club_id=1&playlist_id=3&is_online=1");
        MainActivity activity = open("0", 2, new FragmentDjOnlineRequests());
        RecyclerView list = loaded(activity, R.id.onlineReqList);
        assertEquals(2, rows(list));

        int dan = text(row(list, 0), R.id.djNameTv).equals("Dan Decks") ? 0 : 1;
        row(list, dan).findViewById(R.id.acceptIv).performClick();
        await(() -> rows(list) == 1);
        assertEquals("Leo Loops", text(row(list, 0), R.id.djNameTv));
        // After the accept, the server reports DJ 2 as online at club 1.
        assertTrue(AppTest.post("dj/getuserstatus.php", "user_id=2").contains("\"online_club_id\":\"1\""));

        row(list, 0).findViewById(R.id.declineIv).performClick();
        // Unlike an approval decline, this decline needs no confirm. Removing the last request
        // shows the empty-list dialog.
        awaitDialog("Sorry, no requests are available now...");
    }

    @Test
    public void djLogsListTheSessionsAtTheOwnersClubs() {
        MainActivity activity = open("0", 3, new FragmentDjLogs());
        RecyclerView list = loaded(activity, R.id.djLogsList);
        assertTrue(text(row(list, 0), R.id.djNameTv).length() > 0);
    }

    @Test
    public void clubListShowsTheOwnersClubsInItsStateAndSetsAClubsPlaylist() {
        MainActivity activity = open("0", 4, new FragmentClubList());
        RecyclerView list = loaded(activity, R.id.clubList);
        assertEquals(2, rows(list));

        row(list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Tapping a club starts SetPlaylistActivity with that club's name as the "clubName" extra.
        assertEquals("Neon Lounge", intent.getStringExtra("clubName"));

        SetPlaylistActivity set = Robolectric.buildActivity(SetPlaylistActivity.class, intent).setup().get();
        AutoCompleteTextView playlist = (AutoCompleteTextView) set.findViewById(R.id.playlistNameEt);
        await(() -> playlist.getAdapter() != null);
        playlist.setText("Owner Party");
        // Fires the first suggestion by hand, as pick does in ProfileEventsAdsTest.
        playlist.getOnItemClickListener().onItemClick(null, null, 0, 0);
        set.findViewById(R.id.setBtn).performClick();
        awaitDialog("Playlist set successfully...");
    }

    @Test
    public void setPlaylistSavesTheNameInTheFieldAndSaysWhenSavingFails() throws Exception {
        AppTest.signIn("0", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPlaylistActivity.class)
                .putExtra("clubId", "2").putExtra("clubName", "Bay Beats");
        SetPlaylistActivity set = Robolectric.buildActivity(SetPlaylistActivity.class, intent).setup().get();
        AutoCompleteTextView playlist = (AutoCompleteTextView) set.findViewById(R.id.playlistNameEt);
        // For club 2, the field fills in with the playlist already selected on the server once
        // that has loaded.
        await(() -> playlist.getText().toString().equals("Owner Classics"));

        playlist.setText("Owner Party");
        // A typed name that matches a loaded playlist is accepted without a suggestion click; the
        // server then reports it as selected.
        set.findViewById(R.id.setBtn).performClick();
        awaitDialog("Playlist set successfully...");
        assertTrue(AppTest.post("dj/getclubownerselectedplaylistsbyuseridandclubid.php", "user_id=1&club_id=2")
                .contains("\"selected_playlist_name\":\"Owner Party\""));

        playlist.setText("No Such List");
        set.findViewById(R.id.setBtn).performClick();
        // A name matching no loaded playlist is refused before saving.
        awaitDialog("Must select playlist");

        playlist.setText("Owner Classics");
        // With a valid name, the save runs inside unreachable and must end in the FAILED dialog.
        unreachable(() -> {
            set.findViewById(R.id.setBtn).performClick();
            awaitDialog(FAILED);
        });
    }

    @Test
    public void failedAcceptKeepsTheApprovalRequestsAndSaysSo() {
        MainActivity activity = open("0", 0, null);
        RecyclerView list = loaded(activity, R.id.approvalList);
        unreachable(() -> {
            row(list, 0).findViewById(R.id.acceptLayout).performClick();
            awaitDialog(FAILED);
        });
        // After the failed accept, both requests are still listed.
        assertEquals(2, rows(list));
    }

    @Test
    public void failedAcceptAndDeclineKeepTheOnlineRequestsAndSaySo() throws Exception {
        AppTest.post("dj/changeclubstatus.php", "user_id=2&club_id=1&playlist_id=3&is_online=1");
        MainActivity activity = open("0", 2, new FragmentDjOnlineRequests());
        RecyclerView list = loaded(activity, R.id.onlineReqList);
        unreachable(() -> {
            row(list, 0).findViewById(R.id.acceptIv).performClick();
            awaitDialog(FAILED);
            AppTest.confirm();
            row(list, 0).findViewById(R.id.declineIv).performClick();
            awaitDialog(FAILED);
        });
        // Neither the failed accept nor the failed decline removed a row.
        assertEquals(2, rows(list));
    }

    @Test
    public void pullingToRefreshOfflineStopsTheSpinner() throws Exception {
        MainActivity activity = open("0", 0, null);
        loaded(activity, R.id.approvalList);
        // Checked once on the approval list and once on the club list; the refresh must end as not
        // refreshing.
        assertFalse(refreshOffline(activity));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentClubList()).commitNow();
        assertFalse(refreshOffline(activity));
    }

    @Test
    public void leavingScreensWhileTheyLoadAndTappingAClubDuringARefreshDoNotCrash() {
        MainActivity activity = open("0", 1, new FragmentApprovedDjs());
        // The screens are swapped right after opening, while earlier loads may still be in flight;
        // the test passes if nothing throws.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentDjLogs()).commitNow();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentClubList()).commitNow();
        RecyclerView list = loaded(activity, R.id.clubList);

        View club = row(list, 0);
        // The row view is taken before the adapter is notified, so the click lands on a row that
        // is being rebound, and it must start no activity.
        list.getAdapter().notifyDataSetChanged();
        club.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchesBroadenAgainAndDeletedRowsStayGoneOnceTheSearchIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // "leo" leaves one row, then "e" matches both names and brings back 2, because each query
        // filters the full list.
        assertEquals(2, searched(new DjLogsAdapter(context, rowsOf("Leo Loops", "Mia Mixer")), "leo", "e"));
        assertEquals(2, searched(new DjOnlineRequestAdapter(context, rowsOf("Leo Loops", "Mia Mixer"), null), "leo", "e"));
        assertEquals(2, searched(new DjApprovalRequestAdapter(context, rowsOf("Leo Loops", "Mia Mixer"), null), "leo", "e"));

        ClubListOwnerAdapter clubs = new ClubListOwnerAdapter(context, rowsOf("Neon Lounge", "Bay Beats"));
        searched(clubs, "neon");
        // delete(0) under the "neon" filter removes the shown row; clearing the search then leaves
        // 1 of the original 2.
        clubs.delete(0);
        assertEquals(1, searched(clubs, ""));
        DjLogsAdapter logs = new DjLogsAdapter(context, rowsOf("Leo Loops", "Mia Mixer"));
        searched(logs, "leo");
        // The same delete-under-filter check for the log adapter: the deleted row stays gone once
        // the search is cleared.
        logs.delete(0);
        assertEquals(1, searched(logs, ""));
    }
}
