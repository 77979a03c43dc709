/*
 * Shows a fragment's pending song requests in a RecyclerView and lets the DJ or artist accept or
 * decline each one, with a text search over the rows. A tap on a row's accept or decline area
 * first checks the stored online flag and the network. It then asks for a choice or a confirmation
 * and runs an AsyncTask that POSTs the user id and request id to a server. On success the task
 * clears and refills the fragment's requestSongList from the returned JSON and attaches a new
 * adapter built on it. The fragment's list, the adapter's songsList and fullList, the fragment's
 * progress dialog and the requestType field are state shared by the click handlers, the tasks and
 * the filter.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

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
 * Keeps the request rows as maps keyed by "requestId", "songName", "artistName", "songTime",
 * "isSongVip", "userAmount" and "djAmount". The binder, the filter and the tasks all read or write
 * these keys.
 */
public class RequestSongAdapter extends RecyclerView.Adapter<RequestSongAdapter.MyViewHolder> implements Filterable{

    private Context context;
    private LayoutInflater inflater;
    /**
     * The rows on screen. publishResults points this at either the constructor's list or a new
     * narrowed list.
     */
    ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    FragmentMyRequests mq;
    /**
     * Set by the accept dialog to 1 or 2 just before AcceptSongsTask starts, and read again in
     * that task's onPostExecute to pick the message. It is one field for the whole adapter, so a
     * later accept on another row overwrites it.
     */
    int requestType;
    /**
     * The unfiltered base that every search narrows from. Nothing here reassigns it after the
     * constructor.
     */
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    /**
     * getFilter hands out this one instance, so every search on this adapter goes through the same
     * SearchFilter.
     */
    private SearchFilter mFilter = new SearchFilter();


    public RequestSongAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentMyRequests mq) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The adapter keeps the caller's list itself, not a copy, so songsList, fullList and
        // the fragment's list are one object until a search runs. Clearing or refilling
        // mq.requestSongList therefore changes the rows this adapter shows.
        this.songsList = rows;
        this.fullList = rows;
        this.mq = mq;
    }

    /**
     * This removes from songsList, which may be the caller's own list or the current search
     * result, depending on whether a search has run; in the latter case the caller's list loses
     * the row too.
     */
    public void delete(int position) {

        HashMap<String, String> row = songsList.remove(position);
        // remove(Object) finds the row by HashMap equality, which compares contents. If two rows
        // hold identical values, the first equal one in fullList goes, which may not be the same
        // object.
        if (fullList != songsList) fullList.remove(row);
        // A single-item notification lets RecyclerView animate the removal. Rows after the
        // position each shift down by one.
        notifyItemRemoved(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_request_songs_list, parent, false);
        // The holder is final so the listeners below can ask it for its position when clicked, not
        // when created. One pair of listeners serves every row this holder is later bound to.
        final MyViewHolder holder = new MyViewHolder(view);

        holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("In Adapter", "Request Song Adapter");
                // The position is read at click time, so it indexes whatever songsList is current
                // then, whether that is the full list or a search result.
                int position = holder.getAdapterPosition();
                // The row is captured here, so the request id sent later is the one tapped. This
                // holds even if the list changes while the dialog is open.
                final HashMap<String, String> currentMap = songsList.get(position);


                // Only the stored value "1" counts as online. Any other value shows the offline
                // notice and sends nothing.
                if (Config.getSharedPreferences(context, "isOnline").equals("1")) {
                    // The listener matches the chosen entry by its text, so renaming an entry
                    // means changing the matching comparison below as well.
                    final CharSequence[] items = {"Within Next 3 songs", "After 15 minutes", "Cancel"};
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("When will you play ? ");
                    builder.setCancelable(false);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Connectivity is checked when an entry is picked, not when the row
                            // was tapped. Without a connection the alert is shown instead of any
                            // task.
                            if (Config.isConnectedToInternet(context)) {
                                if (items[item].equals("Within Next 3 songs")) {
                                    requestType = 1;
                                    Log.e("In If", "Req Type : 1");

                                    // The arguments arrive in doInBackground as strings[0] user
                                    // id, strings[1] request id and strings[2] acceptance type
                                    // ("1" here).
                                    new AcceptSongsTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"), requestType + "");
                                } else if (items[item].equals("After 15 minutes")) {
                                    requestType = 2;
                                    Log.e("In If", "Req Type : 2");

                                    // Same call as above with acceptance type "2".
                                    new AcceptSongsTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"), requestType + "");
                                } else if (items[item].equals("Cancel")) {
                                    Log.e("In If", "Dismiss : Cancel");


                                    dialog.dismiss();
                                }
                            } else {
                                Config.showAlertForInternet((Activity) context);
                            }

                        }
                    });
                    builder.show();
                }

                else {

                    final Dialog checkDialog = new Dialog(context);
                    checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    checkDialog.setContentView(R.layout.dialog_check_status_layout);
                    TextView textMsgTv = (TextView) checkDialog.findViewById(R.id.textMsgTv);
                    Button okBtn = (Button) checkDialog.findViewById(R.id.okBtn);

                    textMsgTv.setText("You cannot accept this request as you are offline");

                    // The dialog is sized from the screen. On a 1080×1920 pixel display this gives
                    // 864×768.
                    int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
                    int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40);
                    checkDialog.getWindow().setLayout(width, height);

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkDialog.dismiss();
                        }
                    });

                    checkDialog.show();
                }


            }
        });

        holder.declineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("In Adapter", "Request Song Adapter");
                int position = holder.getAdapterPosition();
                // As in the accept handler, the row is fixed at tap time for the confirmation
                // callbacks.
                final HashMap<String, String> currentMap = songsList.get(position);



                // The decline path uses the same "1" online test as accept.
                if (Config.getSharedPreferences(context, "isOnline").equals("1")) {

                    new AlertDialog.Builder(context)

                            .setMessage("Are you sure you want to decline this request ? ")

                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (Config.isConnectedToInternet(context)) {
                                        // Only two arguments are passed. DeclineSongsTask reads
                                        // strings[0] and strings[1].
                                        new DeclineSongsTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"));
                                    } else {
                                        Config.showAlertForInternet((Activity) context);
                                    }
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }


                else {

                    final Dialog checkDialog = new Dialog(context);
                    checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    checkDialog.setContentView(R.layout.dialog_check_status_layout);
                    TextView textMsgTv = (TextView) checkDialog.findViewById(R.id.textMsgTv);
                    Button okBtn = (Button) checkDialog.findViewById(R.id.okBtn);

                    textMsgTv.setText("You cannot accept this request as you are offline");

                    int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
                    int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40);
                    checkDialog.getWindow().setLayout(width, height);

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkDialog.dismiss();
                        }
                    });

                    checkDialog.show();
                }

            }
        });


        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final HashMap<String, String> currentMap = songsList.get(position);
        // A value of "1" in any letter case marks a VIP request and colours the name red. Any
        // other value resets the colour to black, which a recycled holder needs after a VIP row.
        if (currentMap.get("isSongVip").equalsIgnoreCase("1")) {
            holder.songNameTv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.songNameTv.setTextColor(Color.parseColor("#000000"));
        }
        holder.songNameTv.setText(currentMap.get("songName"));
        holder.artistNameTv.setText(currentMap.get("artistName"));
        holder.requestTimeTv.setText(currentMap.get("songTime"));
        // The user amount is shown as stored, with no formatting or rounding.
        holder.userAmtTv.setText("User Amount : $ " + currentMap.get("userAmount"));
        String djAmount = "";
        // The second amount gets a role-specific label. For a userType other than "1" or "3" the
        // text stays empty, which still clears text left by a recycled row.
        if (mq.userType.equals("1")) {
            djAmount = "Dj Amount : $ "+ currentMap.get("djAmount");
        } else if (mq.userType.equals("3")) {
            djAmount = "Artist Amount : $ "+ currentMap.get("djAmount");
        }

        holder.djAmtTv.setText(djAmount);

    }

    @Override
    public int getItemCount() {
        // After a non-empty search this counts only the matching rows.
        return songsList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songNameTv, artistNameTv, userAmtTv, requestTimeTv, djAmtTv;
        LinearLayout acceptLayout, declineLayout;

        public MyViewHolder(View itemView) {
            super(itemView);

            songNameTv = (TextView) itemView.findViewById(R.id.songNameTv);
            artistNameTv = (TextView) itemView.findViewById(R.id.artistNameTv);
            userAmtTv = (TextView) itemView.findViewById(R.id.userAmtTv);
            requestTimeTv = (TextView) itemView.findViewById(R.id.requestTimeTv);
            djAmtTv = (TextView) itemView.findViewById(R.id.djAmtTv);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.acceptLayout);
            declineLayout = (LinearLayout) itemView.findViewById(R.id.declineLayout);

        }

        public void getData() {
        }

    }

    class DeclineSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is stored on the fragment, not the task. onPostExecute dismisses it
            // through the same field, so a second task started meanwhile replaces the reference.
            mq.pd = new ProgressDialog(context);
            mq.pd.setMessage("Loading...");
            mq.pd.setCancelable(false);
            mq.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String link = "";

            try {
                // Only userType "1" and "3" set an endpoint. Any other value leaves link empty, so
                // new URL throws and the task returns "". The parse in onPostExecute then fails
                // and the user is told.
                if (mq.userType.equals("1")) {
                    link = "https://www.songrequests.example/app/api_test2/dj/declinesongrequest.php";
                } else if (mq.userType.equals("3")) {
                    link = "https://www.songrequests.example/app/api_test2/artist/declinesongrequest.php";
                }

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // The connection is opened before the body is written. The request method and the
                // doOutput flag must be set before this point.
                conn.connect();

                // The parameters are form-encoded by Uri.Builder, so values with spaces or "&" are
                // escaped.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("user_id", strings[0])
                        .appendQueryParameter("songrequest_id", strings[1]);
                // getEncodedQuery returns only the "user_id=…&songrequest_id=…" part without a
                // leading "?". That is what the POST body needs.
                String query = builder.build().getEncodedQuery();

                Log.e("Query", "DeclineSongsTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Any status but 200 yields "", which is not valid JSON, so onPostExecute shows
                // the failure message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators. This is harmless for JSON but drops
                        // the line breaks.
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                // On an exception the method still returns whatever was read so far, normally "".
                // onPostExecute then fails to parse it.
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is dismissed before parsing, so it closes on success, on a server error
            // message and on an exception alike.
            mq.pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);

                // "success" is read as a string and parsed. A non-numeric value throws and lands
                // in the generic error path.
                if (Integer.parseInt(jsonObject.getString("success")) == 1) {

                    // While no search is active, this list is the adapter's own songsList, so
                    // clearing it empties the view until the new rows arrive.
                    mq.requestSongList.clear();
                    notifyDataSetChanged();

                    // The confirmation appears before the list is rebuilt. A failure later in
                    // parsing still shows the generic error on top.
                    Config.showDialog(context, "You have declined this song request");
                    JSONArray songArray;
                    songArray = jsonObject.getJSONArray("song_requests");

                    if (songArray.length() > 0) {
                        for (int i = 0; i < songArray.length(); i++) {
                            JSONObject songRow = songArray.getJSONObject(i);

                            // Only rows whose "isExpired" is "0" are kept. For example, 5 returned
                            // rows with 2 expired give 3 maps.
                            if (songRow.getString("isExpired").equals("0")) {
                                HashMap<String, String> map = new HashMap<String, String>();


                                if (mq.userType.equals("1")) {

                                    // Server field names are mapped to the adapter's own keys, so
                                    // the binder and the filter never see raw JSON names.
                                    map.put("requestId", songRow.getString("SongRequestId"));
                                    map.put("songId", songRow.getString("SongId"));
                                    map.put("songName", songRow.getString("SongName"));
                                    map.put("artistName", songRow.getString("SongArtistName"));
                                    map.put("songTime", songRow.getString("SongRequestTime"));
                                    map.put("isSongVip", songRow.getString("IsSongRequestVIP"));
                                    map.put("userAmount", songRow.getString("SongRequestTotalAmount"));
                                    map.put("djAmount", songRow.getString("SongRequestDjAmount"));

                                } else if (mq.userType.equals("3")) {

                                    map.put("requestId", songRow.getString("SongRequestId"));
                                    map.put("songId", songRow.getString("SongId"));
                                    map.put("songName", songRow.getString("SongName"));
                                    map.put("artistName", songRow.getString("SongArtistName"));
                                    map.put("songTime", songRow.getString("SongRequestTime"));
                                    map.put("isSongVip", songRow.getString("IsSongRequestVIP"));
                                    map.put("userAmount", songRow.getString("SongRequestTotalAmount"));
                                    // The artist amount is stored under the same "djAmount" key.
                                    // The binder then only changes the label, not the lookup.
                                    map.put("djAmount", songRow.getString("SongRequestArtistAmount"));

                                }
                                mq.requestSongList.add(map);

                            }
                        }
                    }
                    if (!mq.requestSongList.isEmpty()) {
                        // A new adapter on the refilled list replaces this one, so any search text
                        // applied to this adapter no longer narrows the view.
                        mq.adapter = new RequestSongAdapter(context, mq.requestSongList, mq);
                        mq.songsList.setAdapter(mq.adapter);
                    } else {

                        // With no unexpired requests left, the two request buttons on the fragment
                        // are hidden. The cleared list leaves the view empty.
                        mq.reqSongBtn.setVisibility(View.GONE);
                        mq.reqShoutOutBtn.setVisibility(View.GONE);
                    }
                }

                else {
                    // For a "success" other than 1, the server's own "msg" text is shown.
                    Config.showDialog(context, jsonObject.getString("msg"));
                }

            } catch (Exception e) {
                Log.e("JSON Exception", "DeclineSongsTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    class AcceptSongsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mq.pd = new ProgressDialog(context);
            mq.pd.setMessage("Loading...");
            mq.pd.setCancelable(false);
            mq.pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            String link = "";

            try {
                if (mq.userType.equals("1")) {
                    // The endpoint is chosen by userType in the same way as in DeclineSongsTask.
                    link = "https://www.songrequests.example/app/api_test2/dj/acceptsongrequest.php";
                } else if (mq.userType.equals("3")) {
                    link = "https://www.songrequests.example/app/api_test2/artist/acceptsongrequest.php";
                }
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                Uri.Builder builder = null;
                if (mq.userType.equals("1")) {
                    builder = new Uri.Builder()
                            .appendQueryParameter("user_id", strings[0])
                            .appendQueryParameter("songrequest_id", strings[1])
                            .appendQueryParameter("songrequest_acceptance_type", strings[2]);
                } else if (mq.userType.equals("3")) {
                    // The artist endpoint takes the request id under a different parameter name
                    // than the DJ one. The user id and acceptance type names are shared.
                    builder = new Uri.Builder()
                            .appendQueryParameter("user_id", strings[0])
                            .appendQueryParameter("artist_songrequest_id", strings[1])
                            .appendQueryParameter("songrequest_acceptance_type", strings[2]);
                }
                // For a userType other than "1" or "3" the empty link has already thrown at new
                // URL, so this line is never reached with a null builder.
                String query = builder.build().getEncodedQuery();

                Log.e("Query", "AcceptSongsTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }

            Log.e("Response", "Value is : " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // As in the decline task, dismissing first closes the progress dialog on every
            // outcome.
            mq.pd.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(s);

                if (Integer.parseInt(jsonObject.getString("success")) == 1) {

                    // Clearing before refilling has the same effect on the shown rows as in the
                    // decline task.
                    mq.requestSongList.clear();
                    notifyDataSetChanged();

                    // The message stays empty if requestType is neither 1 nor 2.
                    String message = "";

                    if (requestType == 1) {

                        message = "You have accepted this song request to be played within next 3 songs";

                    } else if (requestType == 2) {

                        message = "You have accepted this song request to be played after 15 minutes";

                    }


                    JSONArray songArray;
                    songArray = jsonObject.getJSONArray("song_requests");
                    if (songArray.length() > 0) {
                        for (int i = 0; i < songArray.length(); i++) {
                            JSONObject songRow = songArray.getJSONObject(i);

                            // The same expiry filter as in the decline task decides which returned
                            // rows reappear.
                            if (songRow.getString("isExpired").equals("0")) {
                                HashMap<String, String> map = new HashMap<String, String>();



                                if (mq.userType.equals("1")) {

                                    map.put("requestId", songRow.getString("SongRequestId"));
                                    map.put("songId", songRow.getString("SongId"));
                                    map.put("songName", songRow.getString("SongName"));
                                    map.put("artistName", songRow.getString("SongArtistName"));
                                    map.put("songTime", songRow.getString("SongRequestTime"));
                                    map.put("isSongVip", songRow.getString("IsSongRequestVIP"));
                                    map.put("userAmount", songRow.getString("SongRequestTotalAmount"));
                                    map.put("djAmount", songRow.getString("SongRequestDjAmount"));

                                } else if (mq.userType.equals("3")) {

                                    map.put("requestId", songRow.getString("SongRequestId"));
                                    map.put("songId", songRow.getString("SongId"));
                                    map.put("songName", songRow.getString("SongName"));
                                    map.put("artistName", songRow.getString("SongArtistName"));
                                    map.put("songTime", songRow.getString("SongRequestTime"));
                                    map.put("isSongVip", songRow.getString("IsSongRequestVIP"));
                                    map.put("userAmount", songRow.getString("SongRequestTotalAmount"));
                                    map.put("djAmount", songRow.getString("SongRequestArtistAmount"));

                                }
                                mq.requestSongList.add(map);
                            }
                        }
                    }
                    // The confirmation is a non-cancelable centred DialogPlus, so the only way out
                    // is its OK button.
                    final DialogPlus dialog = DialogPlus.newDialog(context)
                            .setContentHolder(new ViewHolder(R.layout.dialog_ok_layout))
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setCancelable(false)
                            .setGravity(Gravity.CENTER)
                            .create();

                    dialog.show();
                    // The title, message and button are looked up in the holder view after show,
                    // then filled in.
                    View dialogView = dialog.getHolderView();
                    TextView titleTv = (TextView) dialogView.findViewById(R.id.titleTv);
                    TextView messageTv = (TextView) dialogView.findViewById(R.id.messageTv);
                    Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);

                    titleTv.setVisibility(View.GONE);
                    messageTv.setText(message);

                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            ((MainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentAcceptedRequests()).addToBackStack(null).commit();
                        }
                    });

                    // The list is rebuilt behind the open dialog. If nothing unexpired remains, a
                    // second notice appears as well.
                    if (!mq.requestSongList.isEmpty()) {
                        mq.adapter = new RequestSongAdapter(context, mq.requestSongList, mq);
                        mq.songsList.setAdapter(mq.adapter);
                    } else {
                        Config.showDialog(context, "Sorry, no requests found");
                    }
                }

                else {
                    Config.showDialog(context, jsonObject.getString("msg"));
                }

            } catch (Exception e) {
                Log.e("JSON Exception", "AcceptSongsTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }

    /**
     * Filtering runs in two steps. Filter calls performFiltering on a worker thread and
     * publishResults on the UI thread, so only the latter touches the adapter's displayed list.
     */
    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Narrowing always starts from the full list given to the constructor, so a broader
            // query brings back rows an earlier, narrower one left out.
            final ArrayList<HashMap<String, String>> list = fullList;

            // A null or empty query restores the full list, which is how clearing the search text
            // undoes a filter.
            if (constraint != null && constraint.length() != 0) {
                int count = list.size();
                // The capacity is sized to the full list, the most rows a search can match.
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                    for (int i = 0; i < count; i++) {
                        HashMap<String, String> map = list.get(i);
                        // A row matches if the query, lowercased, occurs anywhere in any of five
                        // lowercased fields. For example, "ROCK" matches an artist "Rockers", and
                        // "5" matches a user amount of "15.00".
                        if (map.get("songName").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                                || map.get("artistName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                map.get("songTime").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                map.get("userAmount").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                map.get("djAmount").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            nlist.add(map);
                        }
                    }

                results.values = nlist;
                results.count = nlist.size();

            } else {
                // The full list itself is returned, not a copy, so songsList and fullList become
                // the same object again.
                results.values = fullList;
                results.count = fullList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only the reference is swapped; fullList still holds the full list. After a
            // non-empty search, positions used by delete and by the click handlers refer to the
            // narrowed list.
            songsList = (ArrayList<HashMap<String, String>>) results.values;
            // A full refresh is needed because the number of rows and their order can both change
            // between searches.
            notifyDataSetChanged();

        }
    }
}
