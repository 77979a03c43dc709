/*
 * Lists pending shoutout requests in a RecyclerView, lets the user accept or decline each one, and
 * narrows the rows with a text search. Each row is a map of strings with keys such as "requestId",
 * "occasion" and "forWhom", and onBindViewHolder copies those values into the row views. The click
 * listeners set in onCreateViewHolder start AcceptShoutoutsTask or DeclineShoutoutsTask with the
 * stored user id and the row's request id. Each task posts a form-encoded body on a background
 * thread, then on the main thread parses the JSON reply, refills the owning fragment's request
 * list with unexpired entries and installs a fresh adapter on the fragment's list view. State is
 * shared with that fragment through mq (user type, progress dialog, request list, list view), and
 * SearchFilter swaps the displayed list while keeping the full one for restoring.
 */
package com.fenrino.tipspinzowner;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestShoutOutAdapter extends RecyclerView.Adapter<RequestShoutOutAdapter.MyViewHolder> implements Filterable {

	/**
	 * Activity context used for inflating, preferences, dialogs and resources. The click handlers
	 * cast it to Activity, and the accept dialog's OK handler casts it to MainActivity, so that
	 * cast succeeds only when it is one.
	 */
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows currently displayed; getItemCount, binding and the click handlers all index into this
	 * list. It is the same object as fullList until SearchFilter publishes a result.
	 */
	ArrayList<HashMap<String,String>> shoutoutsList = new ArrayList<>();
	/**
	 * Unfiltered rows the adapter was built with. SearchFilter searches this list and restores it
	 * on an empty query.
	 */
	ArrayList<HashMap<String,String>> fullList = new ArrayList<>();
	/**
	 * Owning fragment whose fields are read and written directly. Its userType picks the
	 * endpoints, parameter names and labels ("1" for DJ, "3" for artist), pd holds the progress
	 * dialog, requestShoutOutList is refilled from replies and shoutOutsList receives replacement
	 * adapters.
	 */
	FragmentMyRequests mq;
	/**
	 * One filter per adapter, handed out by getFilter.
	 */
	private SearchFilter mFilter = new SearchFilter();

	/**
	 * rows is stored in both list fields without copying. When rows is mq.requestShoutOutList, as
	 * in the adapters the tasks create, a task that clears that list also empties this adapter's
	 * rows.
	 */
	public RequestShoutOutAdapter(Context context, ArrayList<HashMap<String,String>> rows,FragmentMyRequests mq){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.shoutoutsList = rows;
		this.fullList = rows;
		this.mq = mq;
	}

	/**
	 * The position must be valid for the list currently shown. While a filter is active, this
	 * removes the row from the filtered list and from the full list.
	 */
	public void delete(int position) {
		HashMap<String,String> row = shoutoutsList.remove(position);
		// The reference check tells whether a filter result is showing. Before any filter both
		// fields hold the same list, and a second removal from it would drop another row with
		// equal contents.
		if (fullList != shoutoutsList) fullList.remove(row);
		// Notifying only the removed position lets the RecyclerView animate it and shift the later
		// rows.
		notifyItemRemoved(position);
	}

	@Override
	public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.row_request_shoutouts_list,parent,false);
		final MyViewHolder holder = new MyViewHolder(view);

		// Set once per holder rather than on each bind. getAdapterPosition reads the row at click
		// time, so the request id matches the row as it is currently placed, even after removals
		// or a filter change.
		holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.e("In Adapter","Request Song Adapter");

				final int position = holder.getAdapterPosition();
				final HashMap<String,String> currentMap = shoutoutsList.get(position);
				// The "isOnline" preference must be "1" and the device must be connected. Only
				// when both hold does the accept task run, with the stored user id and this row's
				// request id.
				if(Config.getSharedPreferences(context, "isOnline").equals("1")) {
					if (Config.isConnectedToInternet(context)) {
						new AcceptShoutoutsTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"));
					} else {
						Config.showAlertForInternet((Activity) context);
					}
				} else {
					// Offline path: a dialog with no title, sized to 80% of screen width and 40%
					// of height, e.g. 864 by 768 pixels on a 1080 by 1920 display. Its OK button
					// only dismisses it.
					final Dialog checkDialog = new Dialog(context);
					checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					checkDialog.setContentView(R.layout.dialog_check_status_layout);
					TextView textMsgTv = (TextView) checkDialog.findViewById(R.id.textMsgTv);
					Button okBtn = (Button) checkDialog.findViewById(R.id.okBtn);
					textMsgTv.setText("You cannot accept this request as you are offline");

					int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
					int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40);
					checkDialog.getWindow().setLayout(width, height);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkDialog.dismiss();
						}
					});
					checkDialog.show();
				}


			}
		});

		// Decline asks for confirmation first. The connectivity check runs when Yes is pressed,
		// not when the row is tapped.
		holder.declineLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.e("In Adapter","Request Song Adapter");

				final int position = holder.getAdapterPosition();
				final HashMap<String,String> currentMap = shoutoutsList.get(position);

				if(Config.getSharedPreferences(context, "isOnline").equals("1")) {
					new AlertDialog.Builder(context).setMessage("Are you sure you want to decline this request ? ")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (Config.isConnectedToInternet(context)) {
										new DeclineShoutoutsTask().execute(Config.getSharedPreferences(context, "userId"), currentMap.get("requestId"));
									} else {
										Config.showAlertForInternet((Activity) context);
									}
								}
							}).setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				} else {
					// Same title-less offline dialog as the accept path, sized to 80% by 40% of
					// the screen.
					final Dialog checkDialog = new Dialog(context);
					checkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					checkDialog.setContentView(R.layout.dialog_check_status_layout);
					TextView textMsgTv = (TextView) checkDialog.findViewById(R.id.textMsgTv);
					Button okBtn = (Button) checkDialog.findViewById(R.id.okBtn);
					textMsgTv.setText("You cannot accept this request as you are offline");

					int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.80);
					int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.40);
					checkDialog.getWindow().setLayout(width, height);
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkDialog.dismiss();
						}
					});
					checkDialog.show();
				}

			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Holders are recycled, so every branch below sets its value explicitly rather than
		// leaving one from a previously bound row.
		HashMap<String,String> currentMap = shoutoutsList.get(position);

		// Only "1", in any letter case, marks a VIP request in red; every other value, including
		// "0", gives black text. The key must be present, since a null value throws
		// NullPointerException here.
		if(currentMap.get("isShoutOutVip").equalsIgnoreCase("1")) {
			holder.occasionTv.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.occasionTv.setTextColor(Color.parseColor("#000000"));
		}


		holder.occasionTv.setText(currentMap.get("occasion"));
		holder.forWhomTv.setText(currentMap.get("forWhom"));
		holder.commentsTv.setText(currentMap.get("comments"));
		holder.requestTimeTv.setText(currentMap.get("shoutOutTime"));
		// Amounts are shown exactly as received, with no number formatting: "12.5" shows as "User
		// Amount : $ 12.5".
		holder.userAmtTv.setText("User Amount : $ " + currentMap.get("userAmount"));

		// The label depends on mq.userType, while the value always comes from the "djAmount" key,
		// which the tasks fill from the artist field for type "3". With djAmount "10", type "1"
		// gives "Dj Amount : $ 10", "3" gives "Artist Amount : $ 10", and any other type blanks
		// the view.
		String djAmount = "";
		if(mq.userType.equals("1")) {
			 djAmount = "Dj Amount : $ " + currentMap.get("djAmount");
		} else if(mq.userType.equals("3")) {
			 djAmount = "Artist Amount : $ " + currentMap.get("djAmount");
		}
		holder.djAmtTv.setText(djAmount);
	}


	@Override
	public int getItemCount() {
		return shoutoutsList.size();
	}


	/**
	 * Looks up a row's views once per inflation, so binding needs no findViewById calls.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView occasionTv,forWhomTv,commentsTv,requestTimeTv,userAmtTv,djAmtTv;
		LinearLayout acceptLayout,declineLayout;

		public MyViewHolder(View itemView) {
			super(itemView);

			occasionTv = (TextView) itemView.findViewById(R.id.occasionTv);
			forWhomTv = (TextView) itemView.findViewById(R.id.forWhomTv);
			commentsTv = (TextView) itemView.findViewById(R.id.commentsTv);
			requestTimeTv = (TextView) itemView.findViewById(R.id.requestTimeTv);
			userAmtTv = (TextView) itemView.findViewById(R.id.userAmtTv);
			djAmtTv = (TextView) itemView.findViewById(R.id.djAmtTv);
			acceptLayout = (LinearLayout) itemView.findViewById(R.id.acceptLayout);
			declineLayout = (LinearLayout) itemView.findViewById(R.id.declineLayout);

		}

		public void getData() {

		}



	}

	/**
	 * Declines one request. The parameters are the user id and the request id, in that order.
	 */
	class DeclineShoutoutsTask extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored on the fragment, and onPostExecute dismisses whatever mq.pd
			// holds at that moment. Making it non-cancelable blocks taps on other rows while the
			// request runs.
			mq.pd = new ProgressDialog(context);
			mq.pd.setMessage("Loading...");
			mq.pd.setCancelable(false);
			mq.pd.show();
		}

		@Override
		protected String doInBackground(String... strings) {

			String link = "";
			String data = "";
			BufferedReader bufferedReader = null;
			String result = "";
			try {

				// For any user type other than "1" or "3", link stays empty, new URL throws, and
				// the catch logs it. The empty result then produces the failure message.
				if(mq.userType.equals("1")) {
					link = "https://www.partyhost.example/app/api_test2/dj/declineshoutoutrequest.php";
				} else if(mq.userType.equals("3")) {
					link = "https://www.partyhost.example/app/api_test2/artist/declineshoutoutrequest.php";
				}
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				conn.connect();
				// Uri.Builder URL-encodes the values, and the encoded query becomes the POST body,
				// e.g. "user_id=7&shoutoutrequest_id=42".
				Uri.Builder builder = new Uri.Builder()
						.appendQueryParameter("user_id", strings[0])
						.appendQueryParameter("shoutoutrequest_id", strings[1]);

				String query = builder.build().getEncodedQuery();

				Log.e("Query","DeclineShoutoutsTask Query is : "+query);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				// Reading the status completes the exchange; it comes after the body has been
				// written and closed.
				int responseCode=conn.getResponseCode();

				// A non-200 status or any exception yields an empty string. Parsing that fails in
				// onPostExecute, which then shows the failure message.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Lines are joined without separators, which suits JSON because line breaks
					// there can only be whitespace between tokens.
					bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((data = bufferedReader.readLine()) != null){
						result+=data;
					}
				} else {
					result = "";
				}

			} catch(Exception e){
				Log.e("Exception ","Message is : "+e.getMessage());
			}
			Log.e("Response","Value is : "+result);
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mq.pd.dismiss();
			try{
				JSONObject jsonObject = new JSONObject(s);
				// "success" arrives as a string and must parse as an integer. A non-numeric value
				// throws and is caught below, which shows the failure message.
				if(Integer.parseInt(jsonObject.getString("success"))==1) {
					// On success the fragment's whole list is cleared and refilled from the reply
					// instead of removing only the declined row, so the screen shows the server's
					// current set. The notify here reflects the clear when this adapter's rows are
					// that same list.
					mq.requestShoutOutList.clear();
					RequestShoutOutAdapter.this.notifyDataSetChanged();

					Config.showDialog(context,"You have declined this shoutout request");

					JSONArray shoutOutArray = jsonObject.getJSONArray("shoutout_requests");
					if(shoutOutArray.length()>0) {
						for (int i=0;i<shoutOutArray.length();i++) {
							JSONObject shoutOutRow = shoutOutArray.getJSONObject(i);

							// Only entries whose isExpired is "0" are kept. Any other value, such
							// as "1", drops the entry.
							if(shoutOutRow.getString("isExpired").equals("0")) {

								HashMap<String, String> map = new HashMap<>();

								// The two branches differ only in where "djAmount" comes from:
								// ShoutoutRequestDjAmount for DJs, ShoutoutRequestArtistAmount for
								// artists.
								if (mq.userType.equals("1")) {
									map.put("requestId", shoutOutRow.getString("ShoutoutRequestId"));
									map.put("occasion", shoutOutRow.getString("ShoutoutOccasion"));
									map.put("forWhom", shoutOutRow.getString("ShoutoutForWhom"));
									map.put("comments", shoutOutRow.getString("ShoutoutNoteComments"));
									map.put("isShoutOutVip", shoutOutRow.getString("IsShoutoutRequestVIP"));
									map.put("shoutOutTime", shoutOutRow.getString("ShoutoutRequestTime"));
									map.put("userAmount", shoutOutRow.getString("ShoutoutRequestTotalAmount"));
									map.put("djAmount", shoutOutRow.getString("ShoutoutRequestDjAmount"));

								} else if (mq.userType.equals("3")) {
									map.put("requestId", shoutOutRow.getString("ShoutoutRequestId"));
									map.put("occasion", shoutOutRow.getString("ShoutoutOccasion"));
									map.put("forWhom", shoutOutRow.getString("ShoutoutForWhom"));
									map.put("comments", shoutOutRow.getString("ShoutoutNoteComments"));
									map.put("isShoutOutVip", shoutOutRow.getString("IsShoutoutRequestVIP"));
									map.put("shoutOutTime", shoutOutRow.getString("ShoutoutRequestTime"));
									map.put("userAmount", shoutOutRow.getString("ShoutoutRequestTotalAmount"));
									map.put("djAmount", shoutOutRow.getString("ShoutoutRequestArtistAmount"));

								}

								mq.requestShoutOutList.add(map);

							}
						}
					}
					// A new adapter is built on the refilled list rather than reusing this one,
					// which also drops any active search filter. When nothing unexpired remains,
					// the fragment's song and shoutout request buttons are hidden.
					if(!mq.requestShoutOutList.isEmpty()) {
						mq.shoutOutAdapter = new RequestShoutOutAdapter(context, mq.requestShoutOutList,mq);
						mq.shoutOutsList.setAdapter(mq.shoutOutAdapter);
					} else {
						mq.reqSongBtn.setVisibility(View.GONE);
						mq.reqShoutOutBtn.setVisibility(View.GONE);
					}
				} else {
					// A failure shows the server's "msg" text. If that key is missing, getString
					// throws and the generic message appears instead.
					Config.showDialog(context, jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				Log.e("JSON Exception", "DeclineShoutoutsTask Message : "+e.getMessage());
				Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
			}
		}
	}

	/**
	 * Accepts one request and takes the same two parameters as the decline task.
	 */
	class AcceptShoutoutsTask extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mq.pd = new ProgressDialog(context);
			mq.pd.setMessage("Loading...");
			mq.pd.setCancelable(false);
			mq.pd.show();
		}

		@Override
		protected String doInBackground(String... strings) {

			String link = "";
			String data = "";
			BufferedReader bufferedReader = null;
			String result = "";
			try {
				if(mq.userType.equals("1")) {
					link = "https://www.partyhost.example/app/api_test2/dj/acceptshoutoutrequest.php";
				} else if(mq.userType.equals("3")) {
					link = "https://www.partyhost.example/app/api_test2/artist/acceptshoutoutrequest.php";
				}

				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				conn.connect();
				Uri.Builder builder = null;
				// The request id's parameter name depends on the user type: "shoutoutrequest_id"
				// for "1", "artist_shoutoutrequest_id" for "3".
				if(mq.userType.equals("1")) {
					builder = new Uri.Builder()
							.appendQueryParameter("user_id", strings[0])
							.appendQueryParameter("shoutoutrequest_id", strings[1]);
				} else if(mq.userType.equals("3")) {
					builder = new Uri.Builder()
							.appendQueryParameter("user_id", strings[0])
							.appendQueryParameter("artist_shoutoutrequest_id", strings[1]);
				}

				String query = builder.build().getEncodedQuery();

				Log.e("Query","AcceptShoutoutsTask Query is : "+query);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(query);
				writer.flush();
				writer.close();
				os.close();

				int responseCode=conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					while ((data = bufferedReader.readLine()) != null){
						result+=data;
					}
				} else {
					result = "";
				}

			} catch(Exception e){
				Log.e("Exception ","Message is : "+e.getMessage());
			}
			Log.e("Response","Value is : "+result);
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			mq.pd.dismiss();
			try{
				JSONObject jsonObject = new JSONObject(s);
				// Same success test and list rebuild as the decline task. Here the confirmation
				// comes after the rebuild, in a DialogPlus box.
				if(Integer.parseInt(jsonObject.getString("success"))==1) {
					mq.requestShoutOutList.clear();
					RequestShoutOutAdapter.this.notifyDataSetChanged();

					JSONArray shoutOutArray = jsonObject.getJSONArray("shoutout_requests");
					if(shoutOutArray.length()>0) {
						for (int i=0;i<shoutOutArray.length();i++) {
							JSONObject shoutOutRow = shoutOutArray.getJSONObject(i);

							if(shoutOutRow.getString("isExpired").equals("0")) {
								HashMap<String, String> map = new HashMap<>();

								if (mq.userType.equals("1")) {
									map.put("requestId", shoutOutRow.getString("ShoutoutRequestId"));
									map.put("occasion", shoutOutRow.getString("ShoutoutOccasion"));
									map.put("forWhom", shoutOutRow.getString("ShoutoutForWhom"));
									map.put("comments", shoutOutRow.getString("ShoutoutNoteComments"));
									map.put("isShoutOutVip", shoutOutRow.getString("IsShoutoutRequestVIP"));
									map.put("shoutOutTime", shoutOutRow.getString("ShoutoutRequestTime"));
									map.put("userAmount", shoutOutRow.getString("ShoutoutRequestTotalAmount"));
									map.put("djAmount", shoutOutRow.getString("ShoutoutRequestDjAmount"));

								} else if (mq.userType.equals("3")) {
									map.put("requestId", shoutOutRow.getString("ShoutoutRequestId"));
									map.put("occasion", shoutOutRow.getString("ShoutoutOccasion"));
									map.put("forWhom", shoutOutRow.getString("ShoutoutForWhom"));
									map.put("comments", shoutOutRow.getString("ShoutoutNoteComments"));
									map.put("isShoutOutVip", shoutOutRow.getString("IsShoutoutRequestVIP"));
									map.put("shoutOutTime", shoutOutRow.getString("ShoutoutRequestTime"));
									map.put("userAmount", shoutOutRow.getString("ShoutoutRequestTotalAmount"));
									map.put("djAmount", shoutOutRow.getString("ShoutoutRequestArtistAmount"));

								}

								mq.requestShoutOutList.add(map);
							}
						}
					}

					// Back and outside taps cannot close this dialog; OK is the only exit. OK
					// dismisses it and replaces the fragment in R.id.container_body with
					// FragmentAcceptedRequests, adding that to the back stack so Back returns
					// here.
					final DialogPlus dialog = DialogPlus.newDialog(context)
							.setContentHolder(new ViewHolder(R.layout.dialog_ok_layout))
							.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
							.setCancelable(false)
							.setGravity(Gravity.CENTER)
							.create();
					dialog.show();
					View dialogView = dialog.getHolderView();
					final TextView titleTv = (TextView) dialogView.findViewById(R.id.titleTv);
					final TextView messageTv = (TextView) dialogView.findViewById(R.id.messageTv);
					final Button okBtn = (Button) dialogView.findViewById(R.id.okBtn);
					titleTv.setVisibility(View.GONE);
					messageTv.setText("You have accepted this shoutout request");
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							((MainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new FragmentAcceptedRequests()).addToBackStack(null).commit();
						}
					});

					// An empty refilled list leaves the buttons visible and shows a "no requests"
					// message alongside the acceptance dialog.
					if(!mq.requestShoutOutList.isEmpty()) {
						mq.shoutOutAdapter = new RequestShoutOutAdapter(context, mq.requestShoutOutList, mq);
						mq.shoutOutsList.setAdapter(mq.shoutOutAdapter);
					} else {
						Config.showDialog(context, "Sorry, no requests found");
					}

				} else {
					Config.showDialog(context, jsonObject.getString("msg"));
				}
			} catch (Exception e) {
				Log.e("JSON Exception", "AcceptShoutoutsTask Message : "+e.getMessage());
				Config.showDialog(context, "Oops! Something went wrong!! Please try again...");
			}
		}
	}

	/**
	 * Case-insensitive substring search over six text fields of each row.
	 */
	private class SearchFilter extends Filter {
		/**
		 * Runs on the Filter's background thread, so it only reads the lists and builds a new one.
		 * The displayed list changes later in publishResults on the main thread.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matches are drawn from the original list, so shortening a query widens the result
			// again.
			ArrayList<HashMap<String, String>> list = fullList;

			// An empty query restores the list the adapter was created with
			if (constraint == null || constraint.length() == 0) {
				results.values = fullList;
				results.count = fullList.size();
			} else {
				int count = list.size();
				// Capacity equals the full row count because at most every row can match.
				ArrayList<HashMap<String, String>> nlist = new ArrayList<HashMap<String, String>>(count);

				for (int i = 0; i < count; i++) {
					HashMap<String, String> map = list.get(i);
					// A row matches when any of forWhom, occasion, comments, shoutOutTime,
					// userAmount or djAmount contains the query, ignoring case. For example, "bir"
					// matches an occasion of "Birthday" and "25" matches a userAmount of "25.00".
					// All six keys must be present, because a null value throws.
					if(map.get("forWhom").toString().toLowerCase().contains(constraint.toString().toLowerCase())
							|| map.get("occasion").toString().toLowerCase().contains(constraint.toString().toLowerCase())
							|| map.get("comments").toString().toLowerCase().contains(constraint.toString().toLowerCase())
							|| map.get("shoutOutTime").toString().toLowerCase().contains(constraint.toString().toLowerCase())
							|| map.get("userAmount").toString().toLowerCase().contains(constraint.toString().toLowerCase())
							|| map.get("djAmount").toString().toLowerCase().contains(constraint.toString().toLowerCase())){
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
			// Swaps the displayed list reference. fullList is left untouched so an empty query
			// can restore it.
			shoutoutsList = (ArrayList<HashMap<String,String>>) results.values;
			notifyDataSetChanged();
		}

	}

	/**
	 * Returns the same SearchFilter on every call.
	 */
	@Override
	public Filter getFilter() {
		return mFilter;
	}

}
