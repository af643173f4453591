/*
 * Shows one tracker, chosen by the "hashID" key into TrackersDisplay.UIElements. Once the map is
 * ready, the activity draws the tracker's position, publishes its Messenger to
 * MainActivity.MapsMessenger for live updates (message 4) and starts PathDrawing, which delivers
 * the trip answer (message 5). The tracker's position is kept in GlobalClass, and setDestination
 * measures the ETA from it. onDestroy clears the Messenger and the map flag, and the dashboard
 * action turns the stored trip answer into intent extras.
 */
package com.elbero.version5.Adata;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tracker on the map: its current trip (PathDrawing, message 5), its live position (message 4
 * through MainActivity.MapsMessenger), and an ETA destination set by a long press. The toolbar
 * action opens the dashboard with what the trip answer holds.
 */
public class LiveMaps extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Static, so PathDrawing and MainActivity can reach the current instance's handler; a new
	 * instance replaces it in onCreate.
	 */
	public static Messenger mainMessenger;
	public GoogleMap map;
	public ArrayList<LatLng> trip = new ArrayList<LatLng>();
	public JSONObject tripInfo = new JSONObject();
	/**
	 * Stays null until a destination is set, and the dashboard then receives a null ETAlist.
	 */
	public ArrayList<HashMap<String, String>> etaList;
	private Marker trackerMarker, destinationMarker;
	private MiscClasses.TrackerUIElements tracker;
	/**
	 * Updated from every record that moveTracker receives; setDestination uses it for the ETA.
	 */
	private double speed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.my_logo);
		// The hashID must name an entry in UIElements that has a record, because the lines below
		// dereference both.
		tracker = TrackersDisplay.UIElements.get(getIntent().getStringExtra("hashID"));
		getSupportActionBar().setTitle(tracker.record.optString("name"));
		GlobalClass globalVariable = (GlobalClass) getApplicationContext();
		globalVariable.setMap(true);
		// HistoryTimeDate reads this tracking id later to fetch the history.
		globalVariable.settrackingId(tracker.record.optString("tid"));
		mainMessenger = new Messenger(new IncomingHandler());
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				setDestination(point);
			}
		});
		// The first record creates the marker and stores the vehicle position; this happens on the
		// main thread before any long press is handled, so setDestination always finds a position.
		moveTracker(tracker.record);
		// The Messenger is published only after map is set, because message 4 calls moveTracker,
		// which uses the map.
		MainActivity.MapsMessenger = mainMessenger;
		// PathDrawing gets this activity, the tracker id and its status, and its trip answer comes
		// back as message 5.
		new Thread(new PathDrawing(this, tracker.record.optString("tid"), tracker.status)).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the Messenger stops MainActivity from sending updates to a destroyed activity.
		MainActivity.MapsMessenger = null;
		((GlobalClass) getApplicationContext()).setMap(false);
	}

	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					drawTrip(((MiscClasses.MapsMessage) msg.obj).object);
					break;
				case 4:
					moveTracker((JSONObject) msg.obj);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	private void drawTrip(JSONObject answer) {
		tripInfo = answer;
		// The trip list is rebuilt from every answer; a missing "points" array leaves it empty,
		// and a point without lat or lng gives NaN from optDouble.
		trip.clear();
		JSONArray points = answer.optJSONArray("points");
		for (int i = 0; points != null && i < points.length(); i++) {
			JSONObject point = points.optJSONObject(i);
			trip.add(new LatLng(point.optDouble("lat"), point.optDouble("lng")));
		}
		map.addPolyline(new PolylineOptions().addAll(trip));
		HashMap<String, String> logMap = new HashMap<String, String>();
		JSONObject log = answer.optJSONObject("log");
		// A missing "log" object yields an empty iterator, so GlobalClass then receives an empty
		// map instead of null.
		for (Iterator<String> keys = log == null ? new ArrayList<String>().iterator() : log.keys(); keys.hasNext(); ) {
			String key = keys.next();
			logMap.put(key, log.optString(key));
		}
		((GlobalClass) getApplicationContext()).setLogMap(logMap);
	}

	private void moveTracker(JSONObject record) {
		LatLng position = new LatLng(record.optDouble("lat"), record.optDouble("lng"));
		// A missing or non-numeric speed falls back to 0, which setDestination reports as "Not
		// moving".
		speed = record.optDouble("speed", 0);
		// The first call adds the marker; later calls only move it, so the title keeps the name
		// from the first record.
		if (trackerMarker == null)
			trackerMarker = map.addMarker(new MarkerOptions().position(position).title(record.optString("name")));
		else
			trackerMarker.setPosition(position);
		((GlobalClass) getApplicationContext()).setvehiclePosition(position);
		// With a destination set, each position update redraws its marker and recomputes the ETA
		// from the new position.
		if (destinationMarker != null)
			setDestination(destinationMarker.getPosition());
	}

	/** Puts the ETA destination marker and works out distance and time from the tracker's speed. */
	public void setDestination(LatLng point) {
		if (destinationMarker != null)
			destinationMarker.remove();
		destinationMarker = map.addMarker(new MarkerOptions().position(point).title("Destination")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		// The position comes from GlobalClass, which moveTracker keeps up to date.
		LatLng current = ((GlobalClass) getApplicationContext()).getvehiclePosition();
		double km = distanceKm(current, point);
		HashMap<String, String> eta = new HashMap<String, String>();
		eta.put("current", String.format(Locale.US, "%.5f, %.5f", current.latitude, current.longitude));
		eta.put("destination", String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude));
		eta.put("ETAdistance", String.format(Locale.US, "%.2f km", km));
		// km / speed * 60 gives minutes, assuming speed is in km/h: 150 km at 40 gives 225
		// minutes, shown as "3 h 45 min". Zero, negative and NaN speeds all fail the test.
		if (speed > 0) {
			long minutes = Math.round(km / speed * 60);
			eta.put("ETAtime", String.format(Locale.US, "%d h %02d min", minutes / 60, minutes % 60));
		} else {
			eta.put("ETAtime", "Not moving");
		}
		// A new one-entry list replaces the old one, so only the latest destination is kept.
		etaList = new ArrayList<HashMap<String, String>>();
		etaList.add(eta);
	}

	/**
	 * The haversine great-circle distance on a sphere of radius 6371 km: one degree of latitude
	 * gives h ≈ 7.615e-5 and a result of about 111.19 km.
	 */
	static double distanceKm(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.livemaps_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other menu item is passed to the superclass.
		if (item.getItemId() != R.id.dashboard)
			return super.onOptionsItemSelected(item);
		Intent intent = new Intent(this, StaggeredGridMainActivity.class);
		// Until the first trip answer arrives, tripInfo is an empty object, so only ETAlist is
		// added.
		JSONArray live = tripInfo.optJSONArray("live");
		if (live != null) {
			String[] liveInfo = new String[live.length()];
			for (int i = 0; i < liveInfo.length; i++)
				liveInfo[i] = live.optString(i);
			intent.putExtra("LiveTrackinfo", liveInfo);
		}
		JSONArray alerts = tripInfo.optJSONArray("alerts");
		if (alerts != null)
			intent.putExtra("AlertList", toMaps(alerts));
		JSONObject sensors = tripInfo.optJSONObject("sensors");
		if (sensors != null) {
			// Each sensor key becomes a one-entry map from that key to its entries flattened into
			// string maps.
			ArrayList<HashMap<String, ArrayList>> sensorDetails = new ArrayList<HashMap<String, ArrayList>>();
			for (Iterator<String> keys = sensors.keys(); keys.hasNext(); ) {
				String key = keys.next();
				HashMap<String, ArrayList> group = new HashMap<String, ArrayList>();
				group.put(key, toMaps(sensors.optJSONArray(key)));
				sensorDetails.add(group);
			}
			intent.putExtra("SensorDetails", sensorDetails);
		}
		intent.putExtra("ETAlist", etaList);
		startActivity(intent);
		return true;
	}

	/**
	 * Flattens each JSON object in the array into a map from key to value string, keeping the
	 * array's order.
	 */
	private static ArrayList<HashMap<String, String>> toMaps(JSONArray array) {
		ArrayList<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, object.optString(key));
			}
			maps.add(map);
		}
		return maps;
	}
}
