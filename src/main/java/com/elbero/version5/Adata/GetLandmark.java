/*
 * Shows the first landmark map in the "poiData" list: its text fields in the header, and a marker
 * with a radius circle on the map. The map drawing reads the same poi map that onCreate stored.
 */
package com.elbero.version5.Adata;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One landmark ("poiData", as LandmarkAdapter builds it): its fields and its place on the map.
 */
public class GetLandmark extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * Set in onCreate before getMapAsync is called, so it is in place when onMapReady runs.
	 */
	private HashMap<String, String> poi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landmark_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// Only the first element of the list is shown; any others are ignored.
		poi = ((ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("poiData")).get(0);
		((TextView) findViewById(R.id.headerText)).setText(poi.get("shortName") + "\n" + poi.get("description")
				+ "\nKeywords: " + poi.get("keywords") + "\nRadius: " + poi.get("radius") + " km\nType: " + poi.get("spinnerName"));
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// latitude, longitude and radius are stored as strings and parsed here, so a missing or
		// non-numeric value throws instead of being drawn.
		LatLng place = new LatLng(Double.parseDouble(poi.get("latitude")), Double.parseDouble(poi.get("longitude")));
		map.addMarker(new MarkerOptions().position(place).title(poi.get("shortName")));
		// The radius is stored in km, while CircleOptions takes metres, hence the factor of 1000:
		// "1.5" gives a circle of 1500 m.
		map.addCircle(new CircleOptions().center(place).radius(Double.parseDouble(poi.get("radius")) * 1000)
				.fillColor(Color.parseColor("#B2A9F6")));
	}
}
