/*
 * Shows a searchable list of states with a check icon per row, where tapping a row toggles that
 * state's numeric id in the stateSelectedList of the FragmentAddClubs passed in. The fragment's
 * list is the shared selection state: click handlers write it, and onBindViewHolder reads it to
 * pick the icon. Search goes through getFilter: performFiltering builds a matching subset of
 * fullList, and publishResults swaps it into stateList, which every row lookup and the item count
 * use.
 */
package com.fenrino.tipspinzowner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class StateListAdapter extends RecyclerView.Adapter<StateListAdapter.MyViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private Context context;
    /**
     * stateList is what the rows show; fullList is what the filter searches. The constructor
     * points both at the same list until a filter result replaces stateList.
     */
    ArrayList<HashMap<String, String>> stateList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private SearchFilter mFilter = new SearchFilter();
    private String from;
    private int isPreOrder;
    /**
     * Its stateSelectedList is read and written directly, so selections made here are the
     * fragment's own data, with no copy.
     */
    FragmentAddClubs cb;

    public StateListAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentAddClubs cb) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.stateList = rows;
        this.fullList = rows;
        this.cb = cb;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    /**
     * Only stateList is changed; the row also leaves fullList only while both fields still refer
     * to the same list.
     */
    public void delete(int position) {
        stateList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public StateListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_search_state_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read at click time rather than at creation, because the holder
                // is reused for other rows as the list scrolls or is filtered.
                int position = holder.getAdapterPosition();
                HashMap<String, String> map = stateList.get(position);

                // A stateId that is in the list is removed and the icon cleared; otherwise it is
                // added. Since it is added only when absent, this adapter never stores an id
                // twice.
                if(cb.stateSelectedList.contains(Integer.parseInt(map.get("stateId")))){
                    cb.stateSelectedList.remove(cb.stateSelectedList.indexOf(Integer.parseInt(map.get("stateId"))));
                    holder.checkImageIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
                } else{
                    cb.stateSelectedList.add(Integer.parseInt(map.get("stateId")));
                    holder.checkImageIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_selected));
                }

                Log.e("In StateAdapter", "State Selected List : " + cb.stateSelectedList);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        HashMap<String, String> currentMap = stateList.get(position);

        // The icon is set in both branches so a recycled holder never keeps the previous row's
        // check mark.
        if(cb.stateSelectedList.contains(Integer.parseInt(currentMap.get("stateId")))){
            holder.checkImageIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_selected));
        } else{
            holder.checkImageIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
        }
        holder.stateNameTv.setText(currentMap.get("stateName"));
    }

    @Override
    public int getItemCount() {
        return stateList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView stateNameTv;
        ImageView checkImageIv;

        public MyViewHolder(View itemView) {
            super(itemView);
            checkImageIv = itemView.findViewById(R.id.checkImageIv);
            stateNameTv = (TextView) itemView.findViewById(R.id.stateNameTv);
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
            // The search always starts from fullList, never from the last
            // result. Typing "ne" and then "new" searches every state both times.
            ArrayList<HashMap<String, String>> list = fullList;

            // An empty or missing constraint restores the full state list
            if (constraint == null || constraint.length() == 0) {
                // This is the fullList object itself, so publishing it makes stateList and
                // fullList the same list again.
                results.values = fullList;
                results.count = fullList.size();
            }
            else {
                // Keep the states whose name contains the constraint
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(list.size());

                for (HashMap<String, String> map : list) {
                    // Both sides are lower-cased, so the match ignores case: "OR" keeps "Oregon"
                    // and "New York", since "new york" contains "or".
                    if (map.get("stateName").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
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
            stateList = (ArrayList<HashMap<String, String>>) results.values;
            // The whole list object has been swapped, so the full refresh redraws every row and
            // recomputes the count.
            notifyDataSetChanged();

        }
    }

}
