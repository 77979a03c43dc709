/*
 * Checks MainActivity's navigation drawer for the owner type and the DJ type, and logging out from
 * the artist type. shown flushes pending fragment transactions before reading the container, so a
 * tap's new screen is visible. tapDrawer clicks a position with a view taken from the drawer's own
 * adapter.
 */
package com.fenrino.tipspinzowner;

import static com.fenrino.tipspinzowner.AppTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.fenrino.tipspinzowner.clubowner.FragmentClubList;
import com.fenrino.tipspinzowner.clubowner.FragmentDjApprovalRequests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drawer navigation on both sides, and log out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    static Fragment shown(MainActivity activity) {
        // Drawer taps commit fragment transactions asynchronously; running them first lets
        // findFragmentById see the new screen.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    static void tapDrawer(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // The position is passed as both the position and the row id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
    }

    @Test
    public void drawerTapShowsThePositionsScreenOnTheOwnerSide() {
        AppTest.signIn("0", "0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof FragmentDjApprovalRequests);
        // Type "0" opens on the approval requests screen with 9 drawer rows, and index 4 opens the
        // club list.
        assertEquals(9, ((ListView) activity.findViewById(R.id.drawerList)).getCount());

        tapDrawer(activity, 4);
        assertTrue(shown(activity) instanceof FragmentClubList);
    }

    @Test
    public void drawerTapShowsThePositionsScreenOnTheDjSide() {
        AppTest.signIn("1", "0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof FragmentMyProfile);
        // Type "1" opens on the profile with 16 drawer rows, and index 1 opens the requests
        // screen.
        assertEquals(16, ((ListView) activity.findViewById(R.id.drawerList)).getCount());

        tapDrawer(activity, 1);
        assertTrue(shown(activity) instanceof FragmentMyRequests);
    }

    @Test
    public void logoutClearsTheSavedUserAndReturnsToTheTypeChoice() {
        AppTest.signIn("3", "0");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Index 15 asks for confirmation, and its positive button confirms the log out.
        tapDrawer(activity, 15);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The activity must finish, start TypeActivity, and leave neither userId nor userType
        // saved.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TypeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Config.getSharedPreferences(RuntimeEnvironment.getApplication(), "userId"));
        assertNull(Config.getSharedPreferences(RuntimeEnvironment.getApplication(), "userType"));
    }
}
