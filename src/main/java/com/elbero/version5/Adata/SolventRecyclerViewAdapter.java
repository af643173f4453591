/*
 * Binds a list of ItemObjects as named image tiles and opens a different screen for each tile
 * position when it is tapped. Tiles 1 to 4 first get their data from the GlobalClass application
 * object and show a toast instead when that data is null; tile 7 runs getFoldersAsync, and the
 * others start their activity directly. getFoldersAsync posts to the server for the selected
 * tracker's directories, retrying after a delay until it gets a response or
 * V5GlobalVariables.EXIT_APP is set. It then opens FolderGridMainActivity with the raw response.
 */
package com.elbero.version5.Adata;

import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class SolventRecyclerViewAdapter extends
		RecyclerView.Adapter<SolventViewHolders> {

	private List<ItemObjects> itemList;
	public static StaggeredGridMainActivity gridActivity;
	private Context context;
	/**
	 * Written on the background thread of each fetch attempt and used in that attempt's request
	 * URL.
	 */
	public String TrackerIDSelectedFromMap;

	public SolventRecyclerViewAdapter(Context context,
			List<ItemObjects> itemList) {
		this.itemList = itemList;
		this.context = context;
	}

	@Override
	public SolventViewHolders onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Inflated with no parent, so the root's layout parameters from the XML are not applied
		// against the RecyclerView.
		View layoutView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.folder_solvent_list, null);
		SolventViewHolders rcv = new SolventViewHolders(layoutView);
		return rcv;
	}

	@Override
	public void onBindViewHolder(SolventViewHolders holder,
			final int position) {
		holder.countryName.setText(itemList.get(position).getName());
		holder.countryPhoto.setImageResource(itemList.get(position).getPhoto());

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the holder is bound, so a tile keeps its action
				// until it is bound again; positions beyond 9 do nothing.
				switch (position) {
				case 0: {

					Intent intent0 = new Intent(v.getContext(),
							LogInfoActivity.class);
					v.getContext().startActivity(intent0);

					break;
				}
				case 1: {

					Intent intent1 = new Intent(v.getContext(),
							LiveInfoActivity.class);

					GlobalClass globalVariable3 = (GlobalClass) context
							.getApplicationContext();
					String[] LiveInfo = globalVariable3.getLiveInfo();
					if (LiveInfo == null) {
						Toast.makeText(context,
								"Tracker information is not available.",
								Toast.LENGTH_LONG).show();
					} else {
						intent1.putExtra("LiveInfoString", LiveInfo);
						v.getContext().startActivity(intent1);
					}
					break;
				}

				case 2: {

					GlobalClass globalVariable7 = (GlobalClass) context
							.getApplicationContext();
					ArrayList<HashMap<String, ArrayList>> SensorsInfo = globalVariable7
							.getSensorsInfo();
					// The list is passed as a Serializable extra, and SensorsInfoActivity reads it
					// back with getSerializableExtra.
					if (SensorsInfo == null) {

						Toast.makeText(context,
								"Sensors information is not available.",
								Toast.LENGTH_LONG).show();

					} else {
						Intent intent2 = new Intent(v.getContext(),
								SensorsInfoActivity.class);
						intent2.putExtra("SensorsInfo", SensorsInfo);
						v.getContext().startActivity(intent2);
					}
					break;
				}

				case 3: {
					Intent intent3 = new Intent(v.getContext(),
							AlertsInfoActivity.class);
					GlobalClass globalVariable5 = (GlobalClass) context
							.getApplicationContext();
					ArrayList<HashMap<String, String>> AlertsInfo = globalVariable5
							.getAlertInfo();
					if (AlertsInfo == null) {
						Toast.makeText(context,
								"Alerts information is not available.",
								Toast.LENGTH_LONG).show();
					} else {
						intent3.putExtra("AlertsInfo", AlertsInfo);
						v.getContext().startActivity(intent3);
					}
					break;
				}
				case 4: {
					Intent intent4 = new Intent(v.getContext(),
							ETAInfoActivity.class);

					GlobalClass globalVariable6 = (GlobalClass) context
							.getApplicationContext();
					ArrayList<HashMap<String, String>> EtaInfo = globalVariable6
							.getEtaInfo();
					if (EtaInfo == null) {
						Toast.makeText(context,
								"Please set a marker on map for ETA Destination Point",
								Toast.LENGTH_LONG).show();
					} else {
						intent4.putExtra("ETAInfo", EtaInfo);
						v.getContext().startActivity(intent4);
					}
					break;
				}

				case 5: {
					Intent intent5 = new Intent(v.getContext(),
							HistoryTimeDate.class);

					v.getContext().startActivity(intent5);
					break;
				}

				case 6: {
					Intent intent6 = new Intent(v.getContext(),
							GetReports.class);

					v.getContext().startActivity(intent6);
					break;
				}

				case 7:
					
					// The folder screen opens later from onPostExecute, after the network fetch
					// succeeds.
					getFolders();
					break;
					
				case 8:

					Intent intent8 = new Intent(v.getContext(),
							GeofenceList.class);
					v.getContext().startActivity(intent8);
					break;

				case 9:

					Intent intent9 = new Intent(v.getContext(),
							LandmarkList.class);
					v.getContext().startActivity(intent9);
					break;
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return this.itemList.size();
	}
	
	public void getFolders() {
		getFoldersAsync getUp = new getFoldersAsync();
		// The argument is not read by doInBackground.
		getUp.execute("");

		
	}
	
	private class getFoldersAsync extends AsyncTask<String, String, String> {

		String response = "";

		@Override
		protected String doInBackground(String... params) {

			// BasicResponseHandler returns the body for success statuses and throws a
			// ClientProtocolException subtype for statuses of 300 and above, which lands in the
			// retry path below.
			ResponseHandler<String> authResponse = new BasicResponseHandler();

			// Retry until a response arrives or the app is exiting
			while (!V5GlobalVariables.EXIT_APP) {

				try {
					AndroidHttpClient ahttp = AndroidHttpClient
							.newInstance("Android/1.0/FNS+Client");
					GlobalClass globalVariable = (GlobalClass) context.getApplicationContext();
					// The tracker ID is re-read on every attempt, so a retry uses the current map
					// selection.
					TrackerIDSelectedFromMap = globalVariable.getTrackingId();
					System.out
							.println("tracker id " + TrackerIDSelectedFromMap);
					HttpPost postMethod = new HttpPost(
							V5GlobalVariables.SERVER_URL
									+ "/php/mob_getpage.php?mode=fleet&fx=getTrackerDirectories&tid="
									+ TrackerIDSelectedFromMap);
					
					try {
						// The client made at the top of this attempt is closed, and a fresh one
						// runs the request.
						ahttp.close();
						ahttp = AndroidHttpClient
								.newInstance("Android/1.0/FNS+Client");
						// Runs with the application-wide HTTP context from FNSApplication, which
						// is shared with other requests.
						response = ahttp.execute(postMethod, authResponse,
								FNSApplication.httpContext);
						ahttp.close();
						FNSV5Log.d("Directory :", response);
						return response;
					} catch (ClientProtocolException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IllegalStateException e) {
						FNSV5Log.e("Error", e.getMessage());
					} catch (IOException e) {
						FNSV5Log.e("Error", e.getMessage());
					}
					ahttp.close();
					// The wait comes from the refresh setting in seconds. For example, "5" waits
					// 5000 ms, while null, "0" or a negative value waits the 10000 ms default.
					Integer waitTime = 0;
					if (V5GlobalVariables.Settings.networkRefreshTime != null) {
						waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
					}
					if (waitTime <= 0) {
						waitTime = 10 * 1000;
					}
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					System.out.println("Interrupted Exception " + e);
				}
			}
			// Reached only after EXIT_APP is set, which onPostExecute treats as nothing to show.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null result means the app is exiting and no folders were fetched.
			if (result == null)
				return;
			Intent intent7 = new Intent(context,
					FolderGridMainActivity.class);
			// The folder screen receives the response as a raw string and does its own parsing.
			intent7.putExtra("foldersData", result);
			context.startActivity(intent7);			

			try {
				JSONObject jsonObjext = new JSONObject(result);

			} catch (JSONException e) {

			}			
		}
	}
}
