/*
 * Shows pending approval requests in a RecyclerView, lets the user search them by name, and lets
 * the user accept or decline each one. Each row is a string map with the keys djId, djName,
 * djProfileImage, djClubName and djClubId. A click on accept, or on Yes in the decline dialog,
 * starts an AsyncTask. That task POSTs the row's ids to one of two endpoints, chosen by
 * ar.userType. It then rebuilds ar.list from the JSON reply and installs a fresh adapter on
 * ar.approvalList. The adapter and its tasks share state through the fragment held in ar:
 * userType, list, pd, adapter, djApprovalRequest and approvalList.
 */
package com.fenrino.tipspinzowner.clubowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Acts as a Filterable adapter so a search box can call getFilter().filter(text). Filtering swaps
 * the list that positions, counts and clicks are read from.
 */
public class DjApprovalRequestAdapter extends RecyclerView.Adapter<DjApprovalRequestAdapter.MyViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Every positional read goes through this list: getItemCount, onBindViewHolder and both click
     * handlers. After a search, a position therefore means a row of the filtered result.
     */
    ArrayList<HashMap<String, String>> approvalList = new ArrayList<>();
    /**
     * Stays the unfiltered source that SearchFilter always searches.
     */
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    /**
     * A single Filter instance is created per adapter and returned on every getFilter call.
     */
    private SearchFilter mFilter = new SearchFilter();
    /**
     * The tasks read userType from this fragment and write pd, list, djApprovalRequest and adapter
     * on it. They also set a new adapter on its approvalList.
     */
    private FragmentDjApprovalRequests ar;

    public DjApprovalRequestAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentDjApprovalRequests ar) {
        this.context = context;
        // The inflater is built once from the adapter's context and reused for every row that
        // onCreateViewHolder inflates.
        inflater = LayoutInflater.from(context);
        this.approvalList = rows;
        // Both fields start as the same list object the caller passed in. fullList keeps that
        // full list so an empty search can restore it, while approvalList is swapped for the
        // filtered result.
        this.fullList = rows;
        this.ar = ar;
    }

    /**
     * Removes from whichever list is shown at the moment, and after a non-empty search also from
     * fullList, so the row stays gone once the search is cleared.
     */
    public void delete(int position) {
        // remove(int) returns the removed map. That same reference is then looked up in fullList
        // with remove(Object), which drops the first map equal in content. If two rows have
        // identical contents, the earlier one in fullList goes.
        HashMap<String, String> row = approvalList.remove(position);
        if (fullList != approvalList) fullList.remove(row);
        // Only the removed row is animated, and later rows shift up by one. For example, removing
        // position 2 of 5 rows leaves 4, and the rows at 3 and 4 become 2 and 3.
        notifyItemRemoved(position);
    }

    @Override
    public DjApprovalRequestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View view = inflater.inflate(R.layout.row_dj_approval_request_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        // Listeners are attached once per holder rather than on every bind. The row is looked up
        // when the click happens, so a recycled holder always acts on the row it currently shows.
        holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Dj Approval Request Adapter");
                int position = holder.getAdapterPosition();
                // NO_POSITION is returned while the holder's row is being removed or is not yet
                // laid out. The click is ignored in that case.
                if (position == RecyclerView.NO_POSITION) return;
                final HashMap<String, String> currentMap = approvalList.get(position);
                if (Config.isConnectedToInternet(context)) {
                    // The three arguments are the stored userId, djId and djClubId. doInBackground
                    // reads them back as strings[0], [1] and [2] in that order.
                    new AcceptDjApprovalRequestTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("djId"), currentMap.get("djClubId"));
                } else {
                    // The cast requires the adapter's context to be an Activity. Any other Context
                    // throws ClassCastException here.
                    Config.showAlertForInternet((Activity) context);
                }
            }
        });

        holder.declineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Dj Approval Request Adapter");
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                final HashMap<String, String> currentMap = approvalList.get(position);

                // Accept runs at once, but decline first asks for confirmation. currentMap is
                // captured when the button is clicked, so Yes acts on that row even if the list
                // changes while the dialog is open.
                new AlertDialog.Builder(context)
                        .setMessage("Are you sure you want to decline this request ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked when Yes is pressed, not when the
                                // decline button is first clicked.
                                if (Config.isConnectedToInternet(context)) {
                                    new DeclineDjApprovalRequestTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("djId"), currentMap.get("djClubId"));
                                } else {
                                    Config.showAlertForInternet((Activity) context);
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
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final DjApprovalRequestAdapter.MyViewHolder holder, int position) {
        final HashMap<String, String> currentMap = approvalList.get(position);

        // The image URL is a fixed base followed by the row's djProfileImage value. With the disk
        // cache set to NONE and the memory cache skipped, every bind loads the image again and
        // shows it cropped to a circle.
        Glide.with(context)
                .load("https://www.app-host.example/app/" + currentMap.get("djProfileImage"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new GlideCircleTransform(context))
                .into(holder.djImageIv);

        // For rows with userType "2", these two fields hold the artist name and the manager name,
        // because the tasks store them under the same keys.
        holder.djNameTv.setText(currentMap.get("djName"));
        holder.djClubNameTv.setText(currentMap.get("djClubName"));
    }

    @Override
    public int getItemCount() {
        // The count follows approvalList, so it shrinks to the number of matches while a search is
        // active.
        return approvalList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Looks up the row's views once when the holder is created, so binds and clicks do not repeat
     * findViewById.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView djNameTv, djClubNameTv;
        ImageView djImageIv;
        LinearLayout acceptLayout, declineLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            djNameTv = (TextView) itemView.findViewById(R.id.djNameTv);
            djClubNameTv = (TextView) itemView.findViewById(R.id.djClubNameTv);
            djImageIv = (ImageView) itemView.findViewById(R.id.djImageIv);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.acceptLayout);
            declineLayout = (LinearLayout) itemView.findViewById(R.id.declineLayout);
        }

        public void getData(){

        }
    }

    /**
     * Filter calls performFiltering on a worker thread, then calls publishResults on the main
     * thread with what it returned.
     */
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Searches the full list, so deleting characters brings back rows an earlier query
            // hid.
            ArrayList<HashMap<String, String>> list = fullList;

            // We implement here the filter logic
            if (constraint == null || constraint.length() == 0) {
                // No filter implemented we return all the list
                results.values = fullList;
                // An empty or null query returns fullList itself, not a copy. After
                // publishResults, approvalList and fullList are the same object again, and delete
                // then removes from one list only.
                results.count = fullList.size();
            } else {
                // We perform filtering operation
                int count = list.size();
                // The capacity is sized for the case where every row matches.
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                for (int i = 0; i < count; i++) {
                    HashMap<String, String> map = list.get(i);

                    // Matches case-insensitively on a substring of either djName or djClubName.
                    // For example, the query "Ne" becomes "ne", which matches a djName of "DJ
                    // Nero" or a djClubName of "Neon". Every row must hold both keys, or map.get
                    // returns null and toString throws. Rows built by the tasks always have both
                    // keys, because getString throws rather than returning null.
                    if (map.get("djName")
                            .toString()
                            .toLowerCase()
                            .contains(constraint.toString().toLowerCase())

                            || map.get("djClubName")
                            .toString()
                            .toLowerCase()
                            .contains(constraint.toString().toLowerCase())
                            ) {
                        // The same map objects are added, not copies. This lets delete find a
                        // filtered row in fullList by reference.
                        nlist.add(map);
                    }
                }
                results.values = nlist;
                // The count is filled in but unused by publishResults, which reads only values.
                results.count = nlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            approvalList = (ArrayList<HashMap<String, String>>) results.values;
            // The whole list is rebound, because the list object was replaced and no per-row
            // change is known.
            notifyDataSetChanged();
        }
    }

    /**
     * Declines one request and then reloads the list from the server's reply. It follows the same
     * onPreExecute, doInBackground and onPostExecute flow as the accept task; only the endpoints
     * and the log tag differ.
     */
    class DeclineDjApprovalRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the main thread before the request is sent. The dialog is stored on the
            // fragment so onPostExecute can dismiss it. Because it cannot be cancelled, the user
            // cannot dismiss it with back while the request is running.
            ar.pd = new ProgressDialog(context);
            ar.pd.setMessage("Loading...");
            ar.pd.setCancelable(false);
            ar.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            String response = "";
            try {
                String link = "";

                // Only userType "0" (club owner) and "2" (company) have endpoints. For any other
                // value the link stays empty, new URL throws, and the empty response fails to
                // parse later, which is reported as a failure.
                if (ar.userType.equals("0")) {      //If Loggedin User is Club Owner
                    link = "https://www.app-host.example/app/api_test2/dj/clubowner_declinedjapprovalrequestbyuserid.php";

                } else if (ar.userType.equals("2")) {     //If Loggedin User is Company
                    link = "https://www.app-host.example/app/api_test2/artist/company_declineartistapprovalrequestbyuserid.php";

                }
                url = new URL(link);

                // connect() is called before the body is written. getOutputStream would otherwise
                // open the connection itself, so the order only matters for when the socket is
                // opened.
                HttpURLConnection httpRequest = (HttpURLConnection) url.openConnection();
                httpRequest.setRequestMethod("POST");
                httpRequest.setDoInput(true);
                httpRequest.setDoOutput(true);
                httpRequest.connect();

                // Uri.Builder is used only to percent-encode the form fields. For the ids 5, 12
                // and 3, getEncodedQuery gives user_id=5&dj_id=12&club_id=3, without a leading
                // question mark.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);

                if (ar.userType.equals("0")) {      //If Loggedin User is Club Owner
                    builder
                            .appendQueryParameter("dj_id", strings[1])
                            .appendQueryParameter("club_id", strings[2]);
                } else if (ar.userType.equals("2")) {     //If Loggedin User is Company
                    // For userType "2", strings[1] and strings[2] come from the djId and djClubId
                    // keys. In artist rows, onPostExecute fills those keys from ArtistId and
                    // ManagerId.
                    builder
                            .appendQueryParameter("artist_id", strings[1])
                            .appendQueryParameter("manager_id", strings[2]);
                }

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "DeclineDjApprovalRequestTask Query is : " + query);

                OutputStream os = httpRequest.getOutputStream();

                // The body is written as UTF-8. Closing the writer also flushes and closes os,
                // which finishes the request body.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // This call sends the request if it has not been sent and blocks until the status
                // line arrives.
                int responseCode = httpRequest.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpRequest.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without their line breaks, which does not change how a
                        // JSON reply parses.
                        response += line;
                    }
                } else {
                    // Any status other than 200 yields an empty response, which onPostExecute
                    // treats as a parse failure.
                    response = "";
                }

            } catch (Exception e) {
                // An exception here, including the empty-URL case, leaves response as it was:
                // empty, or partly read if reading was under way.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);
            // The returned string is handed to onPostExecute on the main thread.
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before parsing, so it closes whatever the outcome.
            ar.pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getInt and getString throw if the key is missing. A success value other than 0
                // or 1 passes through both branches and shows nothing.
                int success = jsonObject.getInt("success");
                String responseMessage = jsonObject.getString("msg");

                if (success == 1) {
                    // The server replies with the remaining requests, so the shared list is
                    // emptied and rebuilt from that reply. Any other reply keeps the rows shown.
                    ar.list.clear();
                    // This adapter redraws after the clear, so rows read from ar.list are no
                    // longer shown while the reply is parsed.
                    notifyDataSetChanged();
                    Config.showDialog(context, responseMessage);

                    // If the array for the current userType is missing, ar.list stays empty and
                    // the "no requests" dialog below is shown.
                    if (ar.userType.equals("0") && jsonObject.has("club_owner_djs_requests")) {
                        ar.djApprovalRequest = jsonObject.getJSONArray("club_owner_djs_requests");

                        if (ar.djApprovalRequest.length() > 0) {
                            for (int i = 0; i < ar.djApprovalRequest.length(); i++) {
                                JSONObject approvalRow = ar.djApprovalRequest.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                // The server's field names are mapped onto the adapter's keys.
                                // Binding, search and clicks read only these keys.
                                map.put("djId", approvalRow.getString("DjId"));
                                map.put("djName", approvalRow.getString("DjName"));
                                map.put("djProfileImage", approvalRow.getString("DjProfilePictureImageUrl"));
                                map.put("djClubName", approvalRow.getString("DjClubName"));
                                map.put("djClubId", approvalRow.getString("ClubId"));

                                ar.list.add(map);
                            }
                        }
                    } else if (ar.userType.equals("2") && jsonObject.has("manager_company_artists_requests")) {
                        ar.djApprovalRequest = jsonObject.getJSONArray("manager_company_artists_requests");

                        if (ar.djApprovalRequest.length() > 0) {
                            for (int i = 0; i < ar.djApprovalRequest.length(); i++) {
                                JSONObject approvalRow = ar.djApprovalRequest.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                // Artist rows reuse the djId and djClubId keys. The manager's name
                                // therefore shows and is searched in the club-name slot, and
                                // ManagerId goes back out as manager_id.
                                map.put("djId", approvalRow.getString("ArtistId"));
                                map.put("djName", approvalRow.getString("ArtistName"));
                                map.put("djProfileImage", approvalRow.getString("ArtistImage"));
                                map.put("djClubName", approvalRow.getString("ManagerName"));
                                map.put("djClubId", approvalRow.getString("ManagerId"));

                                ar.list.add(map);
                            }
                        }
                    }

                    if (!ar.list.isEmpty()) {
                        // A fresh adapter is set on the fragment's list view so that fullList
                        // and approvalList both point at the rebuilt list.
                        ar.adapter = new DjApprovalRequestAdapter(context, ar.list, ar);
                        ar.approvalList.setAdapter(ar.adapter);
                    } else {
                        // An empty reply array ends with this message and leaves the old adapter
                        // in place, now holding no rows if its list was ar.list.
                        Config.showDialog(context, "Sorry, no requests are available now...");
                    }
                } else if (success == 0) {
                    // On success 0 only the server's message is shown, and the current rows stay
                    // as they are.
                    Config.showDialog(context, responseMessage);
                }

            } catch (Exception e) {
                // Reached on an empty response, malformed JSON, or any missing field in the reply.
                // If the error comes partway through a row loop, ar.list keeps the rows added
                // before it.
                Log.e("JSON Exception", "DeclineDjApprovalRequestTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Accepts one request and reloads the list from the reply. Its request building and reply
     * parsing match the decline task, so a change to either usually has to be made in both.
     */
    class AcceptDjApprovalRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // As in the decline task, the dialog is stored on the fragment so onPostExecute can
            // close it.
            ar.pd = new ProgressDialog(context);
            ar.pd.setMessage("Loading...");
            ar.pd.setCancelable(false);
            ar.pd.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            URL url;
            String response = "";
            try {

                String link = "";
                // Only userType "0" (club owner) and "2" (company) have endpoints. For any other
                // value the link stays empty, new URL throws, and the empty response fails to
                // parse later, which is reported as a failure.
                if (ar.userType.equals("0")) {    //If Loggedin User is Club Owner
                    link = "https://www.app-host.example/app/api_test2/dj/clubowner_acceptdjapprovalrequestbyuserid.php";

                } else if (ar.userType.equals("2")) {     //If Loggedin User is Company
                    link = "https://www.app-host.example/app/api_test2/artist/company_acceptartistapprovalrequestbyuserid.php";

                }

                url = new URL(link);

                HttpURLConnection httpRequest = (HttpURLConnection) url.openConnection();
                httpRequest.setRequestMethod("POST");
                httpRequest.setDoInput(true);
                httpRequest.setDoOutput(true);
                httpRequest.connect();

                // The field names depend on userType in the same way as for decline: dj_id and
                // club_id for "0", and artist_id and manager_id for "2".
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0]);

                if (ar.userType.equals("0")) {      //If Loggedin User is Club Owner
                    builder
                            .appendQueryParameter("dj_id", strings[1])
                            .appendQueryParameter("club_id", strings[2]);
                } else if (ar.userType.equals("2")) {     //If Loggedin User is Company
                    builder
                            .appendQueryParameter("artist_id", strings[1])
                            .appendQueryParameter("manager_id", strings[2]);
                }

                String query = builder.build().getEncodedQuery();
                Log.e("Query", "AcceptDjApprovalRequestTask Query is : " + query);

                OutputStream os = httpRequest.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // Reading the status sends the request and waits for the server's answer.
                int responseCode = httpRequest.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpRequest.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    // A status other than 200 gives an empty string, which fails to parse in
                    // onPostExecute and shows the generic error.
                    response = "";
                }

            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any parsing, so an exception below cannot leave it
            // open.
            ar.pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                int success = jsonObject.getInt("success");
                String responseMessage = jsonObject.getString("msg");

                // Only success 1 rebuilds the list, and only success 0 shows the server's message.
                // Any other value shows nothing.
                if (success == 1) {
                    // The server reply carries the remaining requests, so the shared list is
                    // emptied and rebuilt from it. Any other reply keeps the rows shown.
                    ar.list.clear();
                    notifyDataSetChanged();
                    Config.showDialog(context, responseMessage);

                    // The array key must match the current userType. A reply that carries only the
                    // other type's key leaves ar.list empty.
                    if (ar.userType.equals("0") && jsonObject.has("club_owner_djs_requests")) {
                        ar.djApprovalRequest = jsonObject.getJSONArray("club_owner_djs_requests");

                        if (ar.djApprovalRequest.length() > 0) {
                            for (int i = 0; i < ar.djApprovalRequest.length(); i++) {
                                JSONObject approvalRow = ar.djApprovalRequest.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                map.put("djId", approvalRow.getString("DjId"));
                                map.put("djName", approvalRow.getString("DjName"));
                                map.put("djProfileImage", approvalRow.getString("DjProfilePictureImageUrl"));
                                map.put("djClubName", approvalRow.getString("DjClubName"));
                                map.put("djClubId", approvalRow.getString("ClubId"));

                                ar.list.add(map);
                            }
                        }
                    } else if (ar.userType.equals("2") && jsonObject.has("manager_company_artists_requests")) {
                        ar.djApprovalRequest = jsonObject.getJSONArray("manager_company_artists_requests");

                        if (ar.djApprovalRequest.length() > 0) {
                            for (int i = 0; i < ar.djApprovalRequest.length(); i++) {
                                JSONObject approvalRow = ar.djApprovalRequest.getJSONObject(i);

                                HashMap<String, String> map = new HashMap<>();
                                // Artist fields land on the dj keys, so the same row layout,
                                // search and click code serve both user types.
                                map.put("djId", approvalRow.getString("ArtistId"));
                                map.put("djName", approvalRow.getString("ArtistName"));
                                map.put("djProfileImage", approvalRow.getString("ArtistImage"));
                                map.put("djClubName", approvalRow.getString("ManagerName"));
                                map.put("djClubId", approvalRow.getString("ManagerId"));

                                ar.list.add(map);
                            }
                        }
                    }

                    // The new adapter is built from the rebuilt ar.list, so its approvalList and
                    // fullList start as that same list and any earlier search is dropped.
                    if (!ar.list.isEmpty()) {
                        ar.adapter = new DjApprovalRequestAdapter(context, ar.list, ar);
                        ar.approvalList.setAdapter(ar.adapter);
                    } else {
                        Config.showDialog(context, "Sorry, no requests are available now...");
                    }
                } else if (success == 0) {
                    // The server's message for success 0 is shown as is, and the current rows stay
                    // as they are.
                    Config.showDialog(context, responseMessage);
                }

            } catch (Exception e) {
                // This covers an empty response, malformed JSON, and any field missing from the
                // reply.
                Log.e("JSON Exception", "AcceptDjApprovalRequestTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

}
