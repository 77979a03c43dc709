/*
 * Hosts the main screen: a toolbar, a navigation drawer and a body container whose fragment is
 * swapped according to the drawer position. The stored user type chooses the menu: types 0 and 2
 * use positions 0 to 8 with logout at 8, and types 1 and 3 use positions 0 to 15 with logout at
 * 15. onCreate and every drawer pick both go through displayView, which also reads positionForDj,
 * taken once from the launching intent. Logout runs LogoutTask, which posts to the server off the
 * UI thread. On a success reply it clears the stored session and restarts at TypeActivity.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenrino.tipspinzowner.clubowner.FragmentApprovedDjs;
import com.fenrino.tipspinzowner.clubowner.FragmentClubList;
import com.fenrino.tipspinzowner.clubowner.FragmentDjApprovalRequests;
import com.fenrino.tipspinzowner.clubowner.FragmentDjLogs;
import com.fenrino.tipspinzowner.clubowner.FragmentDjOnlineRequests;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener {


    private Toolbar toolbar;
    private FragmentDrawer drawerFragment;

    SearchView searchView;
    ProgressDialog pd;
    /**
     * Position last passed to displayView. It is -1 only until the first call, which onCreate
     * makes for any user type from 0 to 3.
     */
    int selectedPos = -1;
    /**
     * Start position from the launching intent's "positionForDj" extra, else 0. It stays fixed for
     * the activity's life and steers displayView: a value of 8 forces FragmentAddSong and keeps
     * entries off the back stack.
     */
    int positionForDj = 0;
    String from = "";
    /**
     * User type code read in onCreate. LogoutTask maps 0 to club_owner, 1 to dj, 2 to company and
     * 3 to artist.
     */
    String userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        // Drawer taps come back through onDrawerItemSelected, which passes the position straight
        // to displayView.
        drawerFragment.setDrawerListener(this);


        Intent intent = getIntent();
        if (intent.hasExtra("positionForDj")) {
            positionForDj = intent.getIntExtra("positionForDj", 0);
        }

        // userType has to be read before displayView, which switches on it. A code outside 0 to 3
        // matches neither branch, so the body stays empty.
        userType = Config.getSharedPreferences(MainActivity.this, "userType");


        if ((userType.equalsIgnoreCase("0")) || (userType.equalsIgnoreCase("2"))) {
            displayView(0);
        } else if ((userType.equalsIgnoreCase("1")) || (userType.equalsIgnoreCase("3"))) {
            // Types 1 and 3 may open at a page chosen by the sender. For example, positionForDj 1
            // from a notification shows FragmentMyRequests. Types 0 and 2 always start at 0.
            displayView(positionForDj);
        }



    }


    @Override
    public void onDrawerItemSelected(View view, int position) {
        displayView(position);
    }

    private void displayView(int position) {
        selectedPos = position;
        Fragment fragment = null;
        // No case below changes title, so the toolbar always reads the app name.
        String title = getString(R.string.app_name);

        // The same position means different pages per type group. For example, 5 is
        // FragmentMyPlaylist for types 0 and 2 but FragmentSponsorsAndEvents for 1 and 3.
        if ((userType.equalsIgnoreCase("0")) || userType.equalsIgnoreCase("2")) {
            switch (position) {
                case 0:
                    fragment = new FragmentDjApprovalRequests();
                    break;
                case 1:
                    fragment = new FragmentApprovedDjs();
                    break;
                case 2:
                    fragment = new FragmentDjOnlineRequests();
                    break;
                case 3:
                    fragment = new FragmentDjLogs();
                    break;
                case 4:
                    fragment = new FragmentClubList();
                    break;
                case 5:
                    fragment = new FragmentMyPlaylist();
                    break;
                case 6:
                    fragment = new FragmentAddPlaylist();
                    break;
                case 7:
                    fragment = new FragmentAddSong();
                    break;
                case 8:
                    // The logout entry only shows a dialog and leaves fragment null, so no
                    // transaction runs and the current page stays.
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Are you sure you want to logout ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Config.isConnectedToInternet(MainActivity.this)) {
                                        // The stored userId becomes params[0] in doInBackground.
                                        new LogoutTask()
                                                .execute(Config.getSharedPreferences(MainActivity.this, "userId"));
                                    } else {
                                        Config.showAlertForInternet(MainActivity.this);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        } else if ((userType.equalsIgnoreCase("1")) || (userType.equalsIgnoreCase("3"))) {
            switch (position) {
                case 0:
                    //                Dj Profile
                    fragment = new FragmentMyProfile();
                    break;
                case 1:
                    //                My Requests
                    fragment = new FragmentMyRequests();
                    break;
                case 2:
                    //                    Accepted Requests
                    fragment = new FragmentAcceptedRequests();
                    break;
                case 3:
                    //                    Add Clubs
                    fragment = new FragmentAddClubs();
                    break;
                case 4:
                    //                    Remove clubs
                    fragment = new FragmentRemoveClubs();
                    break;
                case 5:
                    //                    Sponsors
                    fragment = new FragmentSponsorsAndEvents();
                    break;
                case 6:
                    //                    Playlist
                    fragment = new FragmentMyPlaylist();
                    break;
                case 7:
                    //                    Change Playlist
                    fragment = new FragmentChangePlaylist();
                    break;
                case 8:
                    //                    New Playlist
                    fragment = new FragmentAddPlaylist();
                    break;
                case 9:
                    //                    New Song
                    fragment = new FragmentAddSong();
                    break;
                case 10:
                    //                    DJ Earnings
                    fragment = new FragmentMyEarnings();
                    break;
                case 11:
                    //                    My Events
                    fragment = new FragmentMyEvents();
                    break;
                case 12:
                    //                    New Event
                    fragment = new FragmentAddEvent();
                    break;
                case 13:
                    //                    Ad List
                    fragment = new FragmentAdList();
                    break;
                case 14:
                    fragment = new FragmentShareLink();
                    break;
                case 15:
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Are you sure you want to logout ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Config.isConnectedToInternet(MainActivity.this)) {
                                        // Types 1 and 3 clear isOnline and profileImage before the
                                        // request is sent, so these stay cleared even if the
                                        // server reply later fails.
                                        Config.saveSharedPreferences(MainActivity.this, "isOnline", null);
                                        Config.saveSharedPreferences(MainActivity.this, "profileImage", null);
                                        new LogoutTask()
                                                .execute(Config.getSharedPreferences(MainActivity.this, "userId"));
                                    } else {
                                        Config.showAlertForInternet(MainActivity.this);
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }
        if (fragment != null) {
            // positionForDj never changes after onCreate, so while it is 8 every pick that yields
            // a fragment shows FragmentAddSong. For example, position 8 would otherwise give
            // FragmentAddPlaylist.
            if (positionForDj == 8) {
                fragment = new FragmentAddSong();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment);
            // selectedPos was just set from position, so this test turns on positionForDj alone.
            // Unless it is -1 or 8, each replace is pushed on the back stack, including the first
            // one from onCreate.
            if ((selectedPos != -1) && (positionForDj != -1) && positionForDj != 8) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();

            // set the toolbar title
            getSupportActionBar().setTitle(title);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if ((userType.equals("1")) || (userType.equals("3"))) {
            getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        } else if ((userType.equals("0")) || (userType.equals("2"))) {
            getMenuInflater().inflate(R.menu.menu_toolbar_search, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Returning false leaves every menu item unhandled here, so the framework offers it on to
        // the fragments.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The default handling pops one back-stack entry if there is one, or else finishes the
        // activity.
        super.onBackPressed();
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // Example: onCreate plus one drawer pick leaves 2 entries. Two Back presses pop both,
        // count reaches 0 and the process is ended.
        if (count < 1) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


// --------------------------------------------------------------------------------------------------------------------------------------------

    // Logout Task from Logout button
    class LogoutTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is the activity's field so that onPostExecute can dismiss it. It is not
            // cancelable, so it blocks input until the reply is handled.
            pd = new ProgressDialog(MainActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {

                String link = "";

                // Types 0 and 1 use one logout endpoint and types 2 and 3 another. Any other type
                // leaves link empty, so new URL throws and the catch returns an empty result.
                if ((userType.equals("0")) || (userType.equals("1"))) {
                    link = "https://www.api.example/app/api_test2/dj/logout.php";
                } else if ((userType.equals("2")) || (userType.equals("3"))) {
                    link = "https://www.api.example/app/api_test2/artist/logout.php";
                }

                URL url = new URL(link);
                Log.e("URL", "LogoutTask URL is : " + url);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                // setDoOutput has to come before connect, since request settings can't be changed
                // once connected. getOutputStream below sends the body.
                conn.setDoOutput(true);
                conn.connect();

                // Build the POST body parameters
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", params[0]);

                if (userType.equals("0")) {
                    builder.appendQueryParameter("user_type", "club_owner");
                } else if (userType.equals("1")) {
                    builder.appendQueryParameter("user_type", "dj");
                } else if (userType.equals("2")) {
                    builder.appendQueryParameter("user_type", "company");
                } else if (userType.equals("3")) {
                    builder.appendQueryParameter("user_type", "artist");
                }

                // Gives a form-encoded body. For example, userId 42 with type 1 yields
                // user_id=42&user_type=dj.
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "LogoutTask Query is : " + query);


                // Open connection for sending data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode completes the request. Any status but 200 yields an empty
                // result, which onPostExecute treats as failure.
                int resCode = conn.getResponseCode();

                if (resCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string with no separators.
                        result = result + line;
                    }

                } else {
                    result = "";
                }


            } catch (Exception e) {
                // Any network or I/O failure is only logged. result keeps whatever was read before
                // it, often nothing.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + result);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs on the UI thread after doInBackground, so the dialog closes before any
            // reply handling.
            pd.dismiss();

            JSONObject jsonObject = null;
            try {
                // An empty or non-JSON reply, or one without "success", throws JSONException:
                // nothing is cleared and the failure message is shown.
                jsonObject = new JSONObject(s);
                int success = jsonObject.getInt("success");

                // Only success 1 logs out. Any other value keeps the session and shows the failure
                // message.
                if (success == 1) {
                    // Go to TypeActivity

                    Config.saveSharedPreferences(MainActivity.this, "userId", null);
                    Config.saveSharedPreferences(MainActivity.this, "fullName", null);
                    Config.saveSharedPreferences(MainActivity.this, "cityId", null);
                    Config.saveSharedPreferences(MainActivity.this, "stateId", null);
                    Config.saveSharedPreferences(MainActivity.this, "userType", null);

                    // finish together with NEW_TASK and CLEAR_TASK removes this and every other
                    // activity in the task, so Back cannot return to a logged-in screen.
                    finish();
                    Intent intent = new Intent(MainActivity.this, TypeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else {
                    Config.showDialog(MainActivity.this, "Oops! Something went wrong!! Please try again...");
                }

            } catch (JSONException je) {
                Log.e("In LogoutTask", "JSON Excp Msg : " + je.getMessage());
                Config.showDialog(MainActivity.this, "Oops! Something went wrong!! Please try again...");
            }

        }
    }
}
