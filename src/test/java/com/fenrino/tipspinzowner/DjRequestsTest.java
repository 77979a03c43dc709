/*
 * Drives the DJ and artist screens of MainActivity under Robolectric and checks both what the
 * lists show and what the backend returns afterwards. The screens covered are pending requests,
 * accepted requests, earnings, and adding and removing clubs. Each test signs in and shows a
 * screen through PlaylistTest.open, waits with await until the list has rows, and acts on rows by
 * view id. It then either reads the latest dialog or posts to an endpoint with AppTest.post to
 * confirm the change was stored. Tests that act while online call goOnline before open and also
 * pass isOnline "1" to the sign-in.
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

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** A DJ's (an artist's) requests, clubs and earnings, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DjRequestsTest extends AppTest {

    /**
     * Finds the list by id and waits until it has at least one row, so callers can read row 0 at
     * once; a list that stays empty keeps await's condition false.
     */
    static RecyclerView loaded(MainActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        await(() -> rows(list) > 0);
        return list;
    }

    /** The drawable a club row's check icon shows. */
    static int icon(View row) {
        // Robolectric's shadow of the drawable reports the resource id it was created from, so
        // tests compare against R.drawable constants rather than images.
        return shadowOf(((ImageView) row.findViewById(R.id.checkClubIv)).getDrawable()).getCreatedFromResId();
    }

    /** Accepts the first song request, to be played within the next three songs. */
    static void acceptFirstSong(RecyclerView list) {
        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        // The accept tap is expected to raise an AlertDialog holding a list; the cast fails if the
        // latest dialog is of another kind.
        ListView when = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a view for the position, so one is built from the dialog's own
        // adapter; position 0 is the first choice offered.
        when.performItemClick(when.getAdapter().getView(0, null, when), 0, 0);
    }

    @Test
    public void djAcceptsASongRequestWithWhenToPlayIt() throws Exception {
        // The user is online on both sides: goOnline for type 1 here, and isOnline "1" in the
        // sign-in that open performs.
        AppTest.goOnline("1");
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        // The count is taken before accepting so the wait below can see the accepted row leave,
        // for example 3 pending rows dropping to 2.
        int pending = rows(list);
        String song = text(row(list, 0), R.id.songNameTv);

        acceptFirstSong(list);
        await(() -> rows(list) == pending - 1);
        // The DJ's accepted list is read with user_id 2, the backend id these assertions use for a
        // type 1 sign-in; the song name taken from the row must appear in it.
        assertTrue(AppTest.post("dj/getallacceptedrequestsbyuserId.php", "user_id=2").contains(song));
    }

    @Test
    public void artistAcceptsASongRequest() throws Exception {
        AppTest.goOnline("3");
        MainActivity activity = PlaylistTest.open("3", "1", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        String song = text(row(list, 0), R.id.songNameTv);

        acceptFirstSong(list);
        // Waiting for zero rows rather than a drop of one relies on the artist having a single
        // pending song request.
        await(() -> rows(list) == 0);
        // user_id 4 is the backend id these assertions use for the type 3 sign-in.
        assertTrue(AppTest.post("artist/getallacceptedrequestsbyuserId.php", "user_id=4").contains(song));
    }

    @Test
    public void acceptingWhileOfflineShowsTheStatusDialogAndSendsNothing() throws Exception {
        // isOnline "0" and no goOnline call, so the accept tap has to be refused before anything
        // is sent.
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        int pending = rows(list);
        // The whole unaccepted list is captured before the tap; an identical reply afterwards
        // shows no request reached the backend.
        String before = AppTest.post("dj/getallunacceptedrequestsbyuserId.php", "user_id=2");

        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        // The status dialog is custom, so its message is read from the textMsgTv view inside its
        // window's decor view.
        assertEquals("You cannot accept this request as you are offline", text(status.getWindow().getDecorView(), R.id.textMsgTv));
        // Checked without await: the row count must be unchanged right after the tap.
        assertEquals(pending, rows(list));
        assertEquals(before, AppTest.post("dj/getallunacceptedrequestsbyuserId.php", "user_id=2"));
    }

    @Test
    public void declineRemovesTheShoutOutRow() throws Exception {
        AppTest.goOnline("1");
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentMyRequests());
        // The requests screen opens on songs; this button switches to the shout-out list, which
        // has its own RecyclerView id.
        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView list = loaded(activity, R.id.shoutOutsList);
        int pending = rows(list);

        row(list, 0).findViewById(R.id.declineLayout).performClick();
        // Declining asks for confirmation first, and confirm answers it.
        AppTest.confirm();
        awaitDialog("You have declined this shoutout request");
        // Checked only after the success dialog shows, by which time the declined row must already
        // be gone.
        assertEquals(pending - 1, rows(list));
    }

    @Test
    public void anEmptyTabSaysNoRequestsFound() {
        AppTest.signIn("1", "1");
        // userId is overwritten after sign-in with "6", an id the test expects to have no
        // requests, so the screen ends on its empty message instead of rows.
        Config.saveSharedPreferences(RuntimeEnvironment.getApplication(), "userId", "6");
        MainActivity activity = org.robolectric.Robolectric.setupActivity(MainActivity.class);
        // commitNow attaches the fragment synchronously, so its loading has started before
        // awaitDialog polls.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, new FragmentMyRequests()).commitNow();
        awaitDialog("Sorry, no requests found");
    }

    @Test
    public void markingAsPlayedMovesTheRequestToTheEarningsAndShareSendsIt() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentAcceptedRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        int accepted = rows(list);
        String song = text(row(list, 0), R.id.songNameTv);

        row(list, 0).findViewById(R.id.shareBtn).performClick();
        // Share starts a chooser; the real payload is the inner intent in EXTRA_INTENT, whose
        // EXTRA_TEXT must carry the song name.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(song));

        // Marking as played must take the row off the accepted list (one fewer row) and add the
        // song to the earnings reply for user_id 2.
        row(list, 0).findViewById(R.id.playedBtn).performClick();
        AppTest.confirm();
        await(() -> rows(list) == accepted - 1);
        assertTrue(AppTest.post("dj/getallmyearningsrequestsbyuserId.php", "user_id=2").contains(song));
    }

    @Test
    public void addClubsAsksForApprovalAtAClubInAnotherStatePickedThroughTheStateFilter() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentAddClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        // The first rows are the clubs of the user's own state; the count is kept so the wider
        // list after the filter can be detected.
        int inOwnState = rows(list);

        // The state filter is a menu action that opens a dialog; select all followed by go reloads
        // clubs for every state, so the list must grow past the first count.
        shadowOf(activity).clickMenuItem(R.id.action_select_state);
        Dialog states = ShadowDialog.getLatestDialog();
        states.findViewById(R.id.selectAllTv).performClick();
        states.findViewById(R.id.goBtn).performClick();
        await(() -> rows(list) > inOwnState);

        // rows(list) is re-read on each pass and there is no break, so every row named Empire Hall
        // gets tapped.
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.clubNameTv).equals("Empire Hall")) {
                row(list, i).performClick();
            }
        }
        activity.findViewById(R.id.addClubBtn).performClick();
        // dialogMessage can be null while the request is in flight, hence the null check; only the
        // start of the success text is compared.
        await(() -> AppTest.dialogMessage() != null && AppTest.dialogMessage().startsWith("Your request has been sent"));
        // The club owner with user_id 1 must now see the club named in the DJ approval requests
        // reply.
        assertTrue(AppTest.post("dj/clubowner_getclubownerdjrequestlistbyuserid.php", "user_id=1").contains("Empire Hall"));
    }

    @Test
    public void anArtistCannotAskAgainAtAManagerThatApprovedHim() {
        MainActivity activity = PlaylistTest.open("3", "0", new FragmentAddClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        // The fragment is read back from the container so its selection list can be inspected
        // directly.
        FragmentAddClubs screen = (FragmentAddClubs) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.clubNameTv).equals("Stage Right Mgmt")) {
                row(list, i).performClick();
            }
        }
        // A tap on a club whose manager already approved this artist must leave clubSelectedList
        // empty.
        assertTrue(screen.clubSelectedList.isEmpty());
    }

    @Test
    public void removeClubsDropsTwoClubsOneAfterTheOtherFromTheSameScreen() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentRemoveClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        // The test expects the DJ to start with exactly two approved clubs.
        assertEquals(2, rows(list));
        String first = text(row(list, 0), R.id.clubNameTv);

        // Each name is read before its row is removed; after the first removal the other club
        // moves up to position 0.
        row(list, 0).performClick();
        activity.findViewById(R.id.removeClubBtn).performClick();
        await(() -> rows(list) == 1);
        String second = text(row(list, 0), R.id.clubNameTv);
        row(list, 0).performClick();
        activity.findViewById(R.id.removeClubBtn).performClick();
        await(() -> rows(list) == 0);
        // Neither removed name may remain in the approved clubs reply for user_id 2.
        String approved = AppTest.post("dj/getapprovedclubsbyuserid.php", "user_id=2");
        assertFalse(approved.contains(first));
        assertFalse(approved.contains(second));
    }

    @Test
    public void addClubsFromOtherStatesCanBeSelectedThroughASearchAndAreSentOnce() {
        AppTest.signIn("1", "0");
        // stateId is set after signIn so it replaces whatever sign-in saved, and the screen opens
        // on its no-clubs dialog.
        Config.saveSharedPreferences(RuntimeEnvironment.getApplication(), "stateId", "4"); // Wyoming: no clubs
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentAddClubs()).commitNow();
        awaitDialog("Sorry, as of now no clubs are available.");

        shadowOf(activity).clickMenuItem(R.id.action_select_state);
        Dialog states = ShadowDialog.getLatestDialog();
        states.findViewById(R.id.selectAllTv).performClick();
        states.findViewById(R.id.goBtn).performClick();
        RecyclerView list = loaded(activity, R.id.clubList);
        // The add button becomes visible once the all-states filter has filled the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addClubBtn).getVisibility());

        AppTest.search(activity, R.id.toolbar, "Empire");
        await(() -> rows(list) == 1);
        // The single row left by the search for "Empire" is tapped to select it.
        row(list, 0).performClick();
        AppTest.search(activity, R.id.toolbar, "Empire Hall"); // a new adapter binds the row again
        await(() -> rows(list) == 1);
        // The tests treat ic_club_add as the selected mark, so this shows the selection survived
        // the rebinding.
        assertEquals(R.drawable.ic_club_add, icon(row(list, 0)));

        activity.findViewById(R.id.addClubBtn).performClick();
        await(() -> AppTest.dialogMessage() != null && AppTest.dialogMessage().startsWith("Your request has been sent"));
        // A second tap after a successful send finds the selection emptied and prompts instead of
        // sending again.
        activity.findViewById(R.id.addClubBtn).performClick();
        assertEquals("Please select atleast one club", AppTest.dialogMessage());
    }

    @Test
    public void statesWithNoClubsEmptyTheListSoARowLeftOnScreenIsNotTapped() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentAddClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        // The row view is held now so it can be tapped after the list has been emptied.
        View shown = row(list, 0);

        shadowOf(activity).clickMenuItem(R.id.action_select_state);
        Dialog states = ShadowDialog.getLatestDialog();
        states.findViewById(R.id.deSelectAllTv).performClick();
        // After deselecting all, only the state at index 3 is chosen, so the filter covers that
        // one state.
        row((RecyclerView) states.findViewById(R.id.stateList), 3).performClick(); // Wyoming
        states.findViewById(R.id.goBtn).performClick();
        awaitDialog("Sorry, as of now no clubs are available.");
        // The state dialog is dismissed so the tap below reaches the activity's views.
        states.dismiss();
        // A tap on the row left over from the old list must not bring any rows back.
        shown.performClick();
        assertEquals(0, rows(list));
    }

    @Test
    public void aClubDeletedUnderASearchStaysGoneOnceTheSearchIsCleared() {
        // The same steps run on both club screens, each in a freshly opened activity.
        for (Fragment screen : new Fragment[]{new FragmentAddClubs(), new FragmentRemoveClubs()}) {
            MainActivity activity = PlaylistTest.open("1", "0", screen);
            RecyclerView list = loaded(activity, R.id.clubList);
            int all = rows(list);
            AppTest.search(activity, R.id.toolbar, "Neon");
            // The search for "Neon" must leave exactly one club, which delete(0) then removes.
            await(() -> rows(list) == 1);
            // Nothing on these screens calls delete yet; it is called as a caller would.
            if (screen instanceof FragmentAddClubs) {
                ((FragmentAddClubs) screen).adapter.delete(0);
            } else {
                ((FragmentRemoveClubs) screen).adapter.delete(0);
            }
            AppTest.search(activity, R.id.toolbar, "");
            // Clearing the search restores the full list minus the deleted club, for example 5
            // clubs before giving 4 after.
            assertEquals(all - 1, rows(list));
        }
    }

    @Test
    public void removeClubsKeepsTheSelectionThroughASearchAndForgetsItOnceRemoved() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentRemoveClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        String first = text(row(list, 0), R.id.clubNameTv);
        row(list, 0).performClick();
        // Searching by the first row's own name keeps it as the only row, bound again by a new
        // adapter.
        AppTest.search(activity, R.id.toolbar, first); // a new adapter binds the row again
        await(() -> rows(list) == 1);
        // The selected mark on the rebound row shows the selection is kept outside the adapter.
        assertEquals(R.drawable.ic_club_add, icon(row(list, 0)));

        activity.findViewById(R.id.removeClubBtn).performClick();
        awaitDialog("Selected club(s) has been removed from your list successfully. ");
        // The second tap after a successful removal finds the selection cleared.
        activity.findViewById(R.id.removeClubBtn).performClick();
        assertEquals("Please select atleast one club", AppTest.dialogMessage());
    }

    @Test
    public void aRemovalThatGetsNoReplySaysSoAndKeepsTheList() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentRemoveClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        row(list, 0).performClick();
        // unreachable from AppTest runs the removal while requests get no reply; the awaited
        // dialog is the FAILED message.
        unreachable(() -> {
            activity.findViewById(R.id.removeClubBtn).performClick();
            awaitDialog(FAILED);
        });
        // Both clubs stay listed and the remove button stays visible for another try.
        assertEquals(2, rows(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeClubBtn).getVisibility());
    }

    @Test
    public void earningsShowSongsAndShoutOutsWithTheirAmounts() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyEarnings());
        RecyclerView songs = loaded(activity, R.id.songsList);
        // The pattern matches any text with a digit anywhere, for example "$12"; text without a
        // digit fails.
        assertTrue(text(row(songs, 0), R.id.amountTv).matches(".*\\d.*"));

        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView shoutOuts = loaded(activity, R.id.shoutOutsList);
        assertTrue(text(row(shoutOuts, 0), R.id.amountTv).matches(".*\\d.*"));
    }

    // The requests, accepted requests and earnings screens.

    @Test
    public void aBroaderSearchOnTheRequestsBringsBackRowsTheNarrowerOneLeftOut() {
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentMyRequests());
        RecyclerView songs = loaded(activity, R.id.songsList);
        // The adapter's Filter is used directly rather than the toolbar search; filtering finishes
        // asynchronously, hence the await after each call.
        android.widget.Filter songFilter = ((android.widget.Filterable) songs.getAdapter()).getFilter();
        songFilter.filter("Levels");
        await(() -> rows(songs) == 1);
        // "e" is broader than "Levels", so the count must rise from 1 to 2, which shows each
        // filter runs over the full list and not the last filtered one.
        songFilter.filter("e");
        await(() -> rows(songs) == 2);

        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView shoutOuts = loaded(activity, R.id.shoutOutsList);
        android.widget.Filter shoutOutFilter = ((android.widget.Filterable) shoutOuts.getAdapter()).getFilter();
        // "Jennyx" matches nothing, and the shorter "Jenny" must then bring one row back.
        shoutOutFilter.filter("Jennyx");
        await(() -> rows(shoutOuts) == 0);
        shoutOutFilter.filter("Jenny");
        await(() -> rows(shoutOuts) == 1);
    }

    @Test
    public void anEarningDeletedUnderASearchStaysGoneWhenTheSearchIsCleared() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyEarnings());
        RecyclerView songs = loaded(activity, R.id.songsList);
        int allSongs = rows(songs);
        AppTest.search(activity, R.id.toolbar, "Daft");
        EarningSongAdapter songAdapter = (EarningSongAdapter) songs.getAdapter();
        // The search runs asynchronously; once songsList is no longer the same object as fullList
        // the filtered list is in place, so delete(0) acts on it.
        await(() -> songAdapter.songsList != songAdapter.fullList);
        songAdapter.delete(0);
        AppTest.search(activity, R.id.toolbar, "");
        // The deletion must also have reached the full list, leaving it one row short.
        assertEquals(allSongs - 1, rows(songs));

        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView shoutOuts = loaded(activity, R.id.shoutOutsList);
        int allShoutOuts = rows(shoutOuts);
        AppTest.search(activity, R.id.toolbar, "Grad");
        EarningShoutOutAdapter shoutOutAdapter = (EarningShoutOutAdapter) shoutOuts.getAdapter();
        // The same wait, this time for the shout-out adapter's filtered list to replace its full
        // list.
        await(() -> shoutOutAdapter.shoutoutsList != shoutOutAdapter.fullList);
        shoutOutAdapter.delete(0);
        AppTest.search(activity, R.id.toolbar, "");
        assertEquals(allShoutOuts - 1, rows(shoutOuts));
    }

    @Test
    public void pullingToRefreshWhileOfflineStopsTheSpinner() throws Exception {
        for (android.support.v4.app.Fragment screen : new android.support.v4.app.Fragment[] {
                new FragmentMyRequests(), new FragmentAcceptedRequests(), new FragmentMyEarnings()}) {
            MainActivity activity = PlaylistTest.open("1", "0", screen);
            loaded(activity, R.id.songsList);
            // refreshOffline from AppTest reports whether the spinner is still turning; the class
            // name is the assertion message, so a failure names the screen.
            assertFalse(screen.getClass().getSimpleName(), refreshOffline(activity));
        }
    }

    @Test
    public void leavingAScreenWhileItLoadsClosesItsDialogWithoutACrash() {
        // The fragments are kept in variables so their progress dialogs can be checked after they
        // are replaced.
        FragmentMyRequests requests = new FragmentMyRequests();
        FragmentAcceptedRequests accepted = new FragmentAcceptedRequests();
        FragmentMyEarnings earnings = new FragmentMyEarnings();
        for (android.support.v4.app.Fragment screen : new android.support.v4.app.Fragment[] {requests, accepted, earnings}) {
            MainActivity activity = PlaylistTest.open("1", "0", screen);
            // Swapping in an empty Fragment removes the screen while it may still be loading;
            // settle lets the pending work run.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new android.support.v4.app.Fragment()).commitNow();
            settle();
        }
        // Each screen's progress dialog must be closed once it has left.
        assertFalse(requests.pd.isShowing());
        assertFalse(accepted.pd.isShowing());
        assertFalse(earnings.pd.isShowing());
    }
}
