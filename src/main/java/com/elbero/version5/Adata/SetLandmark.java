/*
 * Lets the user fill in a landmark form, pick an icon by name and place one marker by tapping the
 * map, then posts the landmark as JSON to the server. Saving checks the name and the marker first,
 * builds the JSON on the main thread and hands its text to SaveLandmarkAsync, which posts it in
 * the background. A null reply or the reply "0" shows an error and keeps the screen open. Any
 * other reply returns to LandmarkList and finishes this activity.
 */
package com.elbero.version5.Adata;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a landmark: name, description, keywords, radius and icon, placed by a tap on the map;
 * saving sends it to the server and goes back to the list.
 */
public class SetLandmark extends AppCompatActivity implements OnMapReadyCallback {
	/**
	 * The one placed marker; it is null until the first map tap, and save refuses to run while it
	 * is.
	 */
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_landmark);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		Spinner icons = (Spinner) findViewById(R.id.icontype);
		// Spinner positions are used in save to index LandmarkList.Subnames, so str and Subnames
		// must line up entry for entry.
		icons.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, LandmarkList.str));
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// Removing the old marker keeps a single placed point, so a new tap moves the
				// landmark instead of adding a second one.
				if (marker != null)
					marker.remove();
				marker = map.addMarker(new MarkerOptions().position(point).title("Landmark"));
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void save() {
		if (text(R.id.landmark_name).isEmpty() || marker == null) {
			Toast.makeText(this, "Give the landmark a name and tap its place on the map.", Toast.LENGTH_LONG).show();
			return;
		}
		JSONObject poi = new JSONObject();
		try {
			poi.put("shortName", text(R.id.landmark_name));
			poi.put("description", text(R.id.description));
			poi.put("keywords", text(R.id.keywords));
			// An empty radius is sent as "0"; otherwise the trimmed text is sent as typed.
			poi.put("radius", text(R.id.radius).isEmpty() ? "0" : text(R.id.radius));
			poi.put("icontype", LandmarkList.Subnames[((Spinner) findViewById(R.id.icontype)).getSelectedItemPosition()]);
			poi.put("latitude", String.valueOf(marker.getPosition().latitude));
			poi.put("longitude", String.valueOf(marker.getPosition().longitude));
			poi.put("color", "#ff0000");
			poi.put("metric", "KILOMETER");
		} catch (JSONException e) {
			FNSV5Log.e("Error", e.getMessage());
		}
		new SaveLandmarkAsync().execute(poi.toString());
	}

	private class SaveLandmarkAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("data", params[0]));
			try {
				// The landmark JSON travels as one form field named data; an IOException or
				// IllegalStateException becomes a null result.
				return DensityPixels.CustomHttpClient.executeHttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=savePOI", nameValuePairs);
			} catch (IOException | IllegalStateException e) {
				FNSV5Log.e("Error", e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result comes from a failed post in doInBackground; the server reports failure
			// with "0".
			if (result == null || result.equals("0")) {
				Toast.makeText(SetLandmark.this, "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(SetLandmark.this, "Landmark is successfully saved", Toast.LENGTH_LONG).show();
			startActivity(new Intent(SetLandmark.this, LandmarkList.class));
			finish();
		}
	}
}
