/*
 * RecyclerView adapter for the playlist songs that also serves as the selection view and search
 * filter for SongsListActivity. It shows songsList, which starts as the activity's own list
 * object; the search filter matches song or artist name against fullList and swaps songsList for
 * the result. In edit mode, read from the activity's count parity, a row tap toggles that song's
 * id in the activity's selectedSongsList along with the check icon, and binding redraws the icon
 * from that same list.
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

public class SongsListAdapter extends RecyclerView.Adapter<SongsListAdapter.MyViewHolder> implements Filterable {

    private Context context;
    private LayoutInflater inflater;
    private int isPreOrder;
    private String from;

    ArrayList<HashMap<String, String>> songsList = new ArrayList<>();
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>();
    /**
     * Owning activity, read for count and changed through its selectedSongsList when rows are
     * tapped.
     */
    SongsListActivity sl;

    /**
     * songsList and fullList both start as the caller's list object. Filtering replaces only
     * songsList, so fullList keeps the full set.
     */
    public SongsListAdapter(Context context, ArrayList<HashMap<String, String>> rows, SongsListActivity sl) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.songsList = rows;
        fullList = rows;
        this.sl = sl;
    }

    /**
     * Removes the row from the shown list and, while a filter is active, the same row object from
     * the full list. When both fields are one object a single remove covers both, so removing
     * again would drop a second row.
     */
    public void delete(int position) { //removes the row
        HashMap<String, String> row = songsList.remove(position);
        if (fullList != songsList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public SongsListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_songs_list, parent, false);

        SongsListAdapter.MyViewHolder holder = new SongsListAdapter.MyViewHolder(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Position is read at tap time because the holder is reused for other rows;
                // NO_POSITION means the row is being removed or rebound, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                HashMap<String, String> currentMap = songsList.get(position);

                // Outside edit mode a tap only logs.
                if (sl.count % 2 == 0) {
                    if (sl.selectedSongsList.contains(Integer.parseInt(currentMap.get("songId")))){
                        holder.checkSongIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
                        // indexOf yields a position, so the int overload of remove drops exactly
                        // that entry.
                        sl.selectedSongsList.remove(sl.selectedSongsList.indexOf(Integer.parseInt(currentMap.get("songId"))));
                    }else{
                        holder.checkSongIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_selected));
                        sl.selectedSongsList.add(Integer.parseInt(currentMap.get("songId")));
                    }
                    Log.e("In SongsListAdapter","Song Selected List : "+sl.selectedSongsList);
                }else{
                    Log.e("In SongsListAdapter","In Else");
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(SongsListAdapter.MyViewHolder holder, int position) {
        HashMap<String, String> currentMap = songsList.get(position);

        holder.songNameTv.setText(currentMap.get("songName"));
        holder.artistNameTv.setText(currentMap.get("artistName"));

        // The icon follows sl.selectedSongsList, where the selection itself lives.
        if(sl.count%2==0){
            holder.checkSongIv.setVisibility(View.VISIBLE);
            // Set on every bind because holders are recycled; without it a reused row could keep
            // another song's icon.
            holder.checkSongIv.setImageDrawable(context.getResources().getDrawable(sl.selectedSongsList.contains(Integer.parseInt(currentMap.get("songId"))) ? R.drawable.ic_song_selected : R.drawable.ic_song_unselected));
        }else{
            holder.checkSongIv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songsList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
    private SearchFilter mFilter = new SearchFilter();
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults filterResults = new FilterResults();

            // Always filter from the full list, not the previously filtered one
            ArrayList<HashMap<String, String>> tempList = fullList;

            // Case-insensitive substring match on either name: the query "ab" keeps a song named
            // "Abba" or one whose artist name contains "ab". Android runs performFiltering on a
            // worker thread.
            if (constraint != null && constraint.length() != 0) {

                int count = tempList.size();
                final ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

                for (int i = 0; i < count; i++) {
                    HashMap<String, String> map = tempList.get(i);
                    if (map.get("songName").toString().toLowerCase().contains(constraint.toString().toLowerCase()) || map.get("artistName").toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(map);
                    }
                }
                filterResults.values = nlist;
                filterResults.count = nlist.size();

            } else {
                // A null or empty query returns fullList itself, so songsList and fullList become
                // the same object again.
                filterResults.values = fullList;
                filterResults.count = fullList.size();

            }
            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread; the result list becomes what getItemCount and
            // onBindViewHolder read.
            songsList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView songNameTv, artistNameTv;
        ImageView checkSongIv;

        public MyViewHolder(View itemView) {
            super(itemView);

            songNameTv = (TextView) itemView.findViewById(R.id.songNameTv);
            artistNameTv = (TextView) itemView.findViewById(R.id.artistNameTv);
            checkSongIv = (ImageView) itemView.findViewById(R.id.checkSongIv);
        }

        public void getData() {
        }
    }
}
