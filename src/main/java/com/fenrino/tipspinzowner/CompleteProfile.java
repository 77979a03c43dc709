/*
 * Collects the rest of a signup: password, contact number, state, city and acceptance of terms.
 * The email, name and gender arrive in the starting Intent. The state and city fields suggest
 * names from a JSON list cached in shared preferences, and their item clicks turn a chosen name
 * into stateId and cityId. The submit button checks all fields before starting RegisterTask.
 * RegisterTask posts the form in the background, saves the returned profile in shared preferences,
 * and then opens Stripe Connect onboarding in the browser.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteProfile extends AppCompatActivity {

EditText passwordEt, contactNumberEt;
AutoCompleteTextView stateEt, cityEt;
ImageView passwordIv, checkedIv, stateIv, cityIv, contactNumberIv;
TextView loginTv;
Button completeProfileBtn;
ProgressDialog pd;
/**
 * Starts as an empty array, so the state adapter still gets a valid array when no cached list
 * exists.
 */
String[] states = new String[0];
String[] cities;
/**
 * Each state entry has StateName, StateId and a Cities array of objects with CityName and CityId.
 */
JSONArray stateArray, cityArray;
Boolean isValid;
/**
 * Counts taps on the terms checkbox; only its parity matters.
 */
int count = 0;
String email = "";
String password = "";
String fullName = "";
String contactNumber = "";
String gender = "";
String state = "";
String city = "";
String device_type = "0";
String push_id = "";
/**
 * Zero means no state or city has been resolved from a suggestion yet, and submit treats that as
 * missing.
 */
int stateId = 0;
int cityId = 0;
/**
 * Read from shared preferences in onCreate; RegisterTask chooses the signup endpoint by it.
 */
String userType = "";


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complete_profile);
    Intent in = getIntent();
    if (in != null) {
        email = in.getStringExtra("email");
        fullName = in.getStringExtra("fullName");
        gender = in.getStringExtra("gender");
    }
    // The token is fetched on every start. It is saved when none is stored or when the stored one
    // differs, ignoring case.
    if (Config.getSharedPreferences(CompleteProfile.this, "token") == null) {
        push_id = FirebaseInstanceId.getInstance().getToken();
        Config.saveSharedPreferences(CompleteProfile.this, "token", push_id);
    } else {
        push_id = FirebaseInstanceId.getInstance().getToken();
        if (!Config.getSharedPreferences(CompleteProfile.this, "token").equalsIgnoreCase(push_id)) {
            Config.saveSharedPreferences(CompleteProfile.this, "token", push_id);
        }
    }
    userType = Config.getSharedPreferences(CompleteProfile.this, "userType");
    Log.e("In CompleteProfile", "Push Id Value : " + push_id);
    // Without a cached list, states stays empty and the state field offers no suggestions.
    if (Config.getSharedPreferences(CompleteProfile.this, "stateArray") != null) {
        try {
            stateArray = new JSONArray(Config.getSharedPreferences(CompleteProfile.this, "stateArray"));
            Log.e("In CompleteProfile", "State Array : " + stateArray.toString());
            states = new String[stateArray.length()];
            for (int i = 0; i < stateArray.length(); i++) {
                JSONObject jsonObject = stateArray.getJSONObject(i);
                states[i] = jsonObject.getString("StateName");
            }
        } catch (JSONException je) {
            Log.e("In CompleteProfile", "JSON Decoding Excp : " + je.getMessage());
        }
    }
    Log.e("In CompleteProfile", "State List : " + states);

    passwordEt = (EditText) findViewById(R.id.passwordEt);
    contactNumberEt = (EditText) findViewById(R.id.contactNumberEt);
    stateEt = (AutoCompleteTextView) findViewById(R.id.stateEt);
    cityEt = (AutoCompleteTextView) findViewById(R.id.cityEt);

    passwordIv = (ImageView) findViewById(R.id.passwordIv);
    contactNumberIv = (ImageView) findViewById(R.id.contactNumberIv);
    stateIv = (ImageView) findViewById(R.id.stateIv);
    cityIv = (ImageView) findViewById(R.id.cityIv);

    checkedIv = (ImageView) findViewById(R.id.checkedIv);
    loginTv = (TextView) findViewById(R.id.loginTv);

    completeProfileBtn = (Button) findViewById(R.id.completeProfileBtn);
    ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>
            (CompleteProfile.this, R.layout.row_state_list, R.id.stateNameTv, states);
    stateEt.setAdapter(stateAdapter);
    // On state selection, store its id and fill the city suggestions
    stateEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Clearing the city first stops a city from the previous state from staying paired
            // with the new stateId.
            cityEt.setText("");
            cityId = 0;
            try {
                // Entries named State, ignoring case, are skipped. The state object is found by
                // the field's text rather than by position, and its Cities array rebuilds the city
                // suggestions. A state with 3 cities gives a 3-item city list.
                if (!states[position].equalsIgnoreCase("State")) {
                    Log.e("In CompleteProfile", "OnItemClick value : " + stateEt.getText().toString());
                    for (int i = 0; i < stateArray.length(); i++) {
                        JSONObject jsonObject = stateArray.getJSONObject(i);
                        if (jsonObject.getString("StateName").equalsIgnoreCase(stateEt.getText().toString())) {
                            stateId = Integer.parseInt(jsonObject.getString("StateId"));
                            cityArray = jsonObject.getJSONArray("Cities");
                            Log.e("In CompleteProfile", "OnItemClick StateId : " + stateId);
                            if (cityArray.length() > 0) {
                                cities = new String[cityArray.length()];
                                for (int k = 0; k < cityArray.length(); k++) {
                                    JSONObject jsonObject1 = cityArray.getJSONObject(k);
                                    cities[k] = jsonObject1.getString("CityName");
                                }
                            } else {
                                // The empty array still replaces the city adapter below, so cities
                                // of the previous state disappear.
                                cities = new String[0];
                                isValid = false;
                                Config.showDialog(CompleteProfile.this, "Sorry, there are no cities " +
                                        "available in the selected state. Please select other one.");
                            }
                            ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>
                                    (CompleteProfile.this, R.layout.row_state_list,
                                            R.id.stateNameTv, cities);
                            cityEt.setAdapter(cityAdapter);
                        }
                    }
                }

            } catch (JSONException je) {
                Log.e("In CompleteProfile", "State OnItemClick Excp Mg : " + je.getMessage());
            }
        }
    });
    // On city selection, look up its id within the selected state
    cityEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                // Entries named City are skipped. The id is looked up only inside the state whose
                // StateId, compared as a string, equals stateId, so a same-named city in another
                // state can't supply it. If no name matches, cityId keeps its previous value.
                if (!cities[position].equalsIgnoreCase("City")) {
                    Log.e("In CompleteProfile", "OnItemClick value : " + cityEt.getText().toString());
                    for (int i = 0; i < stateArray.length(); i++) {
                        JSONObject jsonObject = stateArray.getJSONObject(i);
                        if (jsonObject.getString("StateId").equalsIgnoreCase("" + stateId)) {
                            cityArray = jsonObject.getJSONArray("Cities");
                            for (int k = 0; k < cityArray.length(); k++) {
                                JSONObject jsonObject1 = cityArray.getJSONObject(k);
                                if (jsonObject1.getString("CityName").equalsIgnoreCase(cityEt.getText().toString())) {
                                    cityId = Integer.parseInt(jsonObject1.getString("CityId"));
                                    Log.e("In CompleteProfile", "OnItemClick CityId : " + cityId);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException je) {
                Log.e("In Register", "City OnItemClick Exc Msg : " + je.getMessage());
            }
        }
    });

    passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                passwordIv.setImageResource(R.drawable.ic_password_selected);
            } else {
                passwordIv.setImageResource(R.drawable.ic_password);
            }
        }
    });

    contactNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                contactNumberIv.setImageResource(R.drawable.ic_contact_number_selected);
            } else {
                contactNumberIv.setImageResource(R.drawable.ic_contact_number);
            }
        }
    });

    stateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                stateIv.setImageResource(R.drawable.ic_location_selected);
            } else {
                stateIv.setImageResource(R.drawable.ic_location);
            }
        }
    });

    cityEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b) {
                cityIv.setImageResource(R.drawable.ic_location_selected);
            } else {
                cityIv.setImageResource(R.drawable.ic_location);
            }
        }
    });

    // An odd click count means the terms checkbox is checked
    checkedIv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ++count;
            if (count % 2 == 0) {
                checkedIv.setImageResource(R.drawable.ic_checkbox_unselected);
            } else {
                checkedIv.setImageResource(R.drawable.ic_checkbox_selected);
            }
        }
    });
    loginTv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closing this screen before opening login means Back from login won't return to this
            // form.
            finish();
            Intent in = new Intent(CompleteProfile.this, LoginActivity.class);
            startActivity(in);
        }
    });

    completeProfileBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Every check runs and each failure overwrites msg, so only the last failure is shown.
            // With an empty password and unticked terms, the dialog shows the terms message.
            isValid = true;
            password = passwordEt.getText().toString();
            contactNumber = contactNumberEt.getText().toString();
            String msg = "";

            if (password.equalsIgnoreCase("")) {
                isValid = false;
                msg = "Must enter password";
            }
            if (contactNumber.equalsIgnoreCase("")) {
                isValid = false;
                msg = "Must enter contact number";
            }

            // Both the id and the text are required: typing a name without picking a suggestion
            // leaves the id at 0.
            if (stateId == 0 || stateEt.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                msg = "Must enter state";
            }

            if (cityId == 0 || cityEt.getText().toString().equalsIgnoreCase("")) {
                isValid = false;
                msg = "Must enter city";
            }

            // An even tap count, including zero, means the terms box is unticked.
            if (count % 2 == 0) {
                isValid = false;
                msg = "Must agree to the terms and conditions";
            }

            if (isValid) {
                if (Config.isConnectedToInternet(CompleteProfile.this)) {
                    // The arguments are positional and must match the indexes read in
                    // doInBackground: email 0, password 1, name 2, gender 3, phone 4, city id 5,
                    // device type 6, push id 7. Only the city id is sent, not stateId.
                    new RegisterTask().execute(email, password, fullName, gender, contactNumber, "" + cityId, device_type, push_id);
                } else {
                    Config.showAlertForInternet(CompleteProfile.this);
                }
            } else {
                Config.showDialog(CompleteProfile.this, msg);
            }
        }
    });


}

/**
 * Sends the signup request on a background thread and handles the JSON reply back on the UI
 * thread. The progress dialog is kept in the activity's pd field, shown before the request and
 * dismissed in onPostExecute.
 */
class RegisterTask extends AsyncTask<String, Void, String> {
    String response = "", link = "";
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(CompleteProfile.this);
        pd.setMessage("Loading...");
        // Not cancelable, so the form can't be used again until the request finishes.
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... args) {
        try {

            // The signup endpoint depends on the user type
            if (userType.equals("1")) {
                link = "https://www.app-host.example/app/api_test2/dj/signup.php";
            } else if (userType.equals("3")) {
                link = "https://www.app-host.example/app/api_test2/artist/signup.php";
            }
            // A userType other than 1 or 3 leaves link empty, so building the URL throws. The
            // catch logs it and the task returns an empty response.
            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.connect();
            // The eight values become a form-encoded body of key=value pairs joined by &.
            // getEncodedQuery returns it without a leading question mark, with characters escaped,
            // e.g. @ in the email becomes %40.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("email", args[0])
                    .appendQueryParameter("password", args[1])
                    .appendQueryParameter("fullname", args[2])
                    .appendQueryParameter("gender", args[3])
                    .appendQueryParameter("phone_number", args[4])
                    .appendQueryParameter("city_id", args[5])
                    .appendQueryParameter("device_type", args[6])
                    .appendQueryParameter("device_id", args[7]);
            String query = builder.build().getEncodedQuery();
            Log.e("Query", "RegisterTask Query built");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            // A non-200 status returns an empty string. Body lines are joined without line breaks,
            // which a JSON reply tolerates.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
            }
            else {
                response="";

            }
        } catch (Exception e) {
            Log.e("Exception ", "Message is : " + e.getMessage());
        }
        Log.e("Response", "Value is : " + response);
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        try {
            // An empty or non-JSON result makes this parse throw and leads to the generic error
            // dialog. A success value other than 0 or 1 only closes the progress dialog.
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            if (success == 1) {
                // Saves the user id and profile image URL from the reply, together with the
                // locally held name, city id and state id. isVip starts as 0.
                Config.saveSharedPreferences(CompleteProfile.this, "userId", jsonObject.getString("user_id"));
                Config.saveSharedPreferences(CompleteProfile.this, "fullName", fullName);
                Config.saveSharedPreferences(CompleteProfile.this, "cityId", "" + cityId);
                Config.saveSharedPreferences(CompleteProfile.this, "stateId", "" + stateId);
                Config.saveSharedPreferences(CompleteProfile.this, "isVip", "0");
                Config.saveSharedPreferences(CompleteProfile.this, "profileImage", jsonObject.getString("profilepictureimageurl"));
                // finish() only marks the activity to close, so the browser intent below is still
                // started from it. Returning from the browser won't show this form again.
                finish();
                // Opens Stripe Connect onboarding in the browser, passing the user id as state
                String CLIENT_ID = "YOUR_STRIPE_CLIENT_ID";
                String REDIRECT_URI = "https://www.app-host.example/app/api/stripe/store_auth_dj.php";
                String USER_ID = jsonObject.getString("user_id");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://connect.stripe.com/express/oauth/authorize?" +
                                "redirect_uri=" + REDIRECT_URI +
                                "&client_id=" + CLIENT_ID +
                                "&state=" + USER_ID));
                startActivity(intent);
            } else if (success == 0)
                Config.showDialog(CompleteProfile.this, jsonObject.getString("msg"));
        } catch (Exception e) {
            Log.e("JSON Exception", "RegisterTask Message : " + e.getMessage());
            Config.showDialog(CompleteProfile.this, "Oops! Something went wrong!! Please try again...");
        }
    }
  }
}
