/*
 * Lists approved DJs with a profile picture, name and club name, and lets the list be searched by
 * name or club. rows arrives from the caller and is held twice: approvalList for what is shown and
 * fullList as the search source. The filter's publishResults replaces approvalList, and delete
 * keeps both lists in step so a removed DJ does not come back when the search is cleared. Rows
 * have no click handling.
 */
package com.fenrino.tipspinzowner.clubowner;

import android.content.Context;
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

public class ApprovedDjAdapter extends RecyclerView.Adapter<ApprovedDjAdapter.MyViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * approvalList backs getItemCount and onBindViewHolder; fullList is only read by the filter
     * and trimmed by delete.
     */
    ArrayList<HashMap<String, String>> approvalList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private SearchFilter mFilter = new SearchFilter();

    public ApprovedDjAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.approvalList = rows;
        this.fullList = rows;
    }

    /**
     * Removes from approvalList, the shown list, and also from fullList once a filter result is
     * published, so the row stays gone when the search is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = approvalList.remove(position);
        // The identity test matters: when both fields are one list, a second remove would drop
        // another row, because remove(Object) matches by equals and two maps with equal contents
        // count as equal.
        if (fullList != approvalList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public ApprovedDjAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_approved_dj_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        HashMap<String, String> currentMap = approvalList.get(position);

        // The map holds only the image's file name, so the full address is built by appending it
        // to a fixed base path.
        String djImageUrl = "https://images.example/app/"+ currentMap.get("djProfileImage");
        // With the disk and memory caches both skipped, every bind loads the picture again over
        // the network; loading into the same ImageView also replaces any earlier request still
        // running for that recycled row.
        Glide.with(context)
                .load(djImageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new GlideCircleTransform(context))
                .into(holder.djImageIv);
        holder.djNameTv.setText(currentMap.get("djName"));
        holder.djClubNameTv.setText(currentMap.get("djClubName"));
    }

    @Override
    public int getItemCount() {
        return approvalList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView djNameTv, djClubNameTv;
        ImageView djImageIv;

        public MyViewHolder(View itemView) {
            super(itemView);

            djNameTv = (TextView) itemView.findViewById(R.id.djNameTv);
            djClubNameTv = (TextView) itemView.findViewById(R.id.djClubNameTv);
            djImageIv = (ImageView) itemView.findViewById(R.id.djImageIv);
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

            // Create a FilterResults object
            FilterResults results = new FilterResults();
            // The search always starts from fullList, never from the current
            // result.
            ArrayList<HashMap<String, String>> list = fullList;

            // An empty or missing constraint restores the full DJ list
            if (constraint == null || constraint.length() == 0) {
                // This returns fullList itself, so after publishing, approvalList and fullList are
                // the same list again and delete removes a row only once.
                results.values = fullList;
                results.count = fullList.size();
            }
            else {
                // Keep the DJs whose name or club name contains the constraint
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(list.size());

                for (HashMap<String, String> map : list) {

                    // A DJ matches when either field contains the text, case ignored: "jazz" keeps
                    // a DJ whose club name is "Jazz Bar" even though the DJ's name has no match.
                    if (map.get("djName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("djClubName").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {

                        nlist.add(map);

                    }
                }

                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Now we have to inform the adapter about the new list filtered
            approvalList = (ArrayList<HashMap<String, String>>) results.values;
            // Because the whole list object changes, a full refresh is needed here rather than
            // per-item notifications.
            notifyDataSetChanged();

        }
    }

}
