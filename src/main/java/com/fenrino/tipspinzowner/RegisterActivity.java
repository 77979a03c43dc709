/*
 * Builds a sign-up screen that collects email, password, name, phone, gender, state and city,
 * checks them, and posts them to a server endpoint chosen by the stored user type. On create it
 * refreshes the stored Firebase push token and builds the state list from a JSON array cached in
 * shared preferences. Picking a state fills the city suggestions from that state's nested "Cities"
 * array, and picking a city resolves its numeric id. The sign-up button validates the fields and,
 * when online, runs RegisterTask, which sends a form-encoded POST off the main thread and, on
 * success, stores the returned account data before closing and opening an authorization page in
 * the browser. The listeners and the task share stateId, cityId, count, userType and the progress
 * dialog through fields.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener is wired inside onCreate, and the only network work lives in the inner
 * RegisterTask, which reads the activity's fields directly.
 */
public class RegisterActivity extends AppCompatActivity {
    TextView privacyTv,loginTv;
    Button signUpBtn,signUpWithFbBtn;
    ImageView checkedIv,emailIv,passwordIv,fullNameIv,contactNumberIv,genderIv,stateIv,cityIv;
    int count=0;
    /**
     * These hold the form values captured when sign-up is pressed; onPostExecute later reads
     * fullName from here to store it.
     */
    String email="",password="",fullName="",contactNumber="",gender="",state="",city="";
    EditText emailEt,passwordEt,fullNameEt,contactNumberEt;
    /**
     * Reset to true at the start of each sign-up click, so the false set by the state listener
     * when a state has no cities does not carry over to the next click.
     */
    Boolean isValid;
    /**
     * states starts as an empty array so the state adapter can still be built when no cached list
     * exists; cities stays null until a state is picked.
     */
    String[] genderType,states=new String[0],cities;
    JSONArray cityArray;
    ProgressDialog pd;
    /**
     * device_type is sent as the "device_type" parameter and push_id as "device_id"; userType
     * picks the signup endpoint and is saved again after success.
     */
    String device_type="0",push_id="",userType="";
    /**
     * Zero means nothing is selected yet; the sign-up check rejects either id while it is 0.
     */
    int stateId=0,cityId=0;
    AutoCompleteTextView stateEt,cityEt,genderEt;
    JSONArray stateArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Getting the push id
        if (Config.getSharedPreferences(RegisterActivity.this,"token")==null){
            push_id= FirebaseInstanceId.getInstance().getToken();
            Config.saveSharedPreferences(RegisterActivity.this,"token",push_id);
        }else{
            push_id= FirebaseInstanceId.getInstance().getToken();
            if(!Config.getSharedPreferences(RegisterActivity.this,"token").equalsIgnoreCase(push_id)){
                Config.saveSharedPreferences(RegisterActivity.this,"token",push_id);
            }
        }
        // The task only builds an endpoint for the values "1" and "3".
        userType=Config.getSharedPreferences(RegisterActivity.this,"userType");
        Log.e("In Register","Push Id Value : "+push_id);

        // The cached array holds objects with "StateName", "StateId" and a "Cities" array whose
        // objects carry "CityName" and "CityId"; when nothing is cached, stateArray stays null and
        // states stays empty.
        if(Config.getSharedPreferences(RegisterActivity.this,"stateArray")!=null){
            try {
                stateArray = new JSONArray(Config.getSharedPreferences(RegisterActivity.this, "stateArray"));
                Log.e("In Register", "State Array : " + stateArray.toString());
                // Entry i of states is the name at position i of stateArray.
                states = new String[stateArray.length()];
                for (int i = 0; i < stateArray.length(); i++) {
                    JSONObject jsonObject = stateArray.getJSONObject(i);
                    states[i] = jsonObject.getString("StateName");
                }
            }catch(JSONException je){
                Log.e("In Register", "JSON Decoding Excp : "+je.getMessage());
            }
        }
// State Creation Done
        Log.e("In Register","State List : "+states);

        emailEt=(EditText)findViewById(R.id.emailEt);
        passwordEt=(EditText)findViewById(R.id.passwordEt);
        fullNameEt=(EditText)findViewById(R.id.fullNameEt);
        genderEt=(AutoCompleteTextView) findViewById(R.id.genderEt);
        contactNumberEt=(EditText)findViewById(R.id.contactNumberEt);
        stateEt=(AutoCompleteTextView) findViewById(R.id.stateEt);
        cityEt=(AutoCompleteTextView) findViewById(R.id.cityEt);

        emailIv=(ImageView)findViewById(R.id.emailIv);
        passwordIv=(ImageView)findViewById(R.id.passwordIv);
        fullNameIv=(ImageView)findViewById(R.id.fullNameIv);
        contactNumberIv=(ImageView)findViewById(R.id.contactNumberIv);
        genderIv=(ImageView)findViewById(R.id.genderIv);
        stateIv=(ImageView)findViewById(R.id.stateIv);
        cityIv=(ImageView)findViewById(R.id.cityIv);
        checkedIv=(ImageView)findViewById(R.id.checkedIv);

        privacyTv=(TextView) findViewById(R.id.privacyTv);
        loginTv=(TextView)findViewById(R.id.loginTv);
        signUpBtn=(Button)findViewById(R.id.signUpBtn);


        // The gender list reuses the state row layout and its text view for each suggestion.
        genderType = new String[]{"Male", "Female"};
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(RegisterActivity.this,R.layout.row_state_list,R.id.stateNameTv,genderType);
        genderEt.setAdapter(genderAdapter);
        genderEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gender=genderType[i];
            }
        });


// State Click
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(RegisterActivity.this,R.layout.row_state_list,R.id.stateNameTv,states);
        stateEt.setAdapter(stateAdapter);
        stateEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Clearing the city text and id forces a new city pick, because an id from the
                // previous state's city list would no longer belong to this state.
                cityEt.setText("");
                cityId=0;
                try {
                    // An entry named "State" (case ignored) is treated as a placeholder and
                    // skipped.
                    if (!states[i].equalsIgnoreCase("State")) {
                        Log.e("In Register", "OnItemClick value : " + stateEt.getText().toString());
                        // The state is matched by the text now in the field, case ignored, against
                        // each cached name; every match reassigns stateId, so with duplicate names
                        // the last one wins.
                        for (int j = 0; j < stateArray.length(); j++) {
                            JSONObject jsonObject = stateArray.getJSONObject(j);
                            if (jsonObject.getString("StateName").equalsIgnoreCase(stateEt.getText().toString())) {
                                stateId = Integer.parseInt(jsonObject.getString("StateId"));
                                cityArray = jsonObject.getJSONArray("Cities");
                                Log.e("In Register", "OnItemClick StateId : " + stateId);
                                if (cityArray.length() > 0) {
                                    cities = new String[cityArray.length()];
                                    for (int k = 0; k < cityArray.length(); k++) {
                                        JSONObject jsonObject1 = cityArray.getJSONObject(k);
                                        cities[k] = jsonObject1.getString("CityName");
                                    }
                                } else {
                                    // With no cities the adapter gets an empty list and cityId
                                    // stays 0, so a later sign-up stops with "Must enter city".
                                    cities = new String[0];
                                    isValid = false;
                                    Config.showDialog(RegisterActivity.this, "Sorry, there are no cities available in the selected state. Please select other one.");
                                }
                                // A fresh adapter replaces the previous state's city suggestions
                                // each time a state is picked.
                                ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(RegisterActivity.this, R.layout.row_state_list, R.id.stateNameTv, cities);
                                cityEt.setAdapter(cityAdapter);
                            }
                        }
                    }
                }catch(JSONException je){
                    Log.e("In Register","State OnItemClick Excp Mg : "+je.getMessage());
                }
            }
        });

// City Click
        cityEt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // As with states, an entry named "City" is skipped as a placeholder.
                    if (!cities[i].equalsIgnoreCase("City")) {
                        Log.e("In Register","OnItemClick value : "+cityEt.getText().toString());
                        // The selected state is found by comparing its "StateId" text to stateId,
                        // e.g. stateId 7 matches "7"; its cities are then searched by the name in
                        // the field.
                        for (int j = 0; j < stateArray.length(); j++) {
                            JSONObject jsonObject = stateArray.getJSONObject(j);
                            if (jsonObject.getString("StateId").equalsIgnoreCase("" + stateId)) {
                                cityArray = jsonObject.getJSONArray("Cities");
                                for (int k = 0; k < cityArray.length(); k++) {
                                    JSONObject jsonObject1 = cityArray.getJSONObject(k);
                                    if (jsonObject1.getString("CityName").equalsIgnoreCase(cityEt.getText().toString())) {
                                        // If several cities share the name, the last one's id is
                                        // kept.
                                        cityId = Integer.parseInt(jsonObject1.getString("CityId"));
                                        Log.e("In Register", "OnItemClick CityId : " + cityId);
                                    }
                                }
                            }
                        }
                    }
                }catch(JSONException je){
                    Log.e("In Register", "City OnItemClick Exc Msg : "+je.getMessage());
                }
            }
        });

        // Each field's icon switches to its "selected" drawable while the field has focus and back
        // when focus leaves; the six listeners below follow the same pattern.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    emailIv.setImageResource(R.drawable.ic_email_selected);
                }else{
                    emailIv.setImageResource(R.drawable.ic_email);
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    passwordIv.setImageResource(R.drawable.ic_password_selected);
                }else{
                    passwordIv.setImageResource(R.drawable.ic_password);
                }
            }
        });

        fullNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    fullNameIv.setImageResource(R.drawable.ic_fullname_selected);
                }else{
                    fullNameIv.setImageResource(R.drawable.ic_fullname);
                }
            }
        });

        contactNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    contactNumberIv.setImageResource(R.drawable.ic_contact_number_selected);
                }else{
                    contactNumberIv.setImageResource(R.drawable.ic_contact_number);
                }
            }
        });
        genderEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    genderIv.setImageResource(R.drawable.ic_gender_selected);
                }else{
                    genderIv.setImageResource(R.drawable.ic_gender);
                }
            }
        });

        stateEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    stateIv.setImageResource(R.drawable.ic_location_selected);
                }else{
                    stateIv.setImageResource(R.drawable.ic_location);
                }
            }
        });

        cityEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    cityIv.setImageResource(R.drawable.ic_location_selected);
                }else{
                    cityIv.setImageResource(R.drawable.ic_location);
                }
            }
        });

        // An odd click count means the terms checkbox is ticked
        checkedIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, taps one, two and three give counts 1, 2 and 3: ticked, unticked,
                // ticked; the sign-up check reads the same count.
                count=count+1;
                if(count%2==0){
                    checkedIv.setImageResource(R.drawable.ic_checkbox_unselected);
                }else{
                    checkedIv.setImageResource(R.drawable.ic_checkbox_selected);
                }
            }
        });

        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page opens inside WebViewActivity, which receives the address through
                // the "url" extra.
                Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
                intent.putExtra("url","https://www.app-host.example/app/termsandconditions.html");
                startActivity(intent);
            }
        });

        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the login screen keeps this screen off the back stack.
                finish();
                Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isValid=true;
                email=emailEt.getText().toString();
                password=passwordEt.getText().toString();
                fullName=fullNameEt.getText().toString();
                contactNumber=contactNumberEt.getText().toString();
                // Gender is read from the field text, so it overrides any list pick and also
                // accepts typed text.
                gender=genderEt.getText().toString();
                Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
                Matcher matcher = pattern.matcher(email);

                // Each failing check overwrites message, so only the last failure in this order is
                // shown; with an empty email and an unticked box, the dialog shows the terms
                // message.
                String message="";
                if(email==null||email.equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter email id";
                }else if(!matcher.matches()){
                    isValid=false;
                    message="Email Id is invalid";
                }
                if(password.equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter password";
                }
                if(fullName.equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter full name";
                }
                if(contactNumber.equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter contact number";
                }
                if(gender.equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter gender";
                }
                // Both the resolved id and the field text are required, so text typed without
                // picking from the list leaves the id at 0 and fails here.
                if(stateId==0||stateEt.getText().toString().equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter state";
                }
                if(cityId==0||cityEt.getText().toString().equalsIgnoreCase("")){
                    isValid=false;
                    message="Must enter city";
                }
                if(count%2==0){
                    isValid=false;
                    message="Must agree to the terms and conditions";
                }
                if(isValid){
                    if(Config.isConnectedToInternet(RegisterActivity.this)) {
                        // The argument order must match the strings indices read in
                        // doInBackground: 0 email, 1 password, 2 name, 3 gender, 4 phone, 5 city
                        // id, 6 device type, 7 push id.
                        new RegisterTask().execute(email,password,fullName,gender,contactNumber,""+cityId,device_type,push_id);
                    }else{
                        Config.showAlertForInternet(RegisterActivity.this);
                    }
                }else{
                    Config.showDialog(RegisterActivity.this,message);
                }
            }
        });
    }

// Register Task
    class RegisterTask extends AsyncTask<String,Void,String>{
        /**
         * Runs on the main thread before the request starts and blocks the screen.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity's pd field so onPostExecute can dismiss it; making it
            // non-cancelable keeps the form from being used until the reply arrives.
            pd = new ProgressDialog(RegisterActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The response stays empty on a non-200 status or any exception, which makes the JSON
            // parse in onPostExecute fail and show the generic error dialog.
            String response="";
            try{
                String link="";
                // User type "1" and "3" each post to their own signup endpoint.
                if(userType.equals("1")){
                    link="https://www.app-host.example/app/api_test2/dj/signup.php";
                }else if(userType.equals("3")){
                    link="https://www.app-host.example/app/api_test2/artist/signup.php";
                }

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("email",strings[0])
                        .appendQueryParameter("password",strings[1])
                        .appendQueryParameter("fullname",strings[2])
                        .appendQueryParameter("gender",strings[3])
                        .appendQueryParameter("phone_number",strings[4])
                        .appendQueryParameter("city_id",strings[5])
                        .appendQueryParameter("device_type",strings[6])
                        .appendQueryParameter("device_id",strings[7]);

                String query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();
                // The body is written as UTF-8 and the streams are closed before the status is
                // read, which completes the request.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();
                // Only a 200 reply has its body read.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Lines are joined without separators, which is enough for a one-object JSON
                    // reply.
                    while ((line=br.readLine()) != null) {
                        response+=line;
                    }
                }
                else {
                    response="";
                }
            }
            catch(Exception e){
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes whether the reply succeeds,
            // fails or cannot be parsed.
            pd.dismiss();
            try{
                // The reply must be a JSON object with an integer "success"; 1 also needs
                // "user_id" and "profilepictureimageurl", 0 needs "msg", and any other code does
                // nothing.
                JSONObject jsonObject = new JSONObject(s);
                int code = jsonObject.getInt("success");
                if(code==1){
                    // These preferences hold the new account's id, name, location ids, type and
                    // image, and mark it offline and not yet linked to payments.
                    Config.saveSharedPreferences(RegisterActivity.this,"userId",jsonObject.getString("user_id"));
                    Config.saveSharedPreferences(RegisterActivity.this,"fullName",fullName);
                    Config.saveSharedPreferences(RegisterActivity.this,"cityId",""+cityId);
                    Config.saveSharedPreferences(RegisterActivity.this,"stateId",""+stateId);
                    Config.saveSharedPreferences(RegisterActivity.this,"userType",userType);
                    Config.saveSharedPreferences(RegisterActivity.this,"isOnline","0");
                    Config.saveSharedPreferences(RegisterActivity.this,"profileImage",jsonObject.getString("profilepictureimageurl"));
                    Config.saveSharedPreferences(RegisterActivity.this,"isStripeConnected","0");
                    // The returned user_id is passed as the "state" parameter of the authorization
                    // page, so its callback can tie the result to this account.
                    finish();
                    if(userType.equals("1")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.stripe.com/express/oauth/authorize?redirect_uri=http://vendor-host.example/app/stripe/store_auth_dj.php&client_id=YOUR_STRIPE_CLIENT_ID&state="+jsonObject.getString("user_id")));
                        startActivity(intent);
                    }else if(userType.equals("3")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://connect.stripe.com/express/oauth/authorize?redirect_uri=http://vendor-host.example/app/stripe/store_auth_artist.php&client_id=YOUR_STRIPE_CLIENT_ID&state="+jsonObject.getString("user_id")));
                        startActivity(intent);
                    }
                }else if(code==0){
                    Config.showDialog(RegisterActivity.this,jsonObject.getString("msg"));
                }
            }catch(Exception jse){
                Log.e("JSON Exception","RegisterTask Message : "+jse.getMessage());
                Config.showDialog(RegisterActivity.this,"Oops! Something went wrong!! Please try again...");
            }
        }
    }
}
