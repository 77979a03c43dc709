/*
 * Shows song-request earnings in a RecyclerView, one inflated row per string map, and narrows the
 * rows with a text search. Two list fields share the work: fullList holds every row and songsList
 * holds the rows on screen, which getItemCount, onBindViewHolder and delete all index into. The
 * filter returned by getFilter builds a narrowed list from fullList, and publishResults swaps it
 * into songsList. An empty query puts fullList itself back, so both fields point to one object
 * again.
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

public class EarningShoutOutAdapter extends RecyclerView.Adapter<EarningShoutOutAdapter.MyViewHolder> implements Filterable{
    /**
     * Rows on screen: either the very object held in fullList or a new filtered list holding the
     * same map objects.
     */
    ArrayList<HashMap<String, String>> shoutoutsList = new ArrayList<>();
    // full, unfiltered data set
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private int isPreOrder;
    private String from;
    /**
     * One filter instance serves every search; Filter queues requests, so a newer query supersedes
     * a pending one.
     */
    private SearchFilter mFilter = new SearchFilter();

    public EarningShoutOutAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Both fields point to the caller's own list object, so delete also removes from
        // the caller's list while no search is active.
        shoutoutsList = rows;
        fullList = rows;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    /**
     * Removes from the list currently shown, and after a non-empty search from the full set too,
     * so the row stays gone once the search is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = shoutoutsList.remove(position);
        // Reference comparison: the lists differ only after a non-empty search. remove(Object)
        // drops the first row whose entries are equal, since HashMap equality compares contents,
        // so an identical earlier row would go instead.
        if (fullList != shoutoutsList) fullList.remove(row);
        // Position refers to the shown list, matching what the RecyclerView currently displays, so
        // only that row is animated out.
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives it proper layout params.
        View view = inflater.inflate(R.layout.row_earning_shoutouts_list, parent, false);

        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final HashMap<String, String> currentMap = shoutoutsList.get(position);

        // The flag must be "1" (any case) for red; any other value is black, and a missing key
        // throws here.
        if(currentMap.get("isShoutOutVip").equalsIgnoreCase("1")){
            holder.occasionTv.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            // Needed because holders are recycled: without this branch a view bound to a VIP row
            // would keep its red text.
            holder.occasionTv.setTextColor(Color.parseColor("#000000"));
        }

        holder.occasionTv.setText(currentMap.get("occasion"));
        holder.forWhomTv.setText(currentMap.get("forWhom"));
        holder.commentsTv.setText(currentMap.get("comments"));
        holder.requestTimeTv.setText(currentMap.get("shoutOutTime"));
        // The amount string is shown as given with a prefix, e.g. "12.50" becomes "$ 12.50".
        holder.amountTv.setText("$ "+currentMap.get("amount"));

    }

    @Override
    public int getItemCount() {
        return shoutoutsList.size();
    }

    /**
     * Looks up the five text views once per inflated row, so binding only sets text and colour.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView occasionTv;
        TextView forWhomTv;
        TextView commentsTv;
        TextView requestTimeTv;
        TextView amountTv;

        public MyViewHolder(View itemView) {
            super(itemView);

            occasionTv = (TextView) itemView.findViewById(R.id.occasionTv);
            forWhomTv = (TextView) itemView.findViewById(R.id.forWhomTv);
            commentsTv = (TextView) itemView.findViewById(R.id.commentsTv);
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
            // A null or empty query returns fullList itself rather than a copy, which is what lets
            // delete tell that no search is active.
            if (constraint == null || constraint.length() == 0) {
                results.values = fullList;
                results.count = fullList.size();
            } else {
                int count = list.size();
                // Sized to the full set, the most rows a match can keep.
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                HashMap<String, String> map;
                for (int i = 0; i < count; i++) {
                    map = list.get(i);
                    // Case-insensitive substring match on five fields, so "birth" finds occasion
                    // "Birthday" and "5" finds amount "15.00". Any null value under these keys
                    // throws.
                    if (map.get("forWhom").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("occasion").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("comments").toString().toLowerCase().contains(constraint.toString().toLowerCase())
                            || map.get("shoutOutTime").toString().toLowerCase().contains(constraint.toString().toLowerCase())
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
            // Runs on the main thread after performFiltering has run on a worker thread. It swaps
            // the shown list, while fullList keeps the full set.
            shoutoutsList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }


}
