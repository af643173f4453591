/*
 * Base class for the app's Robolectric tests. Before each test it resets the global exit flags and
 * the Login messenger, starts FnsServer on ports 8089 and 8090 with the JSON fixture, and grants
 * location permission. After each test it raises the flags and stops background work and the
 * server. The helpers move through the screens as a user would, from startApp through signIn and
 * signedIn to openTracker. Each helper returns once waitFor sees the expected view state, and next
 * turns an intent that a screen started into the built activity.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;



import java.util.concurrent.Callable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.FnsServer;

/**
 * Runs the app as its host would: the server stand-in on the ports txtSettings.txt names, the two
 * bound services registered, MainActivity started from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected FnsServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// These flags are static and survive from one test to the next, so without this reset a
		// test would start with the flags left true by the previous teardown.
		V5GlobalVariables.EXIT_APP = false;
		V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = false;
		Login.mServiceMessenger = null; // a new process has no binding yet
		server = new FnsServer("stubs/server/fns-data.json", 8089, 8090).start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() throws Exception {
		// Raising the flags lets the app's loops end; the main timer and any worker threads still
		// running are then cancelled or interrupted before the server goes away.
		V5GlobalVariables.EXIT_APP = true;
		V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = true;
		if (MainActivity.doAsynchronousTaskMain != null)
			MainActivity.doAsynchronousTaskMain.cancel();
		MainActivity.doAsynchronousTaskMain = null;
		// Only threads with the default Thread- name or the AsyncTask prefix are interrupted,
		// which leaves the runner's own threads alone.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Thread-") || thread.getName().startsWith("AsyncTask"))
				thread.interrupt();
		// Gives interrupted threads time to unwind before the server closes under them.
		Thread.sleep(300);
		server.stop();
	}

	/** What the host does: the services MainActivity binds answer with their own binders. */
	protected MainActivity startApp() {
		// Robolectric matches bound intents by equality, so this intent must carry the same data
		// URI as the intent the app binds with.
		Intent database = new Intent(app, DatabaseActivity.class).setData(V5GlobalVariables.DATABASE_URI);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(database, database.getComponent(),
				Robolectric.setupService(DatabaseActivity.class).onBind(database));
		Intent locator = new Intent(app, FNSLocator.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(locator, locator.getComponent(),
				Robolectric.setupService(FNSLocator.class).onBind(locator));
		// setup runs create, start and resume, so MainActivity binds both services to the binders
		// registered above.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected MainActivity signIn(String user, String password, boolean remember) throws Exception {
		final MainActivity main = startApp();
		waitFor("login page", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.loginPage).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) main.findViewById(R.id.ti_username)).setText(user);
		((EditText) main.findViewById(R.id.ti_password)).setText(password);
		((android.widget.CheckBox) main.findViewById(R.id.remember)).setChecked(remember);
		// Returns right after the click; callers wait for whichever screen the sign-in leads to.
		main.findViewById(R.id.b_signin).performClick();
		return main;
	}

	protected MainActivity signedIn() throws Exception {
		final MainActivity main = signIn("demo", "demo123", false);
		waitFor("trackers list", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.trackersGrid).getVisibility() == View.VISIBLE;
			}
		});
		return main;
	}

	protected LiveMaps openTracker(MainActivity main, int row) throws Exception {
		// Tracker rows are taken two children at a time, so row n is child 2n. The wait ends when
		// the opened map has at least one polyline.
		TrackersDisplay.trackersTable.getChildAt(row * 2).performClick();
		final LiveMaps map = next(main, LiveMaps.class);
		waitFor("the current trip", new Callable<Boolean>() {
			public Boolean call() {
				return map.map != null && !map.map.polylines.isEmpty();
			}
		});
		return map;
	}

	/** The rows an information screen shows, as "value|label". */
	protected static List<String> rows(Activity screen) {
		RecyclerView rv = (RecyclerView) screen.findViewById(R.id.rv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
			// Creates and binds a fresh holder for each position, so rows the RecyclerView has not
			// laid out are read too.
			RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
			rv.getAdapter().bindViewHolder(holder, i);
			rows.add(((TextView) holder.itemView.findViewById(R.id.textView)).getText() + "|"
					+ ((TextView) holder.itemView.findViewById(R.id.textView2)).getText());
		}
		return rows;
	}

	protected static <T extends Activity> T tile(StaggeredGridMainActivity dashboard, int position, Class<T> screen) {
		RecyclerView tiles = (RecyclerView) dashboard.findViewById(R.id.recycler_view);
		tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
		return next(dashboard, screen);
	}

	protected static GoogleMap mapOf(FragmentActivity screen) throws Exception {
		// A one-element array lets the anonymous callback set the map that this method returns.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		waitFor("map", new Callable<Boolean>() {
			public Boolean call() {
				return map[0] != null;
			}
		});
		return map[0];
	}

	protected static Dialog shownDialog() throws Exception {
		waitFor("dialog", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The activity that the given one started, created as the host would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected String stored(String param) {
		Cursor c = app.getContentResolver().query(V5GlobalVariables.CONTENT_URI, new String[]{"value"}, "param=?", new String[]{param}, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/** A value stored earlier, as the settings screen stores it. */
	protected void store(String param, String value) {
		ContentValues values = new ContentValues();
		values.put("value", value);
		app.getContentResolver().update(V5GlobalVariables.CONTENT_URI, values, "param=?", new String[]{param});
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls for up to 20 seconds. Each pass runs 50 ms of main-looper time, checks the
		// condition, then sleeps 50 ms of real time so background threads can progress. For
		// example, a condition that turns true after 120 ms of looper time is seen on the third
		// pass.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
