/*
 * Checks how MyFirebaseMessagingService handles a pushed message whose "Message" field holds JSON
 * with a code, a title and a text. appIs sets the app's process importance on the shadow
 * ActivityManager; push creates the service and calls onMessageReceived directly. posted and opens
 * read back notification 0 and the Intent stored in its content PendingIntent. Code 102 in the
 * background posts a notification and sets "isOnline". Codes 103 and 104 in the foreground start
 * NotificationDialogActivity and post nothing. An unparsable body or code 105 still posts a
 * notification that opens MainActivity.
 */
package com.fenrino.tipspinzowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A pushed message. Firebase's servers can't be had here, so the test delivers the
 * message to the registered service as Firebase would.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    Application app = RuntimeEnvironment.getApplication();

    /** The app's process, in the foreground or in the background. */
    void appIs(int importance) {
        // Replaces the shadow's process list with a single entry for this package, at the given
        // importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    void push(String message) {
        Bundle data = new Bundle();
        data.putString("Message", message);
        // A fresh service instance is created for each push.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    static String body(int code) {
        // body(102) gives
        // {"code":102,"notification_title":"Tipspinz","notification_message":"Message 102"}, which
        // is why the tests compare against "Message " + code.
        return "{\"code\":" + code + ",\"notification_title\":\"Tipspinz\",\"notification_message\":\"Message " + code + "\"}";
    }

    Notification posted() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing has been posted under id 0; the foreground request test relies
        // on that.
        return shadowOf(manager).getNotification(0);
    }

    static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void onlineAcceptedInTheBackgroundPostsANotificationAndMarksTheDjOnline() {
        // Signs in with user type "1" before the push; the push then sets the "isOnline"
        // preference checked below.
        AppTest.signIn("1", "0");
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        push(body(102));

        Notification notification = posted();
        assertEquals("Message 102", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());
        assertEquals("1", Config.getSharedPreferences(app, "isOnline"));
    }

    @Test
    public void requestCodesInTheForegroundOpenTheDialogInsteadOfANotification() {
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        for (int code : new int[]{103, 104}) {
            push(body(code));
            // Each pass takes the next started activity, so each of the two codes must start its
            // own dialog.
            Intent dialog = shadowOf(app).getNextStartedActivity();
            assertEquals(NotificationDialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals("Message " + code, dialog.getStringExtra("message"));
        }
        // Neither foreground request code posted a notification.
        assertNull(posted());
    }

    @Test
    public void anUnparsableBodyStillPostsANotificationThatOpensMainActivity() {
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        push("not json");
        assertEquals(MainActivity.class.getName(), opens(posted()).getComponent().getClassName());
    }

    @Test
    public void anUnknownCodeStillPostsANotificationThatOpensMainActivity() {
        appIs(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        push(body(105));
        Notification notification = posted();
        assertEquals("Message 105", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());
    }

    @Test
    public void theDialogsOkOpensMainActivityAtPositionOneInAFreshTask() {
        Intent intent = new Intent(app, NotificationDialogActivity.class).putExtra("message", "A new song request");
        NotificationDialogActivity dialog = Robolectric.buildActivity(NotificationDialogActivity.class, intent).setup().get();
        assertEquals("A new song request", ((TextView) dialog.findViewById(R.id.messageTv)).getText().toString());

        dialog.findViewById(R.id.okBtn).performClick();
        Intent main = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The default of 0 means a missing extra fails this check; the expected position is 1.
        assertEquals(1, main.getIntExtra("positionForDj", 0));
        // FLAG_ACTIVITY_CLEAR_TASK must be among the flags, so MainActivity opens in a fresh task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
