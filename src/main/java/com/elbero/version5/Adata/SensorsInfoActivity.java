/*
 * Shows sensor readings passed in through the launching Intent's "SensorsInfo" extra, which is a
 * list of maps from a sensor group name to a list of string maps. getDataSet turns each pair under
 * "Digital Inputs" into a row for the RecyclerView adapter, while "Fuel Sensors" values drive the
 * progress bar pbar1. Both getDataSet and the loop in onCreate walk the same structure and reuse
 * the key and value fields. The options menu offers settings, store rating, ID change, sign-out
 * and exit, and onPrepareOptionsMenu shows or clears it according to the loggedin flag, which
 * sign-out sets to false.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SensorsInfoActivity extends AppCompatActivity {
	private static String LOG_TAG = "RecyclerViewActivity";
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;

	private Toolbar mToolbar;
	/**
	 * Filled once in onCreate from the Intent extra; SolventRecyclerViewAdapter puts that extra
	 * only when the list it holds is non-null.
	 */
	public ArrayList<HashMap<String, ArrayList>> SensorsInfo;
	public TextView headerText;
	
	public Context context;

	public static Messenger mainMessenger = null;
	public static IBinder locatorService = null;
	/**
	 * Copied from MainActivity.dbService in onCreate; sign-out checks whether this binder is alive
	 * before it starts the Login thread.
	 */
	public static IBinder dbService = null;
	public SensorsInfoActivity sensorsInfoActivity;
	public MainActivity parentActivity;
	public Login loginScheduler;
	public Dialog muid;
	/**
	 * Read by onPrepareOptionsMenu: true keeps the menu inflated, and false, set on sign-out,
	 * empties it.
	 */
	public Boolean loggedin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sensorsinfo);
		sensorsInfoActivity = this;
		// Taken from MainActivity's static instance; it is handed to Login when the user signs
		// out.
		parentActivity = MainActivity.iActivity;
		sensorsInfoActivity.loggedin = true;
		dbService = MainActivity.dbService;

		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// Must be looked up before the adapter is built below, because getDataSet sets this bar's
		// progress while it collects rows.
		pbar1 = (ProgressBar) findViewById(R.id.progressBar2);
		// Unchecked cast: the extra is expected to be the list of group maps that the grid adapter
		// serialised into the Intent.
		SensorsInfo = (ArrayList<HashMap<String, ArrayList>>) getIntent()
				.getSerializableExtra("SensorsInfo");
		mRecyclerView = (RecyclerView) findViewById(R.id.rv);
		// The list's own size does not depend on its contents, so RecyclerView can skip
		// re-measuring it when items change.
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);

		mRecyclerView.setLayoutManager(mLayoutManager);
		// Fuel Sensors values go through Integer.parseInt; a reading that is not a whole number
		// hides the bar.
		mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
		mRecyclerView.setAdapter(mAdapter);

		RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(
				this, android.widget.LinearLayout.VERTICAL);
		mRecyclerView.addItemDecoration(itemDecoration);

		// Second pass over the same data after getDataSet has already run. Only the fuel branch
		// has an effect, so the bar ends in the state left by this pass.
		Iterator<HashMap<String, ArrayList>> iterator = SensorsInfo.iterator();
		while (iterator.hasNext()) {
			HashMap<String, ArrayList> entries = iterator.next();
			for (Map.Entry<String, ArrayList> entry : entries.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();
				if (key.equals("Digital Inputs")) {
					// The value field's declared element type is applied to a raw list, so each
					// element must really be a HashMap<String, String>, or the loop throws
					// ClassCastException.
					for (HashMap<String, String> coordinate : value) {
						for (Map.Entry<String, String> entries1 : coordinate
								.entrySet()) {
							String key1 = entries1.getKey();
							String value1 = entries1.getValue();
						}
					}
				} else {
					if (key.equals("Fuel Sensors")) {
						for (HashMap<String, String> coordinate : value) {
							for (Map.Entry<String, String> entries1 : coordinate
									.entrySet()) {
								String key1 = entries1.getKey();
								String value1 = entries1.getValue();
								// A missing reading hides the bar instead of showing a stale or
								// zero progress.
								if (value1 == null) {
									pbar1.setVisibility(View.GONE);

								} else {
									// Each entry overwrites the progress. HashMap iteration order
									// is unspecified, so with several fuel entries the one shown
									// is not predictable. A reading that is not a whole number
									// hides the bar.
									try {
										pbar1.setProgress(Integer.parseInt(value1));
									} catch (NumberFormatException e) {
										pbar1.setVisibility(View.GONE);
									}
								}
							}
						}
					} else {
						if (key.equals("Temperature Sensors")) {
							for (HashMap<String, String> coordinate : value) {
								for (Map.Entry<String, String> entries1 : coordinate
										.entrySet()) {
									String key1 = entries1.getKey();
									String value1 = entries1.getValue();
								}
							}
						}
					}
				}
			}
		}

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings: {
			// Settings opens on top of this screen; saving or cancelling there finishes it and
			// returns here.
			Intent intent = new Intent(this, Settings.class);
			startActivity(intent);
			return true;
		}

		case R.id.Rating: {
			// Tries the store app's market scheme first; the catch below falls back to the web
			// page when no app handles that URI.
			Uri uri = Uri.parse("market://details?id="
					+ getApplicationContext().getPackageName());
			System.out.println("URI " + uri);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			goToMarket
					.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ getApplicationContext().getPackageName())));
			}
			return true;
		}

		case R.id.uuid: {
			// A new dialog is built on every selection, prefilled below with the current APP_UUID.
			muid = new Dialog(this);
			muid.setTitle(R.string.changeID);
			muid.setContentView(R.layout.changeid);
			Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
			Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

			uuid_save.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// The dialog is stored on MainActivity's instance before saveUUID runs there;
					// this screen does not dismiss it on save.
					MainActivity.iActivity.muid = muid;
					MainActivity.iActivity.saveUUID();
				}
			});

			uuid_cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					muid.cancel();
				}
			});

			EditText et = (EditText) muid.findViewById(R.id.uuidfield);
			et.setText(V5GlobalVariables.APP_UUID);
			muid.show();
			return true;
		}
		case R.id.sign_out: {
			// Clearing the flag first makes the invalidateOptionsMenu call below empty the menu
			// through onPrepareOptionsMenu.
			sensorsInfoActivity.loggedin = false;
			
			if (dbService.isBinderAlive()) {
				// The Login task runs on its own thread, so sign-out does not block the UI thread.
				loginScheduler = new Login(parentActivity, 6);
				new Thread(loginScheduler).start();
			}
			sensorsInfoActivity.invalidateOptionsMenu();
			
			
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			// CLEAR_TOP brings back the MainActivity already in the task and removes this screen
			// and any others above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			return true;
		}

		case R.id.exit:
			sensorsInfoActivity.finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu m) {

		// The size check keeps a second call from inflating the same items twice; it also rebuilds
		// the menu when it was cleared earlier and the flag is true again.
		if (m.size() == 0 && sensorsInfoActivity.loggedin) {
			getMenuInflater().inflate(R.menu.main_menu, m);
		}
		if (m.size() > 0 && !sensorsInfoActivity.loggedin) {
			m.clear();
		}
		return true;
	}
	/**
	 * Working fields shared by onCreate and getDataSet, which both overwrite them on every map
	 * entry.
	 */
	String key;
	ArrayList<HashMap<String, String>> value;

	public ProgressBar pbar1;

	@Override
	protected void onResume() {
		super.onResume();

		((LogInfoRecyclerViewAdapter) mAdapter)
				.setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
					@Override
					public void onItemClick(int position, View v) {
						// Item clicks only log the position; they open nothing.
						Log.i(LOG_TAG, " Clicked on Item " + position);
					}
				});
	}

	/**
	 * Builds the list rows from SensorsInfo. Each pair under "Digital Inputs" becomes one
	 * LogInfoObject, with the map's value passed first and its key second. As a side effect, fuel
	 * values are applied to pbar1, so this method needs pbar1 to be assigned first.
	 */
	private ArrayList<LogInfoObject> getDataSet() {
		ArrayList results = new ArrayList<LogInfoObject>();
		Iterator<HashMap<String, ArrayList>> iterator = SensorsInfo.iterator();
		// Always equal to the list's current size, so add(counter, obj) appends. For example,
		// three digital inputs land at indices 0, 1 and 2 in iteration order.
		int counter = 0;
		while (iterator.hasNext()) {
			HashMap<String, ArrayList> entries = iterator.next();
			for (Map.Entry<String, ArrayList> entry : entries.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();
				if (key.equals("Digital Inputs")) {
					for (HashMap<String, String> coordinate : value) {
						for (Map.Entry<String, String> entries1 : coordinate
								.entrySet()) {
							String key1 = entries1.getKey();
							String value1 = entries1.getValue();

							LogInfoObject obj = new LogInfoObject(value1, key1);
							results.add(counter, obj);
							counter++;
						}
					}
				} else {
					if (key.equals("Fuel Sensors")) {
						for (HashMap<String, String> coordinate : value) {
							for (Map.Entry<String, String> entries1 : coordinate
									.entrySet()) {
								String key1 = entries1.getKey();
								String value1 = entries1.getValue();
								// Unlike the loop in onCreate, there is no null check here;
								// Integer.parseInt(null) also throws NumberFormatException, so a
								// null reading hides the bar as well.
								try {
									pbar1.setProgress(Integer.parseInt(value1));
								} catch (NumberFormatException e) {
									pbar1.setVisibility(View.GONE);
								}

							}
						}
					} else {
						if (key.equals("Temperature Sensors")) {
							for (HashMap<String, String> coordinate : value) {
								for (Map.Entry<String, String> entries1 : coordinate
										.entrySet()) {
									String key1 = entries1.getKey();
									String value1 = entries1.getValue();
								}
							}
						}
					}
				}
			}
		}
		// Returns an empty list when no "Digital Inputs" group is present; the fuel and
		// temperature groups add no rows.
		return results;
	}
}
