/*
 * A form for creating an event. The button checks name, date and description in that order, after
 * trimming each, and the first empty one is reported in a dialog. When all three are filled and a
 * network is available, AddEventTask posts the saved userId with the three values to addevent.php,
 * under the folder that FormPost.folder picks for userType. The reply's msg is then shown, and the
 * fields are cleared only when success is 1.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

/**
 * Adds an event of the user's own; it then shows in My Events.
 */
public class FragmentAddEvent extends Fragment {

    EditText eventNameEt, eventDateEt, eventDescEt;
    Button addEventBtn;
    ProgressDialog pd;
    String userType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_event, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("New Event");

        // Kept in a field because doInBackground builds the endpoint folder from it.
        userType = Config.getSharedPreferences(getActivity(), "userType");
        eventNameEt = (EditText) rootView.findViewById(R.id.eventNameEt);
        eventDateEt = (EditText) rootView.findViewById(R.id.eventDateEt);
        eventDescEt = (EditText) rootView.findViewById(R.id.eventDescEt);
        addEventBtn = (Button) rootView.findViewById(R.id.addEventBtn);

        addEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hideKeyboard(getActivity());
                String name = eventNameEt.getText().toString().trim();
                String date = eventDateEt.getText().toString().trim();
                String desc = eventDescEt.getText().toString().trim();
                // An empty message after the checks means every field passed; only the first
                // missing field is named.
                String message = "";
                if (name.equals("")) {
                    message = "Must enter event name";
                } else if (date.equals("")) {
                    message = "Must enter event date";
                } else if (desc.equals("")) {
                    message = "Must enter event description";
                }
                if (!message.equals("")) {
                    Config.showDialog(getActivity(), message);
                } else if (Config.isConnectedToInternet(getActivity())) {
                    // The order here, user id, name, date, description, must match the strings
                    // indexes that doInBackground reads.
                    new AddEventTask().execute(Config.getSharedPreferences(getActivity(), "userId"), name, date, desc);
                } else {
                    Config.showAlertForInternet(getActivity());
                }
            }
        });
        return rootView;
    }

    /**
     * The post runs off the main thread, while onPreExecute and onPostExecute run on it, so the
     * dialog and the text fields are touched only there.
     */
    class AddEventTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("user_id", strings[0])
                    .appendQueryParameter("event_name", strings[1])
                    .appendQueryParameter("event_date", strings[2])
                    .appendQueryParameter("event_desc", strings[3]);
            // For example, userType 3 posts to .../artist/addevent.php and userType 0 posts to
            // .../dj/addevent.php.
            return FormPost.post("https://www.app-host.example/app/api_test2/" + FormPost.folder(userType) + "/addevent.php", builder);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is closed before parsing, so a bad reply that throws into the catch does
            // not leave it on screen.
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getInt throws when success is missing; the catch then also skips the msg dialog.
                if (jsonObject.getInt("success") == 1) {
                    eventNameEt.setText("");
                    eventDateEt.setText("");
                    eventDescEt.setText("");
                }
                // msg is shown on failure as well, so the backend's text tells the user why the
                // event was not added.
                Config.showDialog(getActivity(), jsonObject.getString("msg"));
            } catch (Exception e) {
                Log.e("JSON Exception", "AddEventTask Message : " + e.getMessage());
            }
        }
    }
}
