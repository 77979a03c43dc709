package com.fenrino.tipspinzowner.clubowner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.tipspinzowner.GlideCircleTransform;
import com.fenrino.tipspinzowner.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows DJ log rows built from maps with the keys "djProfileImage", "djName", "djClubName",
 * "djOnlineTime" and "djOfflineTime". The filter calls toString on the name, club and both time
 * values, so those must be non-null.
 */
public class DjLogsAdapter extends RecyclerView.Adapter<DjLogsAdapter.MyViewHolder> implements
        Filterable {
    private Context context;
    private LayoutInflater inflater;
    ArrayList<HashMap<String, String>> djList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private SearchFilter mFilter = new SearchFilter();

    public DjLogsAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // djList is the list on screen and fullList keeps the full one. Both start as the same
        // object, so until a filter publishes, a change to one shows in the other.
        this.djList = rows;
        this.fullList = rows;
    }

    /**
     * Removes the row from the shown list, and from the full list when a filter result is shown,
     * so the row stays gone once the search is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = djList.remove(position);
        if (fullList != djList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_dj_logs_list, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = djList.get(position);
        // Disk and memory caching are both off, so every bind downloads the image again.
        Glide.with(context).load("https://www.clubapp.example/app/" + currentMap.get("djProfileImage"))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new GlideCircleTransform(context))
                .into(holder.djImageIv);
        holder.djNameTv.setText(currentMap.get("djName"));
        holder.djClubNameTv.setText(currentMap.get("djClubName"));
        String onlineDatenTime = currentMap.get("djOnlineTime");
        // Splits the value by position: characters 0 to 9 are the date, character 10 is skipped as
        // the separator, and the rest is the time. The value needs at least 11 characters, or
        // substring throws.
        String onlineDate = onlineDatenTime.substring(0, 10);
        String onlineTime = onlineDatenTime.substring(11);
        holder.onlineDateTv.setText(onlineDate);
        holder.onlineTimeTv.setText(onlineTime);
        // An empty offline time means the DJ is still online. A null value throws here.
        if (currentMap.get("djOfflineTime").equalsIgnoreCase("")) {
            holder.onlineTv.setVisibility(View.VISIBLE);
            holder.onlineTv.setText("Online");
            holder.onlineTv.setTextColor(Color.parseColor("#00ff00"));
            holder.offlineDateTv.setVisibility(View.GONE);
            holder.offlineTimeTv.setVisibility(View.GONE);
        } else {
            holder.onlineTv.setVisibility(View.GONE);
            String offlineDatenTime = currentMap.get("djOfflineTime");
            String offlineDate = offlineDatenTime.substring(0, 10);
            String offlineTime = offlineDatenTime.substring(11);
            holder.offlineDateTv.setVisibility(View.VISIBLE);
            holder.offlineTimeTv.setVisibility(View.VISIBLE);
            holder.offlineDateTv.setText(offlineDate);
            holder.offlineTimeTv.setText(offlineTime);
        }
    }


    @Override
    public int getItemCount() {
        return djList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView djNameTv, djClubNameTv, onlineDateTv, onlineTimeTv, offlineDateTv, offlineTimeTv,
                onlineTv;
        ImageView djImageIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            djNameTv = (TextView) itemView.findViewById(R.id.djNameTv);
            djClubNameTv = (TextView) itemView.findViewById(R.id.djClubNameTv);
            onlineDateTv = (TextView) itemView.findViewById(R.id.onlineDateTv);
            onlineTimeTv = (TextView) itemView.findViewById(R.id.onlineTimeTv);
            offlineDateTv = (TextView) itemView.findViewById(R.id.offlineDateTv);
            offlineTimeTv = (TextView) itemView.findViewById(R.id.offlineTimeTv);
            onlineTv = (TextView) itemView.findViewById(R.id.onlineTv);
            djImageIv = (ImageView) itemView.findViewById(R.id.djImageIv);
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
            // An empty query restores fullList, the full list, because publishResults only
            // ever replaces djList. A non-empty query searches that full list too, so editing a
            // query can bring back rows an earlier query hid.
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
                // in the name, club and time fields and add them to the new list
                for (int i = 0; i < count; i++) {

                    // Fetch one row from the list at index `i`
                    HashMap<String, String> map = list.get(i);
                    // Case-insensitive substring match. The time fields match on their raw stored
                    // text, so digits of a date or time can match.
                    if (map.get("djName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("djClubName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("djOnlineTime").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("djOfflineTime").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        // If any of these fields contains
                        // the search pattern then add it
                        // to `nlist`
                        nlist.add(map);
                    }
                }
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
            // Only the shown list reference changes. fullList is left alone, so the full list
            // survives for the next empty query.
            djList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

}
