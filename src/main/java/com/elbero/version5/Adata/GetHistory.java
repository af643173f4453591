/*
 * Collects a list of LatLng points in onCreate, either from GlobalClass for the "full" trip type
 * or by parsing the "tripselected" list of point maps, and draws them once the map is ready.
 * Drawing waits for onMapReady, so the points must be complete before getMapAsync is called.
 */
package com.elbero.version5.Adata;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One trip of the history on the map ("tripselected"), or every trip when "triptype" is "full".
 */
public class GetHistory extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Filled in onCreate and read in onMapReady; for the "full" type, this list object is replaced
	 * by the one GlobalClass returns.
	 */
	public List<LatLng> points = new ArrayList<LatLng>();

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

		// Any "triptype" other than "full", including a missing extra, takes the single-trip
		// branch.
		if ("full".equals(getIntent().getStringExtra("triptype"))) {
			points = ((GlobalClass) getApplicationContext()).getAllPointsInfo();
		} else {
			ArrayList<HashMap<String, String>> trip = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("tripselected");
			for (HashMap<String, String> point : trip) {
				// LatLngString is "lat,lng" as HistoryTimeDate.toTrips builds it: "12.5,77.1"
				// gives LatLng(12.5, 77.1).
				String[] latlng = point.get("LatLngString").split(",");
				points.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
			}
		}
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// An empty list draws nothing, which also keeps points.get(0) from throwing.
		if (points.isEmpty())
			return;
		map.addPolyline(new PolylineOptions().addAll(points));
		// A trip with a single point puts the Start and End markers at the same position.
		map.addMarker(new MarkerOptions().position(points.get(0)).title("Start"));
		map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("End"));
	}
}
