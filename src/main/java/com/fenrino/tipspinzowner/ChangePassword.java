/*
 * Collects the old password, a new one and its repeat, then posts them with the stored user id as
 * a form-encoded request to an endpoint chosen by userType. The click handler only checks that
 * each field is non-empty and that a connection exists. ChangePasswordTask makes the network call
 * off the main thread. Its onPostExecute reads the JSON reply, clearing the fields when success is
 * 1 or showing the server's "msg" when it is 0.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Read in onCreate. The values "1" and "3" choose the endpoint.
     */
    String userType = "";

    EditText oldPasswordEt, newPasswordEt, confirmPwdEt;

    Button submitBtn;

    ProgressDialog pd;

    /**
     * Reset to true on each submit tap.
     */
    Boolean isValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");

        oldPasswordEt = (EditText) findViewById(R.id.oldPasswordEt);
        newPasswordEt = (EditText) findViewById(R.id.newPasswordEt);
        confirmPwdEt = (EditText) findViewById(R.id.confirmPwdEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);

        userType = Config.getSharedPreferences(ChangePassword.this, "userType");

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and each overwrites message, so with every field empty
                // the dialog reads "Must enter confirm password".
                isValid = true;
                String message = "";

                // equalsIgnoreCase("") is true only for an empty string, so input made only of
                // spaces passes.
                if (oldPasswordEt.getText().toString().equalsIgnoreCase("")) {

                    isValid = false;
                    message = "Must enter old password";
                }

                if (newPasswordEt.getText().toString().equalsIgnoreCase("")) {

                    isValid = false;
                    message = "Must enter new password";
                }

                if (confirmPwdEt.getText().toString().equalsIgnoreCase("")) {

                    isValid = false;
                    message = "Must enter confirm password";
                }

                if (isValid) {

                    if (Config.isConnectedToInternet(ChangePassword.this)) {

                        // The four arguments become, in order, user_id, oldpassword, newpassword
                        // and repeatpassword in doInBackground.
                        new ChangePasswordTask().execute(Config.getSharedPreferences(ChangePassword.this, "userId"),
                                oldPasswordEt.getText().toString(),
                                newPasswordEt.getText().toString(),
                                confirmPwdEt.getText().toString());
                    } else {

                        Config.showAlertForInternet(ChangePassword.this);
                    }

                } else {

                    Config.showDialog(ChangePassword.this, message);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the up arrow, hides the keyboard before going back.
        Config.hideKeyboard(ChangePassword.this);
        onBackPressed();
        return true;
    }

    class ChangePasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(ChangePassword.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = "", link = "";
            try {

                // Any other userType leaves link as "", so new URL throws; the catch below logs it
                // and result stays "".
                if (userType.equals("1")) {

                    link = "https://www.clubapp.example/app/api_test2/dj/changepassword.php";
                } else if (userType.equals("3")) {

                    link = "https://www.clubapp.example/app/api_test2/artist/changepassword.php";
                }

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // Uri.Builder percent-encodes each pair, and getEncodedQuery gives a body such as
                // "user_id=...&oldpassword=...".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("oldpassword", strings[1])
                        .appendQueryParameter("newpassword", strings[2])
                        .appendQueryParameter("repeatpassword", strings[3]);

                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Only a 200 response is read. Any other code yields an empty result.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {

                        // Lines are joined without newlines, which still parses as JSON.
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {

                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before parsing, so a parse failure still unlocks the screen.
            pd.dismiss();
            try {

                // An empty result makes JSONObject throw. The catch only logs it, so the user sees
                // no message.
                JSONObject jobj_Data = new JSONObject(s);
                int success = jobj_Data.getInt("success");

                // Values of success other than 1 and 0 are ignored.
                if (success == 1) {

                    Config.showDialog(ChangePassword.this, "Your password has been changed successfully");

                    oldPasswordEt.setText("");
                    newPasswordEt.setText("");
                    confirmPwdEt.setText("");
                } else if (success == 0) {

                    Config.showDialog(ChangePassword.this, jobj_Data.getString("msg"));
                }
            } catch (Exception e) {

                Log.e("JSON Exception", "ChangePasswordTask Message : " + e.getMessage());
            }
        }
    }
}
