/*
 * Lists pending DJ online requests in a searchable RecyclerView and lets the club owner accept or
 * decline each one over HTTP. Each row is a map holding djId, djName, djProfileImage, djClubName
 * and djClubId. A tap on accept or decline reads the tapped row and starts a background task that
 * posts the owner's user id with that row's DJ and club ids. When the reply arrives, the task
 * refills the fragment's list from the returned request array and installs a fresh adapter on the
 * fragment's onlineReqList view. The adapter and both tasks share state through the fragment held
 * in or: its progress dialog pd, its row list list, the raw array djOnlineRequest and the current
 * adapter.
 */
package com.fenrino.tipspinzowner.clubowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.tipspinzowner.Config;
import com.fenrino.tipspinzowner.GlideCircleTransform;
import com.fenrino.tipspinzowner.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DjOnlineRequestAdapter extends RecyclerView.Adapter<DjOnlineRequestAdapter.MyViewHolder> implements
        Filterable {
    private Context context;
    private LayoutInflater inflater;
    ArrayList<HashMap<String, String>> onlineReqList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private SearchFilter mFilter = new SearchFilter();
    /**
     * The fragment whose pd, list, djOnlineRequest, adapter and onlineReqList fields the tasks
     * read and overwrite. It must be non-null before any accept or decline tap, because both tasks
     * dereference it first thing.
     */
    private FragmentDjOnlineRequests or;

    public DjOnlineRequestAdapter(Context context, ArrayList<HashMap<String, String>> rows,
                                  FragmentDjOnlineRequests or) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // onlineReqList is the shown list and fullList keeps the full one. Both start as the
        // same object, so removals made while unfiltered persist in both.
        this.onlineReqList = rows;
        this.fullList = rows;
        this.or = or;
    }

    /**
     * Removes the row at position from the shown list. When a search result is shown, fullList is
     * a separate object, and the same map is removed from it by equals; for a HashMap that
     * compares contents, so the first row with identical values is the one dropped.
     * notifyItemRemoved lets the view animate just that row.
     */
    public void delete(int position) {
        HashMap<String, String> row = onlineReqList.remove(position);
        if (fullList != onlineReqList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.row_dj_online_request_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);
        // Listeners are set once per created holder rather than on each bind, so they look up the
        // position at click time. A recycled holder therefore always acts on the row it currently
        // shows.
        holder.acceptIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Dj Online Request Adapter");
                int position = holder.getAdapterPosition();
                // NO_POSITION comes back when the holder's row has been removed, or the data reset
                // and not yet laid out again. Returning here avoids reading a row that is no
                // longer on screen.
                if (position == RecyclerView.NO_POSITION) return;
                // The position indexes onlineReqList, the list on screen. Under a search, the
                // tapped match is the row sent, not the row at the same index in fullList.
                HashMap<String, String> currentMap = onlineReqList.get(position);
                if (Config.isConnectedToInternet(context)) {
                    // The argument order must match doInBackground: strings[0] is the user id from
                    // shared preferences, strings[1] the djId and strings[2] the djClubId.
                    new AcceptDjOnlineRequestTask().execute(Config.getSharedPreferences(context, "userId"),
                            currentMap.get("djId"), currentMap.get("djClubId"));
                } else {
                    // The cast requires the adapter's context to be an Activity; any other context
                    // makes it throw ClassCastException.
                    Config.showAlertForInternet((Activity) context);
                }
            }
        });
        holder.declineIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Dj Online Request Adapter");
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                HashMap<String, String> currentMap = onlineReqList.get(position);
                if (Config.isConnectedToInternet(context)) {
                    // Same as the accept path, except that the task posts to the decline endpoint.
                    new DeclineDjOnlineRequestTask().execute(Config.getSharedPreferences(context, "userId"),
                            currentMap.get("djId"), currentMap.get("djClubId"));
                } else {
                    Config.showAlertForInternet((Activity) context);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = onlineReqList.get(position);
        // With the disk cache off and the memory cache skipped, the image is fetched again on
        // every bind, so a new picture at the same path shows at once. The row's path is appended
        // to the fixed base, and the circle transform crops the image round.
        Glide.with(context).load("https://www.clubapp.example/app/" + currentMap.get("djProfileImage"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new GlideCircleTransform(context))
                .into(holder.djImageIv);
        holder.djNameTv.setText(currentMap.get("djName"));
        holder.djClubNameTv.setText(currentMap.get("djClubName"));
    }

    @Override
    public int getItemCount() {
        return onlineReqList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView djNameTv, djClubNameTv;
        ImageView djImageIv, acceptIv, declineIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            djNameTv = (TextView) itemView.findViewById(R.id.djNameTv);
            djClubNameTv = (TextView) itemView.findViewById(R.id.djClubNameTv);
            djImageIv = (ImageView) itemView.findViewById(R.id.djImageIv);
            acceptIv = (ImageView) itemView.findViewById(R.id.acceptIv);
            declineIv = (ImageView) itemView.findViewById(R.id.declineIv);
        }

        public void getData() {
        }

    }

    /**
     * Filter search result according to the keyword entered by user
     */
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Create a FilterResults object
            FilterResults results = new FilterResults();
            // If the constraint (search string/pattern) is null
            // or its length is 0, i.e., its empty then
            // we just set the `values` property to the
            // original list which contains all of them
            ArrayList<HashMap<String, String>> list = fullList;
            // An empty query restores fullList, the full list. A non-empty query searches the
            // full list too, so a broader query brings back rows an earlier one hid.
            if (constraint == null || constraint.length() == 0) {
                results.values = fullList;
                results.count = fullList.size();
            }
            // Else we do the filtering process
            else {
                // It count the size of the list
                int count = list.size();

                // This list will contain the filtered data
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                // Now loop through the list and search for the given pattern
                // in the name and club fields and add them to the new list
                for (int i = 0; i < count; i++) {

                    // Fetch one row from the list at index `i`
                    HashMap<String, String> map = list.get(i);
                    // Matching is a case-insensitive substring test on name or club name. The
                    // query "Rex" becomes "rex" and keeps a row whose djName is "T-Rex" or whose
                    // djClubName is "Rexy Club". Android runs performFiltering on the Filter's
                    // worker thread and publishResults on the UI thread.
                    if (map.get("djName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("djClubName").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        // If either field contains
                        // the search pattern then add it
                        // to `nlist`
                        nlist.add(map);
                    }
                }
                // The count is filled in for completeness, but publishResults reads only values.
                results.values = nlist;
                results.count = nlist.size();
            }
            // Finally return the results object
            return results;
        }

        /**
         * Replaces the shown list with the filtered results and refreshes the view
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list reference changes, and fullList keeps the full list.
            onlineReqList = (ArrayList<HashMap<String, String>>) results.values;
            // The whole list object was swapped, so item-level notifications would not describe
            // the change; a full refresh is needed.
            notifyDataSetChanged();
        }
    }

    /**
     * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
     * worker thread. The dialog therefore opens before the request and closes after it.
     */
    class AcceptDjOnlineRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept on the fragment so onPostExecute can dismiss it. It is one field
            // shared by both tasks and all taps. It is not cancelable, so the owner waits for the
            // reply.
            or.pd = new ProgressDialog(context);
            or.pd.setMessage("Loading...");
            or.pd.setCancelable(false);
            or.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String link, line, data = "";
            try {
                link = "https://www.clubapp.example/app/api_test2/dj/clubowner_acceptdjonlinerequestbyuserid.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The method and doOutput must be set before connect, because HttpURLConnection
                // rejects those settings once the connection is open.
                conn.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("dj_id", strings[1])
                        .appendQueryParameter("club_id", strings[2]);
                // getEncodedQuery yields a form-encoded body with special characters
                // percent-encoded. For example, user 12, DJ 7 and club 3 give
                // "user_id=12&dj_id=7&club_id=3".
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "AcceptDjOnlineRequestTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // getResponseCode finishes sending the request and reads the status line. Only a
                // 200 reply has its body read; any other status leaves data empty.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without line breaks, which does not affect JSON, since
                        // whitespace between its tokens is optional.
                        data += line;
                    }
                } else {
                    data = "";
                }
            } catch (Exception e) {
                // On any exception, data keeps whatever had been read so far, often "".
                // onPostExecute then fails to parse it and shows the error dialog.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + data);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so it closes on every reply, including
            // replies that fail below.
            or.pd.dismiss();
            try {
                // An empty or non-JSON response makes the JSONObject constructor throw, which is
                // caught below and reported, and the rows shown stay.
                JSONObject data = new JSONObject(s);
                // If this key is missing, the rows shown stay and no message is shown.
                if (data.has("club_owner_djs_online_requests")) {
                    // The list is emptied and redrawn only once the reply carries the new one.
                    or.list.clear();
                    notifyDataSetChanged();
                    // Each object in the array is copied into a map under the key names the
                    // adapter binds: DjId to djId, DjName to djName, DjProfilePictureImageUrl to
                    // djProfileImage, DjClubName to djClubName and ClubId to djClubId.
                    or.djOnlineRequest = data.getJSONArray("club_owner_djs_online_requests");
                    if (or.djOnlineRequest.length() > 0) {
                        for (int i = 0; i < or.djOnlineRequest.length(); i++) {
                            JSONObject dataRow = or.djOnlineRequest.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            // getString throws if a row lacks one of these keys. The catch then
                            // shows the error dialog while or.list holds only the rows copied
                            // before that row, and no new adapter is set.
                            map.put("djId", dataRow.getString("DjId"));
                            map.put("djName", dataRow.getString("DjName"));
                            map.put("djProfileImage", dataRow.getString("DjProfilePictureImageUrl"));
                            map.put("djClubName", dataRow.getString("DjClubName"));
                            map.put("djClubId", dataRow.getString("ClubId"));
                            or.list.add(map);
                        }
                    }
                    if (!(or.list.isEmpty())) {
                        // A new adapter, not this one, takes or.list, so both of its lists start
                        // as that one object. Any search applied in this adapter is dropped with
                        // it.
                        or.adapter = new DjOnlineRequestAdapter(context, or.list, or);
                        or.onlineReqList.setAdapter(or.adapter);
                    } else {
                        // An empty array installs no new adapter. The view keeps whichever adapter
                        // it had, and only this message is shown.
                        Config.showDialog(context, "Sorry, no requests are available now...");
                    }
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "AcceptDjOnlineRequestTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Same flow as AcceptDjOnlineRequestTask; only the endpoint and the log tags differ. The reply
     * is read under the same array key.
     */
    class DeclineDjOnlineRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            or.pd = new ProgressDialog(context);
            or.pd.setMessage("Loading...");
            or.pd.setCancelable(false);
            or.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String link, line, data = "";
            try {
                link = "https://www.clubapp.example/app/api_test2/dj/clubowner_declinedjonlinerequestbyuserid.php";
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("dj_id", strings[1])
                        .appendQueryParameter("club_id", strings[2]);
                String query = builder.build().getEncodedQuery();
                Log.e("Query", "DeclineDjOnlineRequestTask Query is : " + query);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        data += line;
                    }
                } else {
                    data = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + data);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            or.pd.dismiss();
            try {
                // A failed or non-JSON response throws here and is reported, and the rows shown
                // stay; the list is emptied only once the reply carries the new one.
                JSONObject data = new JSONObject(s);
                // As in the accept task, the list is rebuilt from the reply only when the array
                // key is present; otherwise nothing on screen changes.
                if (data.has("club_owner_djs_online_requests")) {
                    or.list.clear();
                    notifyDataSetChanged();
                    or.djOnlineRequest = data.getJSONArray("club_owner_djs_online_requests");
                    if (or.djOnlineRequest.length() > 0) {
                        for (int i = 0; i < or.djOnlineRequest.length(); i++) {
                            JSONObject dataRow = or.djOnlineRequest.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("djId", dataRow.getString("DjId"));
                            map.put("djName", dataRow.getString("DjName"));
                            map.put("djProfileImage", dataRow.getString("DjProfilePictureImageUrl"));
                            map.put("djClubName", dataRow.getString("DjClubName"));
                            map.put("djClubId", dataRow.getString("ClubId"));
                            or.list.add(map);
                        }
                    }
                    // Rows that parsed go to a new adapter, exactly as in the accept task. An
                    // empty result shows the message instead.
                    if (!(or.list.isEmpty())) {
                        or.adapter = new DjOnlineRequestAdapter(context, or.list, or);
                        or.onlineReqList.setAdapter(or.adapter);
                    } else {
                        Config.showDialog(context, "Sorry, no requests are available now...");
                    }
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "DeclineDjOnlineRequestTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

}
