/*
 * Shows a fragment's accepted shout-out requests in a RecyclerView and lets the user search them,
 * share one as text, or mark one as played. Each row is a HashMap of string fields bound to a
 * cached MyViewHolder, and SearchFilter swaps the displayed list for a subset of fullList. Marking
 * a row as played goes through a Yes/No dialog and then MarkAsPlayedTask, which posts to an
 * endpoint picked by the fragment's userType. On success the task rebuilds the fragment's
 * requestShoutOutList from the reply and sets a fresh adapter on the fragment's list view instead
 * of updating this one. The adapter and the task share state through the fragment: pd, userType,
 * requestShoutOutList, shoutOutAdapter and shoutOutsList.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcceptedShoutOutAdapter extends RecyclerView.Adapter<AcceptedShoutOutAdapter.MyViewHolder> implements Filterable{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Fragment whose progress dialog, user type, row list and list view MarkAsPlayedTask reads and
     * replaces.
     */
    private FragmentAcceptedRequests ar;

    /**
     * Rows currently displayed; getItemCount, binding and the click handlers all index into this
     * list, and publishResults replaces it.
     */
    ArrayList<HashMap<String,String>> shoutoutsList = new ArrayList<>();
    /**
     * Unfiltered rows that every search starts from; the empty lists set here are replaced by the
     * constructor.
     */
    ArrayList<HashMap<String,String>> fullList = new ArrayList<>();

    private SearchFilter mFilter = new SearchFilter();

    /**
     * Both fields start as the very list passed in, so delete() also removes from the filter
     * base, and the caller's list changes too.
     */
    public AcceptedShoutOutAdapter(Context context, ArrayList<HashMap<String,String>> rows, FragmentAcceptedRequests ar){
        this.context = context;
        inflater = LayoutInflater.from(context);
        shoutoutsList = rows;
        fullList = rows;
        this.ar = ar;
    }

    /**
     * Removes the row at a displayed position. The identity check stops a second removal when no
     * search is active and both fields are the same list.
     */
    public void delete(int position) { //removes the row
        HashMap<String,String> row = shoutoutsList.remove(position);
        if (fullList != shoutoutsList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Views are inflated once per holder, and the click listeners are attached here rather
        // than in onBindViewHolder, so a recycled holder keeps its listeners.
        View view = inflater.inflate(R.layout.row_accepted_shoutouts_list,parent,false);

        final MyViewHolder holder = new MyViewHolder(view);

        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter","Accepted ShoutOut Adapter");

                // The position is read at click time, not captured at creation, so the row matches
                // what the holder shows after deletions, filtering or rebinding.
                final int position = holder.getAdapterPosition();
                final HashMap<String,String> currentMap = shoutoutsList.get(position);

                // The message is built from the row's reqUserName and reqClubName values.
                String smsBodyText = "I just shouted for "+currentMap.get("reqUserName")+" at "+currentMap.get("reqClubName")+" using TIPSPINZ, join now and earn money. \n\nClick on the following link to download TIPSPINZ for iOS : http://itunes.apple.com/app/id1247877966 \n\nClick on the following link to download the app for Android : https://play.google.com/store/apps/details?id=com.fenrino.tipspinzowner";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, smsBodyText);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick any app that accepts plain text.
                context.startActivity(Intent.createChooser(sendIntent, "Share text using..."));

            }
        });

        holder.playedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter","Accepted ShoutOut Adapter");

                final int position = holder.getAdapterPosition();
                // The row is captured before the dialog opens, so the request id sent later
                // belongs to the row that was clicked.
                final HashMap<String,String> currentMap = shoutoutsList.get(position);

                new AlertDialog.Builder(context)
                .setMessage("Are you sure you want to mark this request as played ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The network check runs only after the user confirms, so nothing
                                // is sent when they answer No.
                                if (Config.isConnectedToInternet(context)){
                                    String userId = Config.getSharedPreferences(context,"userId");
                                    new MarkAsPlayedTask().execute(userId,currentMap.get("requestId"));
                                }else {
                                    // The cast requires the adapter to have been built with an
                                    // Activity as its context.
                                    Config.showAlertForInternet((Activity) context);
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Binding reads only the HashMap; values come straight from the map, with no formatting.
        HashMap<String, String > currentMap = shoutoutsList.get(position);

        // VIP rows get a red occasion text and others black; both branches set the colour so a
        // recycled holder does not keep the previous row's colour.
        if(currentMap.get("isShoutOutVip").equalsIgnoreCase("1")){
            holder.occasionTv.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            holder.occasionTv.setTextColor(Color.parseColor("#000000"));
        }

        holder.occasionTv.setText(currentMap.get("occasion"));

        holder.forWhomTv.setText(currentMap.get("forWhom"));
        holder.commentsTv.setText(currentMap.get("comments"));
        holder.requestTimeTv.setText(currentMap.get("shoutOutTime"));

        // Only the statuses accepted and paid, in any letter case, set the status text, in yellow
        // and green respectively.
        if(currentMap.get("status").equalsIgnoreCase("accepted")){
            holder.statusTv.setText(currentMap.get("status"));
            holder.statusTv.setTextColor(Color.parseColor("#FECD1B"));
        } else if(currentMap.get("status").equalsIgnoreCase("paid")){
            holder.statusTv.setText(currentMap.get("status"));
            holder.statusTv.setTextColor(Color.parseColor("#10FF10"));
        }

    }

    @Override
    public int getItemCount() {
        return shoutoutsList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * References are looked up once per inflated view so binding does not search the layout
         * again.
         */
        TextView occasionTv, forWhomTv, commentsTv, requestTimeTv, statusTv;
        Button shareBtn, playedBtn;

        public MyViewHolder(View itemView) {
            super(itemView);

            occasionTv = (TextView) itemView.findViewById(R.id.occasionTv);
            forWhomTv = (TextView) itemView.findViewById(R.id.forWhomTv);
            commentsTv = (TextView) itemView.findViewById(R.id.commentsTv);
            requestTimeTv = (TextView) itemView.findViewById(R.id.requestTimeTv);
            statusTv = (TextView) itemView.findViewById(R.id.statusTv);
            shareBtn = (Button) itemView.findViewById(R.id.shareBtn);
            playedBtn = (Button) itemView.findViewById(R.id.playedBtn);
        }

        public void getData() {

        }
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Always filter the full list, not the previously filtered one
            final ArrayList<HashMap<String,String>> list = fullList;
            // A null or empty query restores fullList itself, not a copy, so shoutoutsList and
            // fullList become the same list again.
            if(constraint!=null && constraint.length()!=0){

                final int count = list.size();
                // Capacity is the full row count, the most rows a search can match.
                final ArrayList<HashMap<String,String>> nlist = new ArrayList<HashMap<String, String>>(count);

                HashMap<String, String> map;

                for (int i = 0; i < count; i++) {
                    map = list.get(i);
                    // A row matches when the lower-cased query occurs in any of forWhom, occasion,
                    // comments, status or shoutOutTime; for example the query PAID matches a row
                    // whose status is paid.
                    if (map.get("forWhom").toString().toLowerCase().contains(constraint.toString().toLowerCase()) || map.get("occasion").toString().toLowerCase().contains(constraint.toString().toLowerCase()) || map.get("comments").toString().toLowerCase().contains(constraint.toString().toLowerCase()) || map.get("status").toString().toLowerCase().contains(constraint.toString().toLowerCase()) || map.get("shoutOutTime").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(map);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            } else {
                results.values = fullList;
                results.count = fullList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This swaps in the result list itself without copying it, so after a non-empty
            // search shoutoutsList and fullList are different lists; delete() removes the row
            // from both.
            shoutoutsList = (ArrayList<HashMap<String,String>>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Background task that marks one request as played; execute takes the user id followed by the
     * request id.
     */
    class MarkAsPlayedTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is stored on the fragment so onPostExecute can dismiss it, and it cannot
            // be cancelled, which keeps the user waiting until the reply arrives.
            ar.pd = new ProgressDialog(context);
            ar.pd.setMessage("Loading...");
            ar.pd.setCancelable(false);
            ar.pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";

            try {
                String urlLink = "";

                // The endpoint depends on the fragment's user type, 1 or 3; for any other value
                // urlLink stays empty, new URL throws, the catch logs it and an empty response is
                // returned.
                if(ar.userType.equals("1")){
                    urlLink = "https://www.shoutout-api.example/app/api_test2/dj/markshoutoutrequestasplayed.php";
                } else if(ar.userType.equals("3")){
                    urlLink = "https://www.shoutout-api.example/app/api_test2/artist/markshoutoutrequestasplayed.php";
                }

                URL url = new URL(urlLink);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
                // Parameters are form-encoded into the request body, for example
                // user_id=12&shoutoutrequest_id=34 for user type 1.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", params[0]);
                // Each user type names the request id parameter differently, matching its
                // endpoint.
                if(ar.userType.equals("1")){
                    builder.appendQueryParameter("shoutoutrequest_id", params[1]);
                } else if(ar.userType.equals("3")){
                    builder.appendQueryParameter("artist_shoutoutrequest_id", params[1]);
                }
                String query = builder.build().getEncodedQuery();
                Log.e("Query","MarkAsPlayedTask Query is : "+query);
                OutputStream os = conn.getOutputStream();
                // The writer is flushed and closed before the response code is read, so the whole
                // body has been sent first.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                // A non-200 reply yields an empty string; onPostExecute then fails to parse it and
                // shows the failure message.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // Lines are joined without separators, which is enough for a JSON body.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                } else {
                    response = "";
                }
            } catch (Exception e) {
                Log.e("Exception ","Message is : "+e.getMessage());
            }
            Log.e("Response","Value is : "+response);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress dialog is dismissed before any result dialog so the two do not overlap.
            ar.pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);
                // The success flag is read as a string and parsed; an empty or non-JSON reply, or
                // a non-numeric flag, throws and reaches the catch below, which shows the failure
                // message.
                if(Integer.parseInt(jsonObject.getString("success")) == 1){

                    // The fragment's list is cleared and refilled from the reply, which carries
                    // the updated list of requests.
                    ar.requestShoutOutList.clear();
                    Config.showDialog(context,"You have successfully marked this request as played");

                    // The branch matches the endpoint chosen in doInBackground, since the two
                    // reply formats use different field names.
                    if(ar.userType.equals("1")){
                        JSONArray shoutOutArray = jsonObject.getJSONArray("shoutout_requests");
                        if(shoutOutArray.length() > 0){
                            for(int i=0; i < shoutOutArray.length(); i++){

                                JSONObject shoutOutRow = shoutOutArray.getJSONObject(i);

                                HashMap<String,String> map = new HashMap<>();
                                map.put("requestId",shoutOutRow.getString("ShoutoutRequestId"));
                                map.put("occasion",shoutOutRow.getString("ShoutoutOccasion"));
                                map.put("forWhom",shoutOutRow.getString("ShoutoutForWhom"));
                                map.put("comments",shoutOutRow.getString("ShoutoutNoteComments"));
                                map.put("isShoutOutVip",shoutOutRow.getString("IsShoutoutRequestVIP"));
                                map.put("shoutOutTime",shoutOutRow.getString("ShoutoutRequestTime"));
                                map.put("status",shoutOutRow.getString("ShoutoutRequestStatus"));
                                map.put("reqDjName",shoutOutRow.getString("ShoutoutRequestDjName"));
                                // When both club and event names are present, the event name is
                                // written second and wins.
                                if(shoutOutRow.has("ShoutoutRequestClubName")){
                                    map.put("reqClubName",shoutOutRow.getString("ShoutoutRequestClubName"));
                                }

                                if(shoutOutRow.has("ShoutoutRequestEventName")){
                                    map.put("reqClubName",shoutOutRow.getString("ShoutoutRequestEventName"));
                                }

                                map.put("reqUserName",shoutOutRow.getString("ShoutoutRequestUserName"));
                                ar.requestShoutOutList.add(map);
                            }
                        }
                    } else if(ar.userType.equals("3")){
                        JSONArray shoutOutArray = jsonObject.getJSONArray("shoutout_requests");
                        if(shoutOutArray.length() > 0){
                            for(int i=0; i < shoutOutArray.length(); i++){

                                JSONObject shoutOutRow = shoutOutArray.getJSONObject(i);

                                HashMap<String,String> map = new HashMap<>();
                                map.put("requestId",shoutOutRow.getString("ShoutoutRequestId"));
                                map.put("occasion",shoutOutRow.getString("ShoutoutOccasion"));
                                map.put("forWhom",shoutOutRow.getString("ShoutoutForWhom"));
                                map.put("comments",shoutOutRow.getString("ShoutoutNoteComments"));
                                map.put("isShoutOutVip",shoutOutRow.getString("IsShoutoutRequestVIP"));
                                map.put("shoutOutTime",shoutOutRow.getString("ShoutoutRequestTime"));
                                map.put("status",shoutOutRow.getString("ShoutoutRequestStatus"));
                                // For this user type reqDjName comes from the artist name and
                                // reqClubName from the manager name, unless an event name
                                // overrides it.
                                map.put("reqDjName",shoutOutRow.getString("ShoutoutRequestArtistName"));
                                if(shoutOutRow.has("ShoutoutRequestManagerName")){
                                    map.put("reqClubName",shoutOutRow.getString("ShoutoutRequestManagerName"));
                                }

                                if(shoutOutRow.has("ShoutoutRequestEventName")){
                                    map.put("reqClubName",shoutOutRow.getString("ShoutoutRequestEventName"));
                                }

                                map.put("reqUserName",shoutOutRow.getString("ShoutoutRequestUserName"));
                                ar.requestShoutOutList.add(map);
                            }
                        }
                    }

                    // A new adapter over the refilled list replaces the current one, which also
                    // resets any active search.
                    ar.shoutOutAdapter = new AcceptedShoutOutAdapter(context,ar.requestShoutOutList,ar);
                    ar.shoutOutsList.setAdapter(ar.shoutOutAdapter);

                } else{
                    // A success value other than 1 shows the same failure message as a parse
                    // error.
                    Config.showDialog(context,"Oops! Something went wrong!! Please try again...");
                }
            } catch (Exception je){
                Log.e("JSON Exception","MarkAsPlayedTask Message : "+je.getMessage());
                Config.showDialog(context,"Oops! Something went wrong!! Please try again...");
            }
        }
    }

}
