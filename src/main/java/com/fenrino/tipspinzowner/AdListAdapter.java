/*
 * Lists advertisements in a RecyclerView, each with its image and a tappable redirect link, and
 * deletes an ad on the server after the user confirms. adList is bound and counted, while
 * SearchFilter searches fullList; both start as the list passed in. Tapping the delete icon stores
 * the row's position in selectedPos and runs DeleteAdTask, which posts the ad id to an endpoint
 * chosen by the fragment's userType. On success the task removes that row from the shown list and,
 * if the two lists are separate objects, from fullList as well. Filtering matches the redirect URL
 * and replaces only adList.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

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

public class AdListAdapter extends RecyclerView.Adapter<AdListAdapter.MyViewHolder> implements Filterable {
    /**
     * The rows now on screen. publishResults replaces this field with the filter's result.
     */
    ArrayList<HashMap<String, String>> adList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    /**
     * Owned by this adapter. onPreExecute creates and shows it, and onPostExecute dismisses it.
     */
    ProgressDialog pd;
    private Context context;
    /**
     * selectedPos starts at -1 and takes the tapped row's position when its delete icon is
     * pressed. DeleteAdTask later removes the row at that index, so the shown list must keep its
     * order between the tap and the reply.
     */
    private int isPreOrder, selectedPos = -1;
    private String djId, djName, from;
    private LayoutInflater inflater;
    /**
     * Owning fragment. Only its userType is read here, to pick the delete endpoint.
     */
    FragmentAdList al;
    private SearchFilter mFilter = new SearchFilter();

    /**
     * rows is stored by reference in both adList and fullList, not copied.
     */
    public AdListAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentAdList al) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.adList = rows;
        this.fullList = rows;
        this.al = al;
        this.djId = djId;
        this.djName = djName;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    public void delete(int position) {

        HashMap<String, String> row = adList.remove(position);
        // Uses the same reference check as AcceptedSongAdapter.delete, so a single shared list is
        // not removed from twice.
        if (fullList != adList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public AdListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_ad_list, parent, false);
        AdListAdapter.MyViewHolder holder = new AdListAdapter.MyViewHolder(view);

        // An empty listener makes the whole row clickable without any action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is being removed or its layout is pending, so the
                // tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPos = position;
                final HashMap<String, String> currentMap = adList.get(position);
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setMessage("Are you sure you want to delete this advertisement ? ");
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Config.isConnectedToInternet(context)) {
                            // Only the ad's adId is sent. The reply handler finds the row to
                            // remove through selectedPos.
                            new DeleteAdTask().execute(currentMap.get("adId"));
                        } else {
                            Config.showAlertForInternet((Activity) context);
                        }
                    }
                });
                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                adb.show();
            }
        });

        return holder;
    }


    @Override
    public void onBindViewHolder(AdListAdapter.MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = adList.get(position);
        // Both disk and memory caching are off, so each bind loads the image from its source
        // again.
        Glide.with(context).load(currentMap.get("adImage"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(holder.adIv);

        // Wraps adRedirectUrl in an anchor whose visible text is the URL itself.
        // LinkMovementMethod below makes the span respond to taps.
        String link = "<a href='" + currentMap.get("adRedirectUrl") + "'>" + currentMap.get("adRedirectUrl") + "</a>";
        holder.adUrlTv.setText(Html.fromHtml(link));
        holder.adUrlTv.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public int getItemCount() {
        return adList.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView adIv, deleteIv;
        TextView adUrlTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            adIv = (ImageView) itemView.findViewById(R.id.adIv);
            adUrlTv = (TextView) itemView.findViewById(R.id.adUrlTv);
            deleteIv = (ImageView) itemView.findViewById(R.id.deleteIv);
        }

        public void getData() {

        }
    }

    /**
     * Deletes one ad by its id. The POST runs off the main thread, and the reply is handled back
     * on it.
     */
    class DeleteAdTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseStr = "";
            try {
                String link = "";

                // userType 1 and 3 each choose their own delete endpoint.
                if (al.userType.equals("1")) {
                    link = "https://www.songrequest.example/app/api_test2/dj/delete_dj_advertisement.php";
                } else if (al.userType.equals("3")) {
                    link = "https://www.songrequest.example/app/api_test2/artist/delete_artist_advertisement.php";
                }

                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();

                // The body is form-encoded with only ad_id, for example ad_id=7.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("ad_id", strings[0]);

                String query = builder.build().getEncodedQuery();

                Log.e("Query", "DeleteAdTask Query is : " + query);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Any code other than 200, and any exception, yields an empty string. That string
                // then fails the JSON parse and brings up the generic error dialog.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        responseStr += line;
                    }
                } else {
                    responseStr = "";
                }
            } catch (Exception e) {
                Log.e("Exception ", "Message is : " + e.getMessage());
            }
            Log.e("Response", "Value is : " + responseStr);
            return responseStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed first so that every outcome closes the dialog.
            pd.dismiss();
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (Integer.parseInt(jsonObject.getString("success")) == 1) {
                    // Removes from adList, the shown list, and from fullList too once a filter
                    // has replaced adList, so the ad does not return when the filter is cleared.
                    HashMap<String, String> row = adList.remove(selectedPos);
                    if (fullList != adList) fullList.remove(row);
                    notifyDataSetChanged();
                    Config.showDialog(context, "Advertisement has been deleted successfully");
                    // After the removal, an empty fullList shows a notice that no advertisements
                    // are left.
                    if(!fullList.isEmpty())
                    {
                        notifyDataSetChanged();
                    }

                    else {
                        Config.showDialog(context,"Sorry, as of now no advertisements are available.");
                    }
                } else {
                    // Shows the server's own msg. If that key is absent, getString throws and the
                    // general failure message is shown instead.
                    Config.showDialog(context, jsonObject.getString("msg"));
                }
            } catch (Exception e) {
                Log.e("JSON Exception", "DeleteAdTask Message : " + e.getMessage());
                Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
            }
        }
    }


    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // As in AcceptedSongAdapter, the source is the full list, not the shown one.
            ArrayList<HashMap<String, String>> list = fullList;
            int count = list.size();

            // A null or empty query publishes fullList itself, which restores every ad.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);
                for (int i = 0; i < count; i++) {
                    HashMap<String, String> map = list.get(i);
                    // Case-insensitive substring match on the redirect URL, the text a row shows.
                    if (map.get("adRedirectUrl").toLowerCase().contains(constraint.toString().toLowerCase())) {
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
            // Replaces the shown list; fullList keeps the constructor's list.
            adList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }
}
