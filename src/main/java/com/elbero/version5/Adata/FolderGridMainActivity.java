/*
 * Reads a JSON array of folder objects from the "foldersData" extra, lists each object's "name" in
 * a grid and starts GridGallery when a cell is tapped. No request is made, because all the data
 * arrives with the intent.
 */
package com.elbero.version5.Adata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The tracked tracker's gallery folders ("foldersData"); a folder opens the gallery.
 */
public class FolderGridMainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// The progress bar is hidden at once because the folder list comes from the intent and
		// nothing is loaded afterwards.
		findViewById(R.id.progressBar).setVisibility(View.GONE);

		ArrayList<String> folders = new ArrayList<String>();
		try {
			// A malformed array or entry stops the loop in the catch block; names added before the
			// failing entry stay, so the grid can show a partial list.
			JSONArray ja = new JSONArray(getIntent().getStringExtra("foldersData"));
			for (int i = 0; i < ja.length(); i++)
				folders.add(ja.getJSONObject(i).getString("name"));
		} catch (JSONException e) {
			FNSV5Log.e("Error", e.getMessage());
		}
		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every cell starts GridGallery the same way, because neither the position nor the
				// folder name is put in the intent.
				startActivity(new Intent(FolderGridMainActivity.this, GridGallery.class));
			}
		});
	}
}
