package com.fenrino.tipspinzowner.clubowner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.tipspinzowner.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the owner's clubs. Tapping a row opens playlist setup for that club.
 */
public class ClubListOwnerAdapter extends RecyclerView.Adapter<ClubListOwnerAdapter.MyViewHolder> implements Filterable {

    private LayoutInflater inflater;
    private Context context;
    ArrayList<HashMap<String, String>> clubList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    private SearchFilter mFilter = new SearchFilter();
    private String from;
    private int isPreOrder;

    /**
     * The shown list and the filter source start as one list object, so changes to either are seen
     * by both until a filter result is published.
     */
    public ClubListOwnerAdapter(Context context, ArrayList<HashMap<String, String>> rows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clubList = rows;
        this.fullList = rows;
        this.isPreOrder = isPreOrder;
        this.from = from;
    }

    /**
     * Removes from clubList, the shown list, and also from fullList, the filter's source list,
     * when a filter result is shown, so the club stays gone once the search is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = clubList.remove(position);
        if (fullList != clubList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public ClubListOwnerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.row_owner_club_list, parent, false);
        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("In Adapter", "Club List Owner Adapter");
                // The position is read when the click happens because the holder may since have
                // been bound to another row.
                int position = holder.getAdapterPosition();
                // NO_POSITION (-1) while the row is being removed or the list refreshed.
                if (position == RecyclerView.NO_POSITION) return;
                HashMap<String, String> currentMap = clubList.get(position);

                // clubId and clubName are passed on as the strings held in the row map, unparsed.
                Intent intent = new Intent(context, SetPlaylistActivity.class);
                intent.putExtra("clubId", currentMap.get("clubId"));
                intent.putExtra("clubName", currentMap.get("clubName"));
                context.startActivity(intent);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        HashMap<String, String> currentMap = clubList.get(position);

        // The holder has no ImageView, so the picture is loaded as a bitmap into a plain target
        // and set as the row's background. The plain target asks for the original size, so
        // centerCrop leaves the picture as it is and the background stretches it to the row. The
        // holder's earlier load is cancelled first, so it can't set another club's picture late.
        if (holder.imageTarget != null) Glide.clear(holder.imageTarget);
        holder.imageTarget = Glide.with(context)
                .load("https://images.example/app/" + currentMap.get("clubImageUrl"))
                .asBitmap()
                .centerCrop()
                .into(new SimpleTarget<Bitmap>() {
                                                      @Override
                                                      public void onResourceReady(Bitmap resource, GlideAnimation< ? super Bitmap > glideAnimation) {
                                                          // A new drawable is built on each completed load, so
                                                          // each bind makes one.
                                                          Drawable drawable = new BitmapDrawable(resource);
                                                          holder.rowLayout.setBackgroundDrawable(drawable);
                                                      }
                                                  }
                );
        holder.clubNameTv.setText(currentMap.get("clubName"));
        holder.clubTypeTv.setText(currentMap.get("clubType"));
        holder.clubAddressTv.setText(currentMap.get("clubAddress"));
    }

    @Override
    public int getItemCount() {
        return clubList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView clubNameTv, clubTypeTv, clubAddressTv;
        SimpleTarget<Bitmap> imageTarget;

        public MyViewHolder(View itemView) {
            super(itemView);

            rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLayout);
            clubNameTv = (TextView) itemView.findViewById(R.id.clubNameTv);
            clubTypeTv = (TextView) itemView.findViewById(R.id.clubTypeTv);
            clubAddressTv = (TextView) itemView.findViewById(R.id.clubAddressTv);
        }

        public void getData() {

        }
    }


    /* Filter Class */
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Create a FilterResults object
            FilterResults results = new FilterResults();
            // The search always starts from fullList, so each keystroke
            // filters every club again rather than the previous result.
            ArrayList<HashMap<String, String>> list = fullList;

            // An empty or missing constraint restores the full club list
            if (constraint == null || constraint.length() == 0) {
                results.values = fullList;
                results.count = fullList.size();
            }
            else {
                // Keep the clubs whose name, type or address contains the constraint
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(list.size());

                for (HashMap<String, String> map : list) {

                    // This is a case-insensitive match on name, type or address, so "main" keeps a
                    // club at "12 Main St". All three keys must exist in every row, or this
                    // throws.
                    if (map.get("clubName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("clubType").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            map.get("clubAddress").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {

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
            clubList = (ArrayList<HashMap<String, String>>) results.values;
            // This is a full refresh because the filtered list can differ from the previous one at
            // any position.
            notifyDataSetChanged();

        }
    }

}
