/*
 * Turns each incoming push message into either a system notification or, when the app is in front,
 * a dialog screen. onMessageReceived hands the data payload's "Message" value and the notification
 * body each to sendNotification. sendNotification parses that string as JSON for a code, title and
 * text. The code chooses how MainActivity is opened; 102 also stores online and user-type values,
 * and 103 and 104 point MainActivity at page 1. A scan of running processes then decides whether
 * to show NotificationDialogActivity directly or post a notification that opens MainActivity.
 */
package com.fenrino.tipspinzowner;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Context context = this;
    /**
     * Set to 1 when the last scan found this app's process in the foreground, else 0. As a field
     * it is only rewritten when that process is found, so a scan with no match reuses the previous
     * message's value.
     */
    int isForeground = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("In FirebaseMsgService", "In OnMsgReceived");

        if (remoteMessage.getData().size() > 0) {
            // Only the "Message" key of the data map is used; other keys are ignored.
            sendNotification(remoteMessage.getData().get("Message"));
        }


        // A message carrying both a data map and a notification reaches sendNotification twice,
        // once for each payload.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(String messageBody) {

        String title = "";
        String message = "";
        Log.e("In FirebaseMsgService", "In SendNotification");

        // If parsing fails before code is read, 101 stays. Fields read before the failure keep
        // their values, and the rest stay empty.
        int code = 101;

        try {
            JSONObject jsonObject = new JSONObject(messageBody);

            code = jsonObject.getInt("code");
            title = jsonObject.getString("notification_title");
            message = jsonObject.getString("notification_message");


        } catch (JSONException e1) {
            Log.e("Exception", "Exception : " + e1.getMessage());
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Example: {"code":103,...} opens MainActivity with positionForDj 1. An unknown code such
        // as 105 keeps the plain intent from the line above.
        if (code == 101) {
            intent = new Intent(this, MainActivity.class);

        } else if (code == 102) {
            intent = new Intent(this, MainActivity.class);
            // Code 102 writes both values before any screen opens, so a MainActivity launched from
            // this notification reads user type 1 in onCreate.
            Config.saveSharedPreferences(MyFirebaseMessagingService.this, "isOnline", "1");
            Config.saveSharedPreferences(MyFirebaseMessagingService.this, "userType", "1");

        } else if ((code == 103) || (code == 104)) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("positionForDj", 1);
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process whose name equals this package counts. The loop visits every entry,
            // so the last match decides.
            if (getApplicationContext().getPackageName().equals(appProcess.processName)) {
                Log.e("In If ", "PackageName Same : " + appProcess.processName);
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

//                App is Foreground

                    Log.e("Foreground App", appProcess.processName);
                    isForeground = 1;
                    if ((code == 103) || (code == 104)) {
                        Intent in = new Intent(context, NotificationDialogActivity.class);
                        // NEW_TASK is needed to start an activity from a service context.
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putExtra("message", message); // providing the message to the next activity
                        startActivity(in);
                    }

                } else {

//                    App is Background
                    Log.e("Background App", appProcess.processName);
                    isForeground = 0;
                }
            }
        }


        Log.e("In FirebaseMsgService", "Message Value is : " + message);
        // Posts unless the app is in the foreground and code is 103 or 104, which the dialog above
        // already showed. For example, a foreground message with 101 still posts.
        if (isForeground == 0 || (isForeground == 1) && ((code != 103) && (code != 104))) {

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With request code 0 and FLAG_ONE_SHOT, the PendingIntent can be used once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setColor(Color.parseColor("#ffffff"))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every post uses id 0, so a new notification replaces any that is still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }


    }
}
