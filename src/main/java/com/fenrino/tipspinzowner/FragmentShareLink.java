/*
 * Shows one button that opens the system share chooser with a plain-text invite carrying the app's
 * iOS and Android download links.
 */
package com.fenrino.tipspinzowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shares the app's download links, the ones the accepted-request share texts carry.
 */
public class FragmentShareLink extends Fragment {

    Button shareBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_link, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("Share Link");

        shareBtn = (Button) rootView.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with type text/plain offers the message to any app that accepts
                // plain text. createChooser makes the system show the list of those apps on every
                // tap rather than going straight to a default app.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Join TIPSPINZ now and earn money." +
                        "\n\nClick on the following link to download TIPSPINZ for iOS : http://itunes.apple.com/app/id1247877966 \n\n" +
                        "Click on the following link to download the app for Android : https://play.google.com/store/apps/details?id=com.fenrino.tipspinzowner");
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        return rootView;
    }
}
