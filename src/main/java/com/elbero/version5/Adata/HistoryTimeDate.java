/*
 * When the button is clicked, the two date and time pickers are formatted into strings, stored in
 * GlobalClass, and sent with the tracking id (set by LiveMaps) to the history endpoint. toTrips
 * turns the JSON answer into the list of maps that GetHistoryList reads back from GlobalClass. A
 * failed request, an answer that cannot be parsed and an empty answer all end in the same toast.
 */
package com.elbero.version5.Adata;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a start and an end for the tracked tracker's history, fetches the trips in that range and
 * hands them to GetHistoryList through GlobalClass.
 */
public class HistoryTimeDate extends AppCompatActivity {
	/**
	 * Shared and static, and used only from picked, which runs in the click handler on the main
	 * thread.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_time_date);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		findViewById(R.id.get_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both ends are read at click time, so the pickers' current values are used;
				// nothing checks that the start comes before the end.
				String start = picked(R.id.start_date, R.id.start_time);
				String end = picked(R.id.end_date, R.id.end_time);
				GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				// The range is stored before the request is sent, so it is kept even when no
				// history comes back.
				globalVariable.setsDate(start);
				globalVariable.seteDate(end);
				new GetTripsAsync().execute(globalVariable.getTrackingId(), start, end);
			}
		});
	}

	private String picked(int dateId, int timeId) {
		DatePicker date = (DatePicker) findViewById(dateId);
		TimePicker time = (TimePicker) findViewById(timeId);
		Calendar calendar = Calendar.getInstance();
		// DatePicker and Calendar both count months from 0, so the month passes through unchanged.
		// Seconds are forced to 0, and the milliseconds Calendar.getInstance() keeps from now are
		// not part of FORMAT.
		calendar.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getCurrentHour(), time.getCurrentMinute(), 0);
		return FORMAT.format(calendar.getTime());
	}

	/** Turns the server's trips into the list of one-entry maps "Trip 0", "Trip 1", ... that GetHistoryList reads. */
	static ArrayList<HashMap<String, ArrayList>> toTrips(String answer) throws JSONException {
		ArrayList<HashMap<String, ArrayList>> trips = new ArrayList<HashMap<String, ArrayList>>();
		JSONArray jtrips = new JSONArray(answer);
		for (int i = 0; i < jtrips.length(); i++) {
			// Each element of the answer is itself an array of point objects, and each such array
			// forms one trip.
			JSONArray jpoints = jtrips.getJSONArray(i);
			ArrayList<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
			for (int j = 0; j < jpoints.length(); j++) {
				JSONObject jpoint = jpoints.getJSONObject(j);
				HashMap<String, String> point = new HashMap<String, String>();
				point.put("Latitude", jpoint.getString("lat"));
				point.put("Longitude", jpoint.getString("lng"));
				point.put("DateString", jpoint.getString("date"));
				// The combined "lat,lng" string is what GetHistory splits to rebuild a LatLng.
				point.put("LatLngString", jpoint.getString("lat") + "," + jpoint.getString("lng"));
				points.add(point);
			}
			HashMap<String, ArrayList> trip = new HashMap<String, ArrayList>();
			// Keys follow the trip's index in the answer, so two trips give "Trip 0" and "Trip 1".
			trip.put("Trip " + i, points);
			trips.add(trip);
		}
		return trips;
	}

	private class GetTripsAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The parameter order is fixed by the execute call in onCreate: tid, then from, then
			// to.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("tid", params[0]));
			nameValuePairs.add(new BasicNameValuePair("from", params[1]));
			nameValuePairs.add(new BasicNameValuePair("to", params[2]));
			try {
				return DensityPixels.CustomHttpClient.executeHttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getHistory", nameValuePairs);
			} catch (IOException | IllegalStateException e) {
				FNSV5Log.e("Error", e.getMessage());
				// null stands for a failed request, and onPostExecute turns it into the no-history
				// toast.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			ArrayList<HashMap<String, ArrayList>> trips = null;
			try {
				// A JSON error leaves trips null, so it takes the same path as a failed request.
				if (result != null)
					trips = toTrips(result);
			} catch (JSONException e) {
				FNSV5Log.e("Error", e.getMessage());
			}
			// A valid but empty array also counts as no history.
			if (trips == null || trips.isEmpty()) {
				Toast.makeText(HistoryTimeDate.this, "Sorry, No History is available", Toast.LENGTH_LONG).show();
				return;
			}
			((GlobalClass) getApplicationContext()).setMyData(trips);
			// GetHistoryList gets no extras; it depends on setMyData having been called just
			// before this line.
			startActivity(new Intent(HistoryTimeDate.this, GetHistoryList.class));
		}
	}
}
