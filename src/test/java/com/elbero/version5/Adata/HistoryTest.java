/*
 * Drives the trip-history flow end to end. historyScreen signs in, opens tracker 0 on the map,
 * goes to the dashboard and takes tile 5. pick then sets a range on the date and time pickers
 * before get_history is clicked. The trips found land in GetHistoryList, and a tapped row opens
 * GetHistory with that trip drawn as a polyline. The last test skips the screens and puts trip
 * data built by trip straight into GlobalClass.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HistoryTest extends AppTest {

	/**
	 * Months are passed as on a calendar (1-12) and lowered by one because DatePicker counts
	 * months from zero, so 12 becomes 11 for December.
	 */
	private static void pick(HistoryTimeDate screen, int dateId, int timeId, int y, int m, int d, int h, int min) {
		((DatePicker) screen.findViewById(dateId)).updateDate(y, m - 1, d);
		((TimePicker) screen.findViewById(timeId)).setCurrentHour(h);
		((TimePicker) screen.findViewById(timeId)).setCurrentMinute(min);
	}

	/**
	 * Only historyScreen sets this, so a test must call it first; the first test comes back to
	 * this dashboard afterwards to open tile 1.
	 */
	private StaggeredGridMainActivity dashboard;

	private HistoryTimeDate historyScreen() throws Exception {
		LiveMaps map = openTracker(signedIn(), 0);
		shadowOf(map).clickMenuItem(R.id.dashboard);
		dashboard = next(map, StaggeredGridMainActivity.class);
		return tile(dashboard, 5, HistoryTimeDate.class);
	}

	@Test
	public void aRangeListsItsTripsWithTheirDistanceAndATripOpensOnTheMap() throws Exception {
		final HistoryTimeDate history = historyScreen();
		// The range from midnight on the 10th to 08:20 on the 11th covers both trips. Each row is
		// checked as its distance and its first-to-last times joined by '|'.
		pick(history, R.id.start_date, R.id.start_time, 2026, 12, 10, 0, 0);
		pick(history, R.id.end_date, R.id.end_time, 2026, 12, 11, 8, 20);
		history.findViewById(R.id.get_history).performClick();
		// The list screen starts only after the query answers, so the test waits for the started
		// intent before next() reads it.
		waitFor("the trips", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(history).peekNextStartedActivity() != null;
			}
		});
		final GetHistoryList trips = next(history, GetHistoryList.class);
		// Rows can only be read once the RecyclerView has its adapter.
		waitFor("the trips list", new Callable<Boolean>() {
			public Boolean call() {
				return ((RecyclerView) trips.findViewById(R.id.rv)).getAdapter() != null;
			}
		});
		assertEquals(Arrays.asList(
				"Trip Distance : 0.65 kms|2026-12-10 09:00:00  -  2026-12-10 09:10:00",
				"Trip Distance : 0.13 kms|2026-12-11 08:00:00  -  2026-12-11 08:20:00"), rows(trips));

		RecyclerView rv = (RecyclerView) trips.findViewById(R.id.rv);
		// Position 1 is the second trip, and its two points must come back as the polyline, in
		// order.
		rv.findViewHolderForAdapterPosition(1).itemView.performClick();
		GetHistory trip = next(trips, GetHistory.class);
		assertEquals(Arrays.asList(new LatLng(51.5101, -0.0885), new LatLng(51.509, -0.088)), mapOf(trip).polylines.get(0).getPoints());

		// Clicking the first row of the details tile must start nothing.
		LiveInfoActivity details = tile(dashboard, 1, LiveInfoActivity.class);
		((RecyclerView) details.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performClick();
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void aRangeWithoutTripsOpensNothing() throws Exception {
		HistoryTimeDate history = historyScreen();
		// This range starts at 09:00 on the 11th, after the last trip ended at 08:20, so the query
		// finds nothing: a toast, and no list.
		pick(history, R.id.start_date, R.id.start_time, 2026, 12, 11, 9, 0);
		pick(history, R.id.end_date, R.id.end_time, 2026, 12, 12, 8, 0);
		history.findViewById(R.id.get_history).performClick();
		waitFor("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return "Sorry, No History is available".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(shadowOf(history).getNextStartedActivity());
	}

	/**
	 * Builds one trip keyed "Trip <number>". Each point holds the latitude and longitude split
	 * from a "lat,lng" string, the string itself, and a DateString of "t" plus the point's index.
	 */
	private static HashMap<String, ArrayList> trip(int number, String... latlngs) {
		ArrayList<HashMap<String, String>> points = new ArrayList<HashMap<String, String>>();
		for (String latlng : latlngs) {
			HashMap<String, String> point = new HashMap<String, String>();
			point.put("Latitude", latlng.split(",")[0]);
			point.put("Longitude", latlng.split(",")[1]);
			point.put("LatLngString", latlng);
			point.put("DateString", "t" + points.size());
			points.add(point);
		}
		HashMap<String, ArrayList> trip = new HashMap<String, ArrayList>();
		trip.put("Trip " + number, points);
		return trip;
	}

	@Test
	public void repeatedPointsAddNoDistanceAndFullShowsEveryPoint() throws Exception {
		ArrayList<HashMap<String, ArrayList>> data = new ArrayList<HashMap<String, ArrayList>>();
		// Three identical points give 0.00 km, and the row's times run from the first point's
		// DateString to the last: t0 to t2.
		data.add(trip(0, "10.0,20.0", "10.0,20.0", "10.0,20.0"));
		// The two points are one degree of longitude apart on the equator, shown below as 110.54
		// km.
		data.add(trip(1, "0.0,0.0", "0.0,1.0"));
		((GlobalClass) app).setMyData(data);
		final GetHistoryList trips = Robolectric.buildActivity(GetHistoryList.class).setup().get();
		waitFor("the trips list", new Callable<Boolean>() {
			public Boolean call() {
				return ((RecyclerView) trips.findViewById(R.id.rv)).getAdapter() != null;
			}
		});
		List<String> rows = rows(trips);
		assertEquals("Trip Distance : 0.00 kms|t0  -  t2", rows.get(0));
		assertEquals("Trip Distance : 110.54 kms|t0  -  t1", rows.get(1));

		// With CompleteTrips checked, Show opens the map with triptype "full", and every trip's
		// points go into one line: 3 + 2 = 5.
		trips.CompleteTrips.setChecked(true);
		trips.Show.performClick();
		Intent full = shadowOf(trips).peekNextStartedActivity();
		assertEquals("full", full.getStringExtra("triptype"));
		assertEquals(5, mapOf(next(trips, GetHistory.class)).polylines.get(0).getPoints().size());
	}
}
