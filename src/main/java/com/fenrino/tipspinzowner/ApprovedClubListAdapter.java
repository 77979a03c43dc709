/*
 * Lists clubs in a RecyclerView with text search and a tap-to-select toggle whose state lives in
 * the owning FragmentRemoveClubs. fullList holds every club and clubList holds the rows on screen;
 * SearchFilter builds clubList from fullList, and delete takes a row out of both. A tap adds or
 * removes the row's parsed "clubId" in rc.clubSelectedList, and onBindViewHolder reads that same
 * list to choose the check icon. Because of that shared list, a selection survives scrolling and
 * filtering. Glide loads each row's background from the club's relative image path.
 */
package com.fenrino.tipspinzowner;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

import java.util.ArrayList;
import java.util.HashMap;

public class ApprovedClubListAdapter extends RecyclerView.Adapter<ApprovedClubListAdapter.MyViewHolder> implements Filterable {

    private Context context = null;
    private LayoutInflater inflater;
    /**
     * One filter instance is returned by every getFilter call.
     */
    private SearchFilter mFilter;
    private int isPreOrder;
    private String from;

    ArrayList<HashMap<String, String>> clubList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();

    /**
     * Owning fragment. Its clubSelectedList of Integer ids is read and changed directly from here.
     */
    FragmentRemoveClubs rc;

    public ApprovedClubListAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentRemoveClubs rc) {
        this.context = context;

        this.mFilter = new SearchFilter();
        inflater = LayoutInflater.from(context);
        this.clubList = rows;
        // Both fields start as the same list. fullList keeps the full set that searches run
        // against. clubList is what is displayed and is replaced in publishResults.
        this.fullList = rows;
        this.rc = rc;
        this.isPreOrder = isPreOrder;
        this.from = from;

    }

    /**
     * Removes from the displayed list and from the full list, so clearing a filter does not bring
     * the entry back.
     */
    public void delete(int position) {

        // The != test compares references. When no search has narrowed the list, both fields point
        // to one list and the row is already gone. Otherwise remove(row) uses HashMap equality, so
        // it drops the first entry in fullList with the same keys and values.
        HashMap<String, String> row = clubList.remove(position);
        if (fullList != clubList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public ApprovedClubListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = inflater.inflate(R.layout.row_club_list, parent, false);

        final MyViewHolder holder = new MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time instead of at bind time, so it stays correct
                // after deletions. NO_POSITION shows up while the row is being removed.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                HashMap<String, String> currentMap = clubList.get(position);

                // Toggles the club's id in the fragment's selection list
                if (rc.clubSelectedList.contains(Integer.parseInt(currentMap.get("clubId")))) {

                    holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
                    // indexOf finds the first matching id, which is then removed by index.
                    rc.clubSelectedList.remove(rc.clubSelectedList.indexOf(Integer.parseInt(currentMap.get("clubId"))));
                } else {

                    holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_club_add));
                    rc.clubSelectedList.add(Integer.parseInt(currentMap.get("clubId")));
                }

                Log.e("In Adapter", "ApprovedClubListAdapter ClubSelectedList : " + rc.clubSelectedList);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(final ApprovedClubListAdapter.MyViewHolder holder, int position) {


        HashMap<String, String> currentMap = clubList.get(position);
        // The URL is a fixed base plus the row's relative "clubImageUrl". The centre-cropped
        // bitmap goes to a ViewTarget so it can become the row layout's background instead of an
        // ImageView source.
        Glide.
                with(context).
                load("https://www.clubapp.example/app/" + currentMap.get("clubImageUrl")).
                asBitmap().
                centerCrop().
                into(new ViewTarget<LinearLayout, Bitmap>(holder.rowLayout) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {


                        Drawable dr = new BitmapDrawable(resource);
                        holder.rowLayout.setBackgroundDrawable(dr);
                    }
                });


        holder.clubNameTv.setText(currentMap.get("clubName"));
        holder.clubTypeTv.setText(currentMap.get("clubType"));
        holder.clubAddressTv.setText(currentMap.get("clubAddress"));
        // Both branches set the icon because a recycled holder still shows the previous row's
        // icon.
        if (rc.clubSelectedList.contains(Integer.parseInt(currentMap.get("clubId")))) {
            holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_club_add));
        } else {
            holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
        }
    }

    @Override
    public int getItemCount() {
        return clubList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // constraint is the text to filter against; the full list is kept in fullList

            FilterResults results = new FilterResults();
            // Each search starts from fullList, so widening a search brings back rows that a
            // narrower one hid.
            ArrayList<HashMap<String, String>> list = fullList;
            if (constraint != null && constraint.length() != 0) {

                int count = list.size();
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {

                    HashMap<String, String> map = list.get(i);

                    // This is a case-insensitive substring match on name, type or address. For
                    // example, "lou" matches a clubType of "Lounge".
                    if (map.get("clubName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||

                            map.get("clubType").toString().toLowerCase().contains(constraint.toString().toLowerCase()) ||

                            map.get("clubAddress").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {

                        nlist.add(map);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
            } else {

                // A null or empty constraint publishes fullList itself, so clubList and fullList
                // become one reference again, which delete depends on.
                results.values = fullList;
                results.count = fullList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, swapping in the new list and then redrawing everything.
            clubList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout;
        TextView clubNameTv, clubTypeTv, clubAddressTv;
        ImageView checkClubIv;

        public MyViewHolder(View itemView) {
            super(itemView);

            rowLayout = (LinearLayout) itemView.findViewById(R.id.rowLayout);
            clubNameTv = (TextView) itemView.findViewById(R.id.clubNameTv);
            clubTypeTv = (TextView) itemView.findViewById(R.id.clubTypeTv);
            clubAddressTv = (TextView) itemView.findViewById(R.id.clubAddressTv);
            checkClubIv = (ImageView) itemView.findViewById(R.id.checkClubIv);
        }

        public void getData() {
        }
    }
}
