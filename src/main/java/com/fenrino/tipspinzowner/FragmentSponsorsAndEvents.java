/*
 * Loads events for the signed-in user from a server script, lists the name and date of each, and
 * opens EventDetailsActivity with the tapped row's map. Subclasses change only title() and
 * endpoint(). The URL folder comes from FormPost.folder and the saved user type, so the same code
 * serves every type. Each view creation starts a new fetch and rebuilds the list.
 */
package com.fenrino.tipspinzowner;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the events that sponsors offer. A tap opens EventDetailsActivity with the row as its
 * "eventMap", where the user goes online or offline at the event. FragmentMyEvents lists the
 * user's own events the same way.
 */
public class FragmentSponsorsAndEvents extends Fragment {

    ListView eventList;
    ProgressDialog pd;
    ArrayList<HashMap<String, String>> list = new ArrayList<>();
    String userType = "";

    /**
     * Overridden by subclasses to change the action bar title.
     */
    String title() {
        return "Sponsors & Events";
    }

    /**
     * The script name that GetEventsTask joins to the type's folder.
     */
    String endpoint() {
        return "getsponsorsevents.php";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sponsors_and_events, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title());

        userType = Config.getSharedPreferences(getActivity(), "userType");
        eventList = (ListView) rootView.findViewById(R.id.eventList);
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                // position indexes list directly, because the SimpleAdapter is built on this same
                // list. HashMap is Serializable, so it can travel as an extra.
                intent.putExtra("eventMap", list.get(position));
                startActivity(intent);
            }
        });

        if (Config.isConnectedToInternet(getActivity())) {
            new GetEventsTask().execute(Config.getSharedPreferences(getActivity(), "userId"));
        } else {
            Config.showAlertForInternet(getActivity());
        }
        return rootView;
    }

    class GetEventsTask extends AsyncTask<String, Void, String> {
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
            return FormPost.post("https://www.app-host.example/app/api_test2/" + FormPost.folder(userType) + "/" + endpoint(),
                    new Uri.Builder().appendQueryParameter("user_id", strings[0]));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Cleared before parsing. On a parse failure, the rows read so far stay; with none,
            // the no-events dialog shows.
            list.clear();
            try {
                JSONArray eventArray = new JSONObject(s).getJSONArray("events");
                for (int i = 0; i < eventArray.length(); i++) {
                    JSONObject eventRow = eventArray.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("eventId", eventRow.getString("EventId"));
                    map.put("eventName", eventRow.getString("EventName"));
                    map.put("eventDate", eventRow.getString("EventDate"));
                    map.put("eventDesc", eventRow.getString("EventDesc"));
                    list.add(map);
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "GetEventsTask Message : " + e.getMessage());
            }
            // Only eventName and eventDate are shown. eventId and eventDesc stay in the map that a
            // tap hands to EventDetailsActivity.
            eventList.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.row_event_list,
                    new String[]{"eventName", "eventDate"}, new int[]{R.id.eventNameTv, R.id.eventDateTv}));
            if (list.isEmpty()) {
                Config.showDialog(getActivity(), "Sorry, no events are available now...");
            }
        }
    }
}
