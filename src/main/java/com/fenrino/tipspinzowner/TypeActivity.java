/*
 * Lets the user pick one of four account types before signing in. Each button stores its own code
 * under the "userType" shared preference, "0" for club owner, "1" for DJ, "2" for company and "3"
 * for artist, and then starts LoginActivity. This screen keeps no state of its own; the chosen
 * type is passed on only through that preference.
 */
package com.fenrino.tipspinzowner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class TypeActivity extends AppCompatActivity {

    Button clubOwnerBtn, djBtn, companyBtn, artistBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);

        clubOwnerBtn = findViewById(R.id.clubOwnerBtn);
        djBtn = findViewById(R.id.djBtn);
        companyBtn = findViewById(R.id.companyBtn);
        artistBtn = findViewById(R.id.artistBtn);

        // All four handlers follow the same two steps and differ only in the stored code, so a new
        // type needs a new button, a distinct code and the same save-then-start order.
        clubOwnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.saveSharedPreferences(TypeActivity.this, "userType", "0");
                Intent intent = new Intent(TypeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        djBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.saveSharedPreferences(TypeActivity.this, "userType", "1");
                Intent intent = new Intent(TypeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        companyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.saveSharedPreferences(TypeActivity.this, "userType", "2");
                Intent intent = new Intent(TypeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        artistBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.saveSharedPreferences(TypeActivity.this, "userType", "3");
                Intent intent = new Intent(TypeActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }
}
