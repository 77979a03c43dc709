/*
 * Feeds playlist rows into a RecyclerView; each row is a string map with playlistName, playlistId
 * and playlistSongs. The count parity of the FragmentMyPlaylist passed in sets the mode. When
 * even, taps toggle ids in its selectedPlaylist; when odd, taps open SongsListActivity for the
 * tapped playlist. playList holds the rows on screen and fullList the unfiltered rows.
 * SearchFilter narrows playList by name, and delete keeps both lists in step.
 */
package com.fenrino.tipspinzowner;

import android.content.Context;
import android.content.Intent;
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

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.MyViewHolder> implements Filterable {

    private Context context;

    private LayoutInflater inflater;
    ArrayList<HashMap<String, String>> playList = new ArrayList<>(); // Playlists currently shown
    ArrayList<HashMap<String, String>> fullList = new ArrayList<>(); // All playlists, unfiltered

    private String from;
    private int isPreOrder;
    private SearchFilter mFilter = new SearchFilter();
    /**
     * Fragment whose count and selectedPlaylist are read on every bind and click.
     */
    FragmentMyPlaylist mp;

    /**
     * playList and fullList both start as the caller's own list object, so deletes change the
     * caller's list.
     */
    public PlayListAdapter(Context context, ArrayList<HashMap<String, String>> rows, FragmentMyPlaylist mp) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.playList = rows;
        this.fullList = rows;
        this.mp = mp;
    }

    /**
     * Removes from playList and, once a filter has replaced playList, from fullList too, so
     * the item does not return when the filter is cleared.
     */
    public void delete(int position) {
        HashMap<String, String> row = playList.remove(position);
        if (fullList != playList) fullList.remove(row);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = inflater.inflate(R.layout.row_all_playlist, viewGroup, false);
        final MyViewHolder holder = new MyViewHolder(view);

        // One listener per holder, created here rather than on each bind. It looks up the row at
        // tap time through getAdapterPosition, so a recycled holder acts on its current row.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = holder.getAdapterPosition();
                // NO_POSITION arrives while a row is being removed or the data was just reset, so
                // the tap is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                HashMap<String, String> currentMap = playList.get(position);
                if(mp.count%2==0){
                    // playlistId has to be a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    if(mp.selectedPlaylist.contains(Integer.parseInt(currentMap.get("playlistId")))){
                        // The icon is swapped directly on the holder, so no notify call is needed
                        // for the toggle.
                        holder.checkPlaylistIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
                        // indexOf first turns the id into its place in the list, so remove drops
                        // that id instead of treating the id itself as a position.
                        mp.selectedPlaylist.remove(mp.selectedPlaylist.indexOf(Integer.parseInt(currentMap.get("playlistId"))));

                    } else {
                        holder.checkPlaylistIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_selected));
                        mp.selectedPlaylist.add(Integer.parseInt(currentMap.get("playlistId")));

                    }
                    Log.e("In PlayListAdapter", "Play Selected List : "+mp.selectedPlaylist);
                } else {
                    Log.e("In PlayListAdapter", "In Else");
                    Intent intent = new Intent(context, SongsListActivity.class);
                    // Both extras pass the stored strings unchanged, so playlistSongs reaches
                    // SongsListActivity unparsed.
                    intent.putExtra("playlistId", currentMap.get("playlistId"));
                    intent.putExtra("playlistSongs", currentMap.get("playlistSongs"));
                    context.startActivity(intent);
                }


            }
        });

        return holder;
    }

    // This method will update the views according to the position
    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        HashMap<String, String> currentMap = playList.get(i);
        holder.playlistNameTv.setText(currentMap.get("playlistName"));
        // In even mode the icon shows whether selectedPlaylist holds the row. Odd mode shows the
        // next arrow.
        if(mp.count%2==0) {
            holder.checkPlaylistIv.setImageDrawable(context.getResources().getDrawable(mp.selectedPlaylist.contains(Integer.parseInt(currentMap.get("playlistId"))) ? R.drawable.ic_song_selected : R.drawable.ic_song_unselected));
        } else {
            holder.checkPlaylistIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_next_grey));
        }

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the RecyclerView sees only rows that passed the last
        // filter.
        return playList.size();
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread. It reads fullList and builds a new list, leaving the shown
            // rows untouched until publishResults.
            FilterResults results = new FilterResults();
            //If there's nothing to filter on, return the original data for your list
            ArrayList<HashMap<String, String>> list = fullList;
            if (constraint == null || constraint.length() == 0) {
                // An empty query hands back fullList itself, so playList and fullList become the
                // same object again and delete removes only once.
                results.values = fullList;
                results.count = fullList.size();
            } else {
                ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(list.size());
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    HashMap<String, String> item = list.get(i);
                    String title = item.get("playlistName").toString();
                    // Case-insensitive substring match on the name: "ro" keeps "Rock Hits" and
                    // "Retro" but not "Jazz". A row without playlistName throws here.
                    if (title.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        nlist.add(item);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. After a non-empty query playList is a new list, which is what
            // makes delete also remove from fullList.
            playList = (ArrayList<HashMap<String, String>>) results.values;
            notifyDataSetChanged();
        }
    }

    //inner class to hold a reference to each item of RecyclerView
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView playlistNameTv;
        ImageView checkPlaylistIv;

        /**
         * Looks up the row's name text and check icon once per inflated row, so binding does no
         * view searches.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            playlistNameTv = (TextView) itemView.findViewById(R.id.playlistNameTv);
            checkPlaylistIv = (ImageView) itemView.findViewById(R.id.checkPlaylistIv);
        }

        public void getData() {
        }

    }

}
