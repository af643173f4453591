/*
 * The activity works in two modes, chosen by the "geofenceId" extra. For a new geofence it clears
 * the shared polygon corners, asks for a type, and turns map taps into a centre or into corners,
 * which it hands to AddGeofenceFragment through that fragment's static fields. For an existing
 * geofence it fetches the full geofence list once the map is ready and draws each entry whose id
 * matches. The map, the last marker and the type sit in static fields, so they outlive this
 * instance.
 */
package com.elbero.version5.Adata;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a geofence: the type comes from GeofenceTypeFragment, then a tap sets a circle's centre,
 * or taps set a polygon's corners and a long press ends it; AddGeofenceFragment names and saves
 * it. Opened with "geofenceId" it shows that geofence instead.
 */
public class GetGeofence extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Set in onMapReady; null until the map is ready.
	 */
	public static GoogleMap map;
	/**
	 * Holds only the most recently added marker.
	 */
	public static Marker marker;
	public static String geofenceType;
	private String geofenceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		geofenceId = getIntent().getStringExtra("geofenceId");
		// A new geofence starts here; for an existing one, geofenceId stays non-null and the tap
		// handlers are never installed.
		if (geofenceId == null) {
			geofenceType = null;
			// polyLocations is static, so without this reset the corners from an earlier geofence
			// would be added to the new one.
			AddGeofenceFragment.polyLocations = new JSONArray();
			new GeofenceTypeFragment().show(getSupportFragmentManager(), "geofenceType");
		}
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Showing an existing geofence needs the map, so the fetch starts only here and not in
		// onCreate.
		if (geofenceId != null) {
			new ShowGeofenceAsync().execute();
			return;
		}
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				marker = map.addMarker(new MarkerOptions().position(point).draggable(true));
				// Until a type is chosen, geofenceType is null, so a tap takes the circle branch:
				// it sets the centre and opens the naming dialog at once.
				if ("Polygon".equals(geofenceType)) {
					try {
						AddGeofenceFragment.polyLocations.put(new JSONObject().put("latitude", point.latitude).put("longitude", point.longitude));
					} catch (JSONException e) {
						FNSV5Log.e("Error", e.getMessage());
					}
				} else {
					// Any type other than "Polygon" is treated as a circle, so a single tap both
					// places the centre and ends the input.
					AddGeofenceFragment.Latitude1 = String.valueOf(point.latitude);
					AddGeofenceFragment.Longitude1 = String.valueOf(point.longitude);
					nameGeofence();
				}
			}
		});
		map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				// A long press finishes a polygon only once it has at least three corners; with
				// two or fewer it is ignored.
				if ("Polygon".equals(geofenceType) && AddGeofenceFragment.polyLocations.length() > 2)
					nameGeofence();
			}
		});
	}

	private void nameGeofence() {
		// The type is copied into AddGeofenceFragment's static field before the dialog opens, so
		// the dialog knows which shape it is saving.
		AddGeofenceFragment.geofenceType1 = geofenceType;
		new AddGeofenceFragment().show(getSupportFragmentManager(), "addGeofence");
	}

	private class ShowGeofenceAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// The request sends no parameters and gets every geofence back; the match on
				// geofenceId happens on the device in onPostExecute.
				return DensityPixels.CustomHttpClient.executeHttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=listGeofence",
						new ArrayList<NameValuePair>());
			} catch (IOException | IllegalStateException e) {
				FNSV5Log.e("Error", e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray ja = new JSONArray(result);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject fence = ja.getJSONObject(i);
					// Every entry whose id matches is drawn, so if the id appears twice the
					// geofence is drawn twice.
					if (fence.getString("id").equals(geofenceId))
						show(fence);
				}
			} catch (JSONException | NullPointerException e) {
				// A failed request returns null, and a bad answer or a geofence with no locations
				// throws; each of these ends here and shows the toast.
				Toast.makeText(GetGeofence.this, "The geofence is not available.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void show(JSONObject fence) throws JSONException {
		JSONArray locations = fence.getJSONArray("locations");
		JSONObject first = locations.getJSONObject(0);
		// The first location is the marker position for both shapes; for a circle it is the
		// centre.
		LatLng centre = new LatLng(first.getDouble("latitude"), first.getDouble("longitude"));
		marker = map.addMarker(new MarkerOptions().position(centre).title(fence.getString("fencename")));
		if (fence.getString("type").equals("1")) {
			// The radius arrives in km and is passed on multiplied by 1000: 0.5 becomes 500. The
			// type "1" is the only one handled as a circle; any other type draws an outline.
			new AddGeofenceFragment().createGeofence(centre.latitude, centre.longitude,
					fence.getDouble("radius") * 1000, "1", fence.getString("fencename"));
			return;
		}
		PolylineOptions outline = new PolylineOptions();
		// The loop runs one step past the last corner, and i % length maps that step back to
		// corner 0, which closes the outline: with 4 corners, i goes from 0 to 4 and the fifth
		// point repeats the first.
		for (int i = 0; i <= locations.length(); i++) {
			JSONObject corner = locations.getJSONObject(i % locations.length());
			outline.add(new LatLng(corner.getDouble("latitude"), corner.getDouble("longitude")));
		}
		map.addPolyline(outline);
	}
}
