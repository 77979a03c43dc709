/*
 * Shows accepted song requests in a RecyclerView, lets the user share a played request as plain
 * text, and marks a request as played on the server. Rows are string maps held in two fields:
 * songsList is what is bound and counted, and fullList is what SearchFilter searches. Both start
 * as the same list object the fragment passes in. Marking a row as played runs MarkAsPlayedTask,
 * which uses the fragment's ProgressDialog and userType, refills the fragment's requestSongList
 * from the reply, and installs a new adapter on ar.songsList. Filtering replaces only songsList,
 * so fullList keeps every row until a new adapter is made.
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

/**
 * Adapter for the accepted song requests of a FragmentAcceptedRequests. Each row is a HashMap
 * whose keys (songName, artistName, songTime, status, songRequestType, isSongVip, requestId,
 * reqUserName, reqClubName) are filled by FragmentAcceptedRequests and refilled by
 * MarkAsPlayedTask below. It is Filterable by a text query.
 */
public class AcceptedSongAdapter extends RecyclerView.Adapter<AcceptedSongAdapter.MyViewHolder> implements Filterable {

    private LayoutInflater inflater;
    /**
     * The rows now on screen. onBindViewHolder, getItemCount and the click handlers read them by
     * adapter position, and publishResults replaces this field with the filter's result list.
     */
    ArrayList<HashMap<String,String>> songsList = new ArrayList<>();
    /**
     * Every row, kept as the search source. It is the same object as songsList until a filter
     * publishes a new list, which is why delete compares the two fields by reference.
     */
    ArrayList<HashMap<String,String>> fullList = new ArrayList<>();
    private Context context;


    /**
     * Owning fragment. It supplies userType, which picks the endpoint and request key, and holds
     * the shared ProgressDialog pd. After a successful mark it also receives the rebuilt
     * requestSongList and the new adapter.
     */
    private FragmentAcceptedRequests ar;

    /**
     * One SearchFilter instance serves every getFilter call, so its results always land in this
     * adapter's songsList.
     */
    private SearchFilter mFilter = new AcceptedSongAdapter.SearchFilter();

    /**
     * rows is stored by reference in both fields, not copied. Removals made here therefore also
     * change the caller's list, and the caller's later changes show here.
     */
    public AcceptedSongAdapter(Context context, ArrayList<HashMap<String,String>> rows,FragmentAcceptedRequests ar){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.songsList = rows;
        this.fullList = rows;
        this.ar = ar;
    }

    /**
     * Removes from the shown list, and from the full list while a filter is active, and animates
     * only that position. Positions after it shift down by one.
     */
    public void delete(int position)
    {
        HashMap<String,String> row = songsList.remove(position);
        // With no filter applied both fields are one list, so a second remove is skipped. After
        // filtering they differ, and the first row equal to the removed one is also dropped from
        // fullList.
        if (fullList != songsList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public AcceptedSongAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself when it lays it out.
        View view = inflater.inflate(R.layout.row_accepted_songs_list, parent, false);
        AcceptedSongAdapter.MyViewHolder holder = new AcceptedSongAdapter.MyViewHolder(view);

        // Listeners are set once per holder, not on each bind. Each one therefore looks up its row
        // through getAdapterPosition at click time instead of using a captured position.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter","Accepted ShoutOut Adapter");
                int position = holder.getAdapterPosition();
                HashMap<String,String> currentMap = songsList.get(position);
                // Builds the share message from the row's songName, reqUserName and reqClubName.
                // Java string concatenation writes a missing key as the text null.
                String shareTxt = "I just played "+currentMap.get("songName")+" for "+currentMap.get("reqUserName")+" at " +currentMap.get("reqClubName")+" using TIPSPINZ, join now and earn money. " +
                        "\n\nClick on the following link to download TIPSPINZ for iOS : http://itunes.apple.com/app/id1247877966 \n\n" +
                        "Click on the following link to download the app for Android : https://play.google.com/store/apps/details?id=com.fenrino.tipspinzowner";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,shareTxt);
                sendIntent.setType("text/plain");
                // createChooser makes the system show an app picker each time instead of going
                // straight to a default handler for ACTION_SEND.
                context.startActivity(Intent.createChooser(sendIntent,"Share text using..."));
            }
        });

        holder.playedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter","Accepted ShoutOut Adapter");
                int position = holder.getAdapterPosition();
                // Captured as final so the dialog's Yes handler still sends this row's requestId,
                // even if the list is refiltered while the dialog is open.
                final HashMap<String,String> currentMap = songsList.get(position);
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setMessage("Are you sure you want to mark this request as played ? ");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The stored userId and the row's requestId arrive in doInBackground as
                        // strings[0] and strings[1].
                        if (Config.isConnectedToInternet(context)) {
                            new MarkAsPlayedTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"));
                        } else {
                            // This cast requires the adapter's context to be an Activity.
                            Config.showAlertForInternet((Activity) context);
                        }
                    }
                });
                adb.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                adb.show();
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(AcceptedSongAdapter.MyViewHolder holder, int position) {
        HashMap<String,String> currentMap = songsList.get(position);

        String acceptanceMsg="";

        // Every row must carry songRequestType, isSongVip and status, because each value is called
        // with equalsIgnoreCase. A songRequestType of 1 or 2 picks a timing message, and any other
        // value leaves the label empty.
        if(currentMap.get("songRequestType").equalsIgnoreCase("1"))
        {
            acceptanceMsg="This song is to be played within next 3 songs";
        }
        else if(currentMap.get("songRequestType").equalsIgnoreCase("2"))
        {
            acceptanceMsg="This song is to be played after 15 minutes";
        }

        // VIP rows (isSongVip equal to 1) use the red color resource, and all other rows are set
        // back to black. Recycled holders keep their last color, so both branches must set one.
        if(currentMap.get("isSongVip").equalsIgnoreCase("1"))
        {
            holder.songNameTv.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {
            holder.songNameTv.setTextColor(Color.parseColor("#000000"));
        }

        holder.songNameTv.setText(currentMap.get("songName"));
        holder.artistNameTv.setText(currentMap.get("artistName"));
        holder.requestTimeTv.setText(currentMap.get("songTime"));
        holder.acceptanceTypeTv.setText(acceptanceMsg);

        // Only the statuses accepted and paid are written, each with its own color and the status
        // text itself as the label.
        if(currentMap.get("status").equalsIgnoreCase("accepted"))
        {
            holder.statusTv.setText(currentMap.get("status"));
            holder.statusTv.setTextColor(Color.parseColor("#FECD1B"));
        }
        else if(currentMap.get("status").equalsIgnoreCase("paid"))
        {
            holder.statusTv.setText(currentMap.get("status"));
            holder.statusTv.setTextColor(Color.parseColor("#10FF10"));
        }

    }

    @Override
    public int getItemCount() {
        // Counts songsList, so the number of rows follows the current filter.
        return songsList.size();
    }

    /**
     * Caches the row's views from row_accepted_songs_list by id, so binding does not search the
     * view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songNameTv,artistNameTv,requestTimeTv,statusTv,acceptanceTypeTv;
        Button playedBtn, shareBtn;


        public MyViewHolder(View itemView) {
            super(itemView);

            songNameTv = (TextView) itemView.findViewById(R.id.songNameTv);
            artistNameTv = (TextView) itemView.findViewById(R.id.artistNameTv);
            requestTimeTv = (TextView) itemView.findViewById(R.id.requestTimeTv);
            statusTv = (TextView) itemView.findViewById(R.id.statusTv);
            acceptanceTypeTv = (TextView) itemView.findViewById(R.id.acceptanceTypeTv);
            shareBtn = (Button) itemView.findViewById(R.id.shareBtn);
            playedBtn = (Button) itemView.findViewById(R.id.playedBtn);

        }

        public void getData() {

        }
    }

    /**
     * Posts the played mark for one request. It takes the user id and the request id, returns the
     * raw response body, and onPostExecute parses that body on the main thread.
     */
    class MarkAsPlayedTask extends AsyncTask<String,Void,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored on the fragment rather than in the task. setCancelable(false)
            // stops the user from closing it before onPostExecute dismisses it.
            ar.pd = new ProgressDialog(context);
            ar.pd.setMessage("Loading...");
            ar.pd.setCancelable(false);
            ar.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseStr = "";
            try {
                String link = "";

                // userType 1 and 3 each have their own endpoint. The same check further down picks
                // the matching name for the request-id parameter.
                if(ar.userType.equals("1"))
                {
                    link = "https://www.songrequest.example/app/api_test2/dj/marksongrequestasplayed.php";
                }
                else if(ar.userType.equals("3"))
                {
                    link = "https://www.songrequest.example/app/api_test2/artist/marksongrequestasplayed.php";
                }


                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The body is form-encoded: user_id plus songrequest_id for type 1 or
                // artist_songrequest_id for type 3. For example, user 5 and request 12 as type 1
                // give user_id=5&songrequest_id=12.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("user_id",strings[0]);

                if(ar.userType.equals("1"))
                {
                    builder.appendQueryParameter("songrequest_id",strings[1]);
                }
                else if(ar.userType.equals("3"))
                {
                    builder.appendQueryParameter("artist_songrequest_id",strings[1]);
                }

                String query = builder.build().getEncodedQuery();

                Log.e("Query", "MarkAsPlayedTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                // getEncodedQuery has already percent-escaped the values, and the text is then
                // written as UTF-8.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Only HTTP 200 reads the body, joining its lines without separators. Any other
                // code, and any exception, leaves an empty string. new JSONObject rejects that
                // string in onPostExecute, so the user sees the failure dialog.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        responseStr += line;
                    }
                } else {
                    responseStr = "";
                }
            }catch(Exception e){
                Log.e("Exception ","Message is : " + e.getMessage());
            }
            Log.e("Response","Value is : " + responseStr);
            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before parsing, so the dialog closes on success and on every failure path.
            ar.pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                // getString also returns numbers as text, so both 1 and "1" count as success. A
                // non-numeric value throws, and the catch shows the failure message.
                if(Integer.parseInt(jsonObject.getString("success"))==1)
                {

                    // The fragment's list is cleared only once success is confirmed, and is then
                    // rebuilt from song_requests. An empty array leaves it empty.
                    ar.requestSongList.clear();
                    Config.showDialog(context, "You have successfully marked this request as played");

                    if(ar.userType.equals("1"))
                    {
                        // For type 1, reqDjName comes from SongRequestDjName and the place comes
                        // from SongRequestClubName.
                        JSONArray songArray = jsonObject.getJSONArray("song_requests");
                        if(songArray.length()>0)
                        {
                            for(int i=0;i<songArray.length();i++)
                            {
                                JSONObject songRow = songArray.getJSONObject(i);
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("requestId",songRow.getString("SongRequestId"));
                                map.put("songId",songRow.getString("SongId"));
                                map.put("songName",songRow.getString("SongName"));
                                map.put("artistName",songRow.getString("SongArtistName"));
                                map.put("songTime",songRow.getString("SongRequestTime"));
                                map.put("isSongVip",songRow.getString("IsSongRequestVIP"));
                                map.put("songRequestType",songRow.getString("SongRequestAcceptanceType"));
                                map.put("status",songRow.getString("SongRequestStatus"));
                                map.put("reqDjName",songRow.getString("SongRequestDjName"));
                                if(songRow.has("SongRequestClubName"))
                                {
                                    map.put("reqClubName",songRow.getString("SongRequestClubName"));
                                }
                                // Checked after the club name, so when a row has both keys the
                                // event name ends up in reqClubName.
                                if(songRow.has("SongRequestEventName"))
                                {
                                    map.put("reqClubName",songRow.getString("SongRequestEventName"));
                                }
                                map.put("reqUserName",songRow.getString("SongRequestUserName"));

                                ar.requestSongList.add(map);
                            }

                        }
                    }
                    else if(ar.userType.equals("3"))
                    {
                        JSONArray songArray = jsonObject.getJSONArray("song_requests");
                        if(songArray.length()>0)
                        {
                            for(int i=0;i<songArray.length();i++)
                            {
                                JSONObject songRow = songArray.getJSONObject(i);
                                HashMap<String,String> map = new HashMap<String, String>();
                                map.put("requestId",songRow.getString("SongRequestId"));
                                map.put("songId",songRow.getString("SongId"));
                                map.put("songName",songRow.getString("SongName"));
                                map.put("artistName",songRow.getString("SongArtistName"));
                                map.put("songTime",songRow.getString("SongRequestTime"));
                                map.put("isSongVip",songRow.getString("IsSongRequestVIP"));
                                map.put("songRequestType",songRow.getString("SongRequestAcceptanceType"));
                                map.put("status",songRow.getString("SongRequestStatus"));
                                // For type 3, reqDjName takes SongRequestArtistName. reqClubName
                                // takes SongRequestManagerName, and SongRequestEventName overrides
                                // it when present.
                                map.put("reqDjName",songRow.getString("SongRequestArtistName"));
                                if(songRow.has("SongRequestManagerName"))
                                {
                                    map.put("reqClubName",songRow.getString("SongRequestManagerName"));
                                }
                                if(songRow.has("SongRequestEventName"))
                                {
                                    map.put("reqClubName",songRow.getString("SongRequestEventName"));
                                }
                                map.put("reqUserName",songRow.getString("SongRequestUserName"));


                                ar.requestSongList.add(map);
                            }

                        }
                    }

                    // A new adapter is built instead of notifying this one. Its fullList is
                    // therefore the fresh list and any active query is dropped.
                    ar.adapter = new AcceptedSongAdapter(context,ar.requestSongList,ar);

                    ar.songsList.setAdapter(ar.adapter);

                }
                else
                {
                    // Reached when success parses to a number other than 1, such as 0.
                    Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
                }
            }catch (Exception e)
            {
                // Catches the empty reply, malformed JSON, a missing success or song_requests key,
                // and any row that lacks a field read with getString.
                Log.e("JSON Exception","MarkAsPlayedTask Message : "+e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Returns the single SearchFilter held in mFilter.
     */
    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Always search the full list so that shortening the query restores matches
            ArrayList<HashMap<String,String>> list = fullList;
            int count = list.size();

            // A null or empty query publishes fullList itself, which brings every row back.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);
                for (int i = 0; i < count; i++) {
                    HashMap<String, String> map = list.get(i);
                    String songName = map.get("songName").toString();
                    String artistName = map.get("artistName").toString();
                    String reqTime = map.get("songTime").toString();
                    String status = map.get("status").toString();
                    // A row matches if the query, ignoring case, appears in songName, artistName,
                    // songTime or status. For example, the query PAI keeps rows whose status is
                    // paid. Each of those four keys must be present, since toString is called on
                    // its value.
                    if (songName.toLowerCase().contains(constraint.toString().toLowerCase()) || artistName.toLowerCase().contains(constraint.toString().toLowerCase()) || reqTime.toLowerCase().contains(constraint.toString().toLowerCase()) || status.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(map);
                    }
                }
                results.values = nlist;
                // count is filled for the Filter contract, but publishResults reads only values.
                results.count = nlist.size();

            } else {
                results.values = fullList;
                results.count = fullList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the shown list is swapped. fullList keeps every row so a shorter query can
            // match again.
            songsList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }
}
