/*
 * Pairs the strings from the "LiveInfoString" extra with the fixed LiveInfoKeys by position and
 * shows each pair as a row in a RecyclerView. The click listener is attached in onResume to the
 * adapter that onCreate installed, and it only logs the position.
 */
package com.elbero.version5.Adata;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tracker details: the values of the "LiveInfoString" extra against their names.
 */
public class LiveInfoActivity extends AppCompatActivity {
	/**
	 * Holds 13 labels; the value at index i of the extra is shown under label i.
	 */
	public String[] LiveInfoKeys = {"Name", "FSCode", "Tracker ID", "Latitude", "Longitude", "Street Address", "City", "Country", "Date Time", "Speed", "Date", "Time", "Duration"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginfo);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		((TextView) findViewById(R.id.headerText)).setText("Tracker Details");

		String[] liveInfo = getIntent().getStringArrayExtra("LiveInfoString");
		ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
		// The loop stops at the shorter array: 15 values show only the first 13, and 10 values
		// leave the last three labels unused.
		for (int i = 0; i < liveInfo.length && i < LiveInfoKeys.length; i++)
			results.add(new LogInfoObject(liveInfo[i], LiveInfoKeys[i]));

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new LogInfoRecyclerViewAdapter(results));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
	}

	@Override
	protected void onResume() {
		super.onResume();
		((LogInfoRecyclerViewAdapter) ((RecyclerView) findViewById(R.id.rv)).getAdapter()).setOnItemClickListener(new LogInfoRecyclerViewAdapter
				.MyClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				Log.i("LiveInfoActivity", " Clicked on Item " + position);
			}
		});
	}
}
