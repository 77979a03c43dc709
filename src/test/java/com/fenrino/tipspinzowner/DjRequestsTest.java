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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15-18 and 21: a DJ's (an artist's) requests, clubs and earnings, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DjRequestsTest extends AppTest {

    static RecyclerView loaded(MainActivity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        await(() -> rows(list) > 0);
        return list;
    }

    /** Accepts the first song request, to be played within the next three songs. */
    static void acceptFirstSong(RecyclerView list) {
        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        ListView when = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        when.performItemClick(when.getAdapter().getView(0, null, when), 0, 0);
    }

    @Test
    public void djAcceptsASongRequestWithWhenToPlayIt() throws Exception {
        AppTest.goOnline("1");
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        int pending = rows(list);
        String song = text(row(list, 0), R.id.songNameTv);

        acceptFirstSong(list);
        await(() -> rows(list) == pending - 1);
        assertTrue(AppTest.post("dj/getallacceptedrequestsbyuserId.php", "user_id=2").contains(song));
    }

    @Test
    public void artistAcceptsASongRequest() throws Exception {
        AppTest.goOnline("3");
        MainActivity activity = PlaylistTest.open("3", "1", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        String song = text(row(list, 0), R.id.songNameTv);

        acceptFirstSong(list);
        await(() -> rows(list) == 0);
        assertTrue(AppTest.post("artist/getallacceptedrequestsbyuserId.php", "user_id=4").contains(song));
    }

    @Test
    public void acceptingWhileOfflineShowsTheStatusDialogAndSendsNothing() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyRequests());
        RecyclerView list = loaded(activity, R.id.songsList);
        int pending = rows(list);
        String before = AppTest.post("dj/getallunacceptedrequestsbyuserId.php", "user_id=2");

        row(list, 0).findViewById(R.id.acceptLayout).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("You cannot accept this request as you are offline", text(status.getWindow().getDecorView(), R.id.textMsgTv));
        assertEquals(pending, rows(list));
        assertEquals(before, AppTest.post("dj/getallunacceptedrequestsbyuserId.php", "user_id=2"));
    }

    @Test
    public void declineRemovesTheShoutOutRow() throws Exception {
        AppTest.goOnline("1");
        MainActivity activity = PlaylistTest.open("1", "1", new FragmentMyRequests());
        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView list = loaded(activity, R.id.shoutOutsList);
        int pending = rows(list);

        row(list, 0).findViewById(R.id.declineLayout).performClick();
        AppTest.confirm();
        awaitDialog("You have declined this shoutout request");
        assertEquals(pending - 1, rows(list));
    }

    @Test
    public void anEmptyTabSaysNoRequestsFound() {
        AppTest.signIn("1", "1");
        Config.saveSharedPreferences(RuntimeEnvironment.getApplication(), "userId", "6");
        MainActivity activity = org.robolectric.Robolectric.setupActivity(MainActivity.class);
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
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(song));

        row(list, 0).findViewById(R.id.playedBtn).performClick();
        AppTest.confirm();
        await(() -> rows(list) == accepted - 1);
        assertTrue(AppTest.post("dj/getallmyearningsrequestsbyuserId.php", "user_id=2").contains(song));
    }

    @Test
    public void addClubsAsksForApprovalAtAClubInAnotherStatePickedThroughTheStateFilter() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentAddClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        int inOwnState = rows(list);

        shadowOf(activity).clickMenuItem(R.id.action_select_state);
        Dialog states = ShadowDialog.getLatestDialog();
        states.findViewById(R.id.selectAllTv).performClick();
        states.findViewById(R.id.goBtn).performClick();
        await(() -> rows(list) > inOwnState);

        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.clubNameTv).equals("Empire Hall")) {
                row(list, i).performClick();
            }
        }
        activity.findViewById(R.id.addClubBtn).performClick();
        await(() -> AppTest.dialogMessage() != null && AppTest.dialogMessage().startsWith("Your request has been sent"));
        assertTrue(AppTest.post("dj/clubowner_getclubownerdjrequestlistbyuserid.php", "user_id=1").contains("Empire Hall"));
    }

    @Test
    public void anArtistCannotAskAgainAtAManagerThatApprovedHim() {
        MainActivity activity = PlaylistTest.open("3", "0", new FragmentAddClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        FragmentAddClubs screen = (FragmentAddClubs) activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.clubNameTv).equals("Stage Right Mgmt")) {
                row(list, i).performClick();
            }
        }
        assertTrue(screen.clubSelectedList.isEmpty());
    }

    @Test
    public void removeClubsDropsTwoClubsOneAfterTheOtherFromTheSameScreen() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentRemoveClubs());
        RecyclerView list = loaded(activity, R.id.clubList);
        assertEquals(2, rows(list));
        String first = text(row(list, 0), R.id.clubNameTv);

        row(list, 0).performClick();
        activity.findViewById(R.id.removeClubBtn).performClick();
        await(() -> rows(list) == 1);
        String second = text(row(list, 0), R.id.clubNameTv);
        row(list, 0).performClick();
        activity.findViewById(R.id.removeClubBtn).performClick();
        await(() -> rows(list) == 0);
        String approved = AppTest.post("dj/getapprovedclubsbyuserid.php", "user_id=2");
        assertFalse(approved.contains(first));
        assertFalse(approved.contains(second));
    }

    @Test
    public void earningsShowSongsAndShoutOutsWithTheirAmounts() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyEarnings());
        RecyclerView songs = loaded(activity, R.id.songsList);
        assertTrue(text(row(songs, 0), R.id.amountTv).matches(".*\\d.*"));

        activity.findViewById(R.id.reqShoutOutBtn).performClick();
        RecyclerView shoutOuts = loaded(activity, R.id.shoutOutsList);
        assertTrue(text(row(shoutOuts, 0), R.id.amountTv).matches(".*\\d.*"));
    }
}
