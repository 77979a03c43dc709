/*
 * Lists song requests with their earnings in a RecyclerView and lets the list be searched.
 * fullList keeps every row, while songsList is what getItemCount, binding and delete use. The
 * filter from getFilter matches query text against fullList on a worker thread and hands the new
 * list to publishResults, which replaces songsList and redraws. An empty query restores fullList
 * as the shown list itself, and delete checks for that shared object before touching the full set.
 */
package com.fenrino.tipspinzowner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class EarningSongAdapter extends RecyclerView.Adapter<EarningSongAdapter.MyViewHolder> implements Filterable {
    /**
     * Shown rows; the same object as fullList until a non-empty search replaces it with a list
     * sharing the same maps.
     */
    ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    // full, unfiltered data set
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private int isPreOrder;
    private String from;
    /**
     * Reused across searches; getFilter always returns this instance.
     */
    private SearchFilter mFilter = new SearchFilter();

    public EarningSongAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Both fields point to the caller's own list object, so delete also removes from
        // the caller's list while no search is active.
        songsList = rows;
        fullList = rows;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    /**
     * Removes from the list currently shown, and after a non-empty search from the full set too,
     * so the row stays gone once the search is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = songsList.remove(position);
        // Identity, not equality, decides whether a search is active; fullList.remove then finds
        // the row by content, removing the first map with equal entries.
        if (fullList != songsList) fullList.remove(row);
        // Signals a single removal at the shown-list index so the rest of the rows keep their
        // views.
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without attaching; the RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.row_earning_songs_list, parent, false);

        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes the shown list, which may be a filtered subset of fullList.
        final HashMap<String, String> currentMap = songsList.get(position);

        // Red text only when the flag equals "1" ignoring case; a null flag throws.
        if(currentMap.get("isSongVip").equalsIgnoreCase("1")){
            holder.songNameTv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            // Resets colour on recycled holders that may have shown a VIP row.
            holder.songNameTv.setTextColor(Color.parseColor("#000000"));
        }

        holder.songNameTv.setText(currentMap.get("songName"));
        holder.artistNameTv.setText(currentMap.get("artistName"));
        holder.requestTimeTv.setText(currentMap.get("songTime"));
        // Prefixes the raw amount text, so "7" displays as "$ 7".
        holder.amountTv.setText("$ "+currentMap.get("amount"));

    }

    @Override
    public int getItemCount() {
        return songsList.size();
    }

    /**
     * Holds the four row text views found once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songNameTv;
        TextView artistNameTv;
        TextView requestTimeTv;
        TextView amountTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            songNameTv = (TextView) itemView.findViewById(R.id.songNameTv);
            artistNameTv = (TextView) itemView.findViewById(R.id.artistNameTv);
            requestTimeTv = (TextView) itemView.findViewById(R.id.requestTimeTv);
            amountTv = (TextView) itemView.findViewById(R.id.amountTv);

        }

        public void getData() {

        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            ArrayList<HashMap<String, String>> list = fullList;
            // Returning fullList itself, not a copy, makes songsList and fullList the same object
            // again after the search is cleared.
            if (constraint == null || constraint.length() == 0) {
                results.values = fullList;
                results.count = fullList.size();
            } else {
                int count = list.size();
                // No match can exceed the full set, so this capacity avoids growth.
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                HashMap<String, String> map;
                for (int i = 0; i < count; i++) {
                    map = list.get(i);
                    // Case-insensitive substring match on any of four fields, so "ade" matches an
                    // artist "Adele". A null value under any of these keys throws.
                    if (map.get("songName").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("artistName").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("songTime").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("amount").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(map);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread after filtering on a worker thread. fullList stays the
            // full set.
            songsList = (ArrayList<HashMap<String, String>>) results.values;
            // Full refresh, since a new list may differ from the old one at any position.
            notifyDataSetChanged();
        }
    }

}
