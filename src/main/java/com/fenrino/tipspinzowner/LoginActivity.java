/*
 * Validates the email and password form, then posts them, together with a device type and the
 * Firebase push token, to the login script for the saved user type. On success it saves the user's
 * id, name, city, state, online flag and picture path to preferences, closes itself and opens
 * MainActivity. At start it also fetches the states list in the background, with no dialog. Both
 * requests build their URLs through link().
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Login for the type saved by TypeActivity. Types "0"/"1" use the dj endpoints and "2"/"3" the
 * artist endpoints. It also saves the states list ("stateArray") that the sign-up screens read.
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailEt, passwordEt;
    Button loginBtn;
    TextView signUpTv;
    ProgressDialog pd;
    /**
     * device_type stays "0". push_id is filled in onCreate and later sent as device_id.
     */
    String email = "", password = "", device_type = "0", push_id = "", userType = "";
    Boolean isValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Getting the push id
        push_id = FirebaseInstanceId.getInstance().getToken();
        // The token is saved under "token", as well as being kept for the login request.
        Config.saveSharedPreferences(LoginActivity.this, "token", push_id);
        userType = Config.getSharedPreferences(LoginActivity.this, "userType");

        emailEt = (EditText) findViewById(R.id.emailEt);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        signUpTv = (TextView) findViewById(R.id.signUpTv);

        // Only DJs and artists sign up in the app.
        if (userType.equals("1") || userType.equals("3")) {
            signUpTv.setVisibility(View.VISIBLE);
        } else {
            signUpTv.setVisibility(View.GONE);
        }

        // Runs only when online and shows no dialog or alert. It saves only on success, so a
        // failure leaves any earlier stateArray in place.
        if (Config.isConnectedToInternet(LoginActivity.this)) {
            new GetStatesTask().execute();
        }

        signUpTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid = true;
                email = emailEt.getText().toString();
                password = passwordEt.getText().toString();
                Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                Matcher matcher = pattern.matcher(email);

                String message = "";
                if (email.equalsIgnoreCase("")) {
                    isValid = false;
                    message = "Must enter email id";
                } else if (!matcher.matches()) {
                    isValid = false;
                    message = "Email Id is invalid";
                }
                // Checked after the email, so when both checks fail the dialog shows the password
                // message.
                if (password.equalsIgnoreCase("")) {
                    isValid = false;
                    message = "Must enter password";
                }
                if (isValid) {
                    if (Config.isConnectedToInternet(LoginActivity.this)) {
                        new LoginTask().execute(email, password, device_type, push_id);
                    } else {
                        Config.showAlertForInternet(LoginActivity.this);
                    }
                } else {
                    Config.showDialog(LoginActivity.this, message);
                }
            }
        });
    }

    /**
     * Joins the folder that FormPost.folder gives for the saved type, and the script name, onto a
     * fixed base.
     */
    String link(String name) {
        return "https://www.api.example/app/api_test2/" + FormPost.folder(userType) + "/" + name;
    }

    // Login Task
    class LoginTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("email", strings[0])
                    .appendQueryParameter("password", strings[1])
                    .appendQueryParameter("device_type", strings[2])
                    .appendQueryParameter("device_id", strings[3]);
            // The same user_type values as MainActivity's LogoutTask sends.
            if (userType.equals("0")) {
                builder.appendQueryParameter("user_type", "club_owner");
            } else if (userType.equals("1")) {
                builder.appendQueryParameter("user_type", "dj");
            } else if (userType.equals("2")) {
                builder.appendQueryParameter("user_type", "company");
            } else if (userType.equals("3")) {
                builder.appendQueryParameter("user_type", "artist");
            }
            return FormPost.post(link("login.php"), builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("success");
                // Only codes 1 and 0 are handled; any other code leaves the screen as it is.
                if (code == 1) {
                    Config.saveSharedPreferences(LoginActivity.this, "userId", jsonObject.getString("user_id"));
                    Config.saveSharedPreferences(LoginActivity.this, "fullName", jsonObject.getString("fullname"));
                    Config.saveSharedPreferences(LoginActivity.this, "cityId", jsonObject.getString("city_id"));
                    Config.saveSharedPreferences(LoginActivity.this, "stateId", jsonObject.getString("state_id"));
                    Config.saveSharedPreferences(LoginActivity.this, "isOnline", jsonObject.getString("is_online"));
                    Config.saveSharedPreferences(LoginActivity.this, "profileImage", jsonObject.getString("profilepictureimageurl"));
                    // Finishing takes login off the back stack, so Back from MainActivity does not
                    // return here.
                    finish();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if (code == 0) {
                    Config.showDialog(LoginActivity.this, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "LoginTask Message : " + e.getMessage());
            }
        }
    }

    /**
     * Saves the states with their cities as "stateArray", which RegisterActivity and
     * CompleteProfile read.
     */
    class GetStatesTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Posts no parameters, since the states list does not depend on the user.
            return FormPost.post(link("state_list.php"), new Uri.Builder());
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Saved as JSON text, and only when success is 1.
                if (jsonObject.getInt("success") == 1) {
                    Config.saveSharedPreferences(LoginActivity.this, "stateArray", jsonObject.getJSONArray("states").toString());
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "GetStatesTask Message : " + e.getMessage());
            }
        }
    }
}
