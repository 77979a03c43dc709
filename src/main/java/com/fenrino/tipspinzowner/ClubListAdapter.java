/*
 * Shows a list of clubs, each a map of string fields, in a RecyclerView and lets the owner mark
 * clubs by tapping rows. The marks live in the fragment's clubSelectedList and approvedClubList.
 * Both the click handler and onBindViewHolder read those lists, so the icons follow the fragment's
 * state. SearchFilter scans fullList off the UI thread and then swaps in clubList, the list
 * actually shown, and delete keeps the two lists in step.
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

public class ClubListAdapter extends RecyclerView.Adapter<ClubListAdapter.MyViewHolder>
implements Filterable {

private LayoutInflater inflater;
private int isPreOrder;
private String from;
FragmentAddClubs ac;
/**
 * Rows currently shown; getItemCount, delete and the view holders index this list. Outside a
 * non-empty search it is the same object as fullList.
 */
ArrayList<HashMap<String,String>> clubList = new ArrayList<>();
// Holds the full, unfiltered club list
ArrayList<HashMap<String,String>> fullList = new ArrayList<>();

private SearchFilter mFilter = new SearchFilter();

private Context context;

/**
 * Both fields receive the same rows reference, so at first clubList and fullList are one shared
 * list.
 */
public ClubListAdapter(Context context, ArrayList<HashMap<String,String>>
                                      rows, FragmentAddClubs ac) {
    this.context = context;
    inflater = LayoutInflater.from(context);
	clubList = rows;
	this.fullList = rows;
    this.ac = ac;
    this.isPreOrder = isPreOrder;
    this.from = from;

}

/**
 * With no search active the two fields are one list, so a single remove is enough. After a search
 * showing 2 of 5 rows, delete(0) removes the map from the filtered list and then an equal map from
 * fullList.
 */
public void delete(int position) {
    HashMap<String, String> row = clubList.remove(position);
    if (fullList != clubList) fullList.remove(row);
	notifyItemRemoved(position);
}

@Override
public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	View v = inflater.inflate(R.layout.row_club_list, parent, false);
	final MyViewHolder holder = new MyViewHolder(v);
	// Toggles selection of clubs that are not yet approved
	v.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.e("In Adapter", "Club List Adapter");
			// The position is read at click time, not when the holder is created, because holders
			// are reused for other rows. NO_POSITION means the row is being removed or is not laid
			// out yet, so the click is ignored.
			int position = holder.getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			HashMap<String, String> currentMap = clubList.get(position);
			// Approved clubs can't be toggled. Otherwise the parsed id is removed from or added to
			// the fragment's selection, and the icon changes at once without a rebind.
			if (!ac.approvedClubList.contains(Integer.parseInt(currentMap.get("clubId")))) {
				if (ac.clubSelectedList.contains(Integer.parseInt(currentMap.get("clubId")))) {
					holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
					ac.clubSelectedList.remove(ac.clubSelectedList.indexOf(Integer.parseInt(currentMap.get("clubId"))));
				} else {
					holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_club_add));
					ac.clubSelectedList.add(Integer.parseInt(currentMap.get("clubId")));
				}
				Log.e("In ClubListAdapter", "Club Selected List : " + ac.clubSelectedList);
			}
		}
	});
	return holder;
}

@Override
public void onBindViewHolder(final MyViewHolder holder, int position) {
	HashMap<String,String> currentMap = clubList.get(position);
	// Loads the club image as the row background
	Glide.with(context).load("https://www.app-host.example/app/"+currentMap.get("clubImageUrl")).asBitmap().centerCrop().into(new ViewTarget<LinearLayout, Bitmap>(holder.rowLayout) {
		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			Drawable drawable = new BitmapDrawable(resource);
			holder.rowLayout.setBackgroundDrawable(drawable);
		}
	});
	holder.clubNameTv.setText(currentMap.get("clubName"));
	holder.clubTypeTv.setText(currentMap.get("clubType"));
	holder.clubAddressTv.setText(currentMap.get("clubAddress"));
	// Approved is checked first, so an approved id shows the selected icon even if it is also in
	// clubSelectedList. Every branch sets an icon, so a recycled holder never keeps the previous
	// row's icon.
	if (ac.approvedClubList.contains(Integer.parseInt(currentMap.get("clubId")))) {
		holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_selected));
	} else if (ac.clubSelectedList.contains(Integer.parseInt(currentMap.get("clubId")))) {
		holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_club_add));
	} else {
		holder.checkClubIv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_song_unselected));
	}
}

@Override
public int getItemCount() {
	return clubList.size();
}

class MyViewHolder extends RecyclerView.ViewHolder {

	LinearLayout rowLayout;
	TextView clubNameTv, clubTypeTv, clubAddressTv;
	ImageView checkClubIv;

	public MyViewHolder(View itemView) {
		super(itemView);
		rowLayout = (LinearLayout)itemView.findViewById(R.id.rowLayout);
		clubNameTv = (TextView)itemView.findViewById(R.id.clubNameTv);
		clubTypeTv = (TextView)itemView.findViewById(R.id.clubTypeTv);
		clubAddressTv = (TextView)itemView.findViewById(R.id.clubAddressTv);
		checkClubIv = (ImageView)itemView.findViewById(R.id.checkClubIv);
	}

	public void getData() {}
}

@Override
public Filter getFilter() {
	return mFilter;
}

private class SearchFilter extends Filter {

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults results = new FilterResults();

		// The scan always starts from fullList, so each search covers every row rather than the
		// previous result.
		ArrayList<HashMap<String,String>> list = fullList;

		// A null or empty query returns fullList itself, which makes clubList and fullList one
		// object again.
		if (constraint == null || constraint.length() == 0) {
			results.values = fullList;
			results.count = fullList.size();
		} else {
			int count = list.size();
			ArrayList<HashMap<String,String>> nlist = new ArrayList<>(count);
			HashMap<String,String> map = new HashMap<>();
			// Every row must have clubName, clubType and clubAddress, because toString on a
			// missing value throws. Example: the query "Pub" becomes "pub" and keeps a row whose
			// type is "Irish PUB".
			for (int i = 0; i < count; i++) {
				map = list.get(i);
				// Matches on name, type or address, ignoring case
				if (map.get("clubName").toString().toLowerCase().contains(constraint.toString().toLowerCase())
						|| (map.get("clubType").toString().toLowerCase().contains(constraint.toString().toLowerCase())
						|| (map.get("clubAddress").toString().toLowerCase().contains(constraint.toString().toLowerCase()))))
					nlist.add(map);
			}
			results.values = nlist;
			results.count = nlist.size();
		}
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// The filtered list replaces the reference rather than being copied in.
		// notifyDataSetChanged redraws all rows because any position may have shifted.
		clubList = (ArrayList<HashMap<String, String>>) results.values;
		notifyDataSetChanged();
	}
}
}
