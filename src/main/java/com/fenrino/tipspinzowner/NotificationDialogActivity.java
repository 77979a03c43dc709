/*
 * Shows a pushed message as a small dialog-like screen whose OK button reopens MainActivity at
 * page 1. MyFirebaseMessagingService starts it with the text in the "message" extra while the app
 * is in the foreground.
 */
package com.fenrino.tipspinzowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class NotificationDialogActivity extends AppCompatActivity {
    TextView messageTv;
    Button okBtn;
    String message = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification_dialog);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Multiplying before dividing keeps the 80 percent width exact enough in integer math:
        // 1080 px gives 864, while 80 / 100 alone would be 0.
        params.width = width * 80 / 100;
        getWindow().setAttributes(params);
        // Outside touches do not close it; only OK or Back does.
        setFinishOnTouchOutside(false);

        Intent in = getIntent();
        if (in != null) {
            // A missing extra gives null here, which setText shows as empty text.
            message = in.getStringExtra("message");
        }

        messageTv = (TextView) findViewById(R.id.messageTv);
        okBtn = (Button) findViewById(R.id.okBtn);

        messageTv.setText(message);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(NotificationDialogActivity.this, MainActivity.class);
                in.putExtra("positionForDj", 1);
                // MainActivity starts in a cleared task and reads positionForDj 1 in onCreate. For
                // user types 1 and 3 that shows FragmentMyRequests.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });


    }
}
