/*
 * Covers the live map and the dashboard tiles built from it. Opening a tracker row draws its trip
 * as the first polyline and records the followed tracker in GlobalClass. A long click on the map
 * sets an ETA destination, and each dashboard tile, opened by position, lists value-label rows.
 * The last three tests start one screen directly with hand-made input.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTest {

	@Test
	public void aRowOpensTheTrackerOnTheMapWithItsCurrentTrip() throws Exception {
		LiveMaps map = openTracker(signedIn(), 0);
		// The first tracker's trip has three points, and the polyline holds exactly the same list.
		assertEquals(3, map.trip.size());
		assertEquals(new LatLng(51.5101, -0.0885), map.trip.get(0));
		assertEquals(map.trip, map.map.polylines.get(0).getPoints());
		GlobalClass global = (GlobalClass) app;
		assertTrue(global.getmap());
		assertEquals("000101", global.getTrackingId());
		assertEquals(new LatLng(51.5079, -0.0877), global.getvehiclePosition());
		assertEquals("Truck 101", map.map.markers.get(0).getTitle());
	}

	@Test
	public void liveUpdatesMoveTheFollowedTracker() throws Exception {
		store("networkRefreshTime", "1");
		// A location packet carrying this device's APP_UUID must move the followed tracker's
		// marker and the stored vehicle position.
		final LiveMaps map = openTracker(signedIn(), 2);
		server.locationPacket("#FNSLOC," + V5GlobalVariables.APP_UUID + ",0,51.52,-0.15,5,10.0,0.0,gps,10.0,1765440000000");
		waitFor("the phone's new position", new Callable<Boolean>() {
			public Boolean call() {
				return new LatLng(51.52, -0.15).equals(map.map.markers.get(0).getPosition());
			}
		});
		assertEquals(new LatLng(51.52, -0.15), ((GlobalClass) app).getvehiclePosition());
	}

	@Test
	public void theDashboardOpensWithTheTripsDetailsAndEachTileShowsThem() throws Exception {
		LiveMaps map = openTracker(signedIn(), 0);
		// The long click picks the ETA destination, at the same latitude as the current position.
		map.map.longClick(new LatLng(51.5079, -0.0520));
		shadowOf(map).clickMenuItem(R.id.dashboard);
		StaggeredGridMainActivity dashboard = next(map, StaggeredGridMainActivity.class);

		{
			LiveInfoActivity details = tile(dashboard, 1, LiveInfoActivity.class);
			List<String> rows = rows(details);
			// The details tile holds 13 rows, and row 9 is the speed.
			assertEquals(13, rows.size());
			assertEquals("Truck 101|Name", rows.get(0));
			assertEquals("42 km/h|Speed", rows.get(9));
		}
		SensorsInfoActivity sensorsScreen = tile(dashboard, 2, SensorsInfoActivity.class);
		List<String> sensors = rows(sensorsScreen);
		assertTrue(sensors.contains("On|Ignition"));
		assertTrue(sensors.contains("Closed|Door"));
		// The fuel reading appears as a bar progress of 64.
		assertEquals(64, sensorsScreen.pbar1.getProgress());

		assertEquals("[Overspeed 92 km/h|2026-12-11 08:10:00, Harsh braking|2026-12-11 08:31:00]",
				rows(tile(dashboard, 3, AlertsInfoActivity.class)).toString());

		// Current and destination share latitude 51.5079 and differ by 0.0357 degrees of
		// longitude, about 2.47 km at that latitude. Positions print with five decimals.
		List<String> eta = rows(tile(dashboard, 4, ETAInfoActivity.class));
		assertEquals("51.50790, -0.08770|Current", eta.get(0));
		assertEquals("51.50790, -0.05200|Destination", eta.get(1));
		assertEquals("0 h 04 min|ETA Time", eta.get(2));
		assertEquals("2.47 km|ETA Distance", eta.get(3));

		List<String> log = rows(tile(dashboard, 0, LogInfoActivity.class));
		assertTrue(log.contains("500|Altitude"));
		assertTrue(log.contains("12 V|Analog Input 1"));
		assertEquals(5, log.size());
	}

	@Test
	public void theEtaTileAsksForADestinationWhenNoneWasSet() throws Exception {
		// Started without the map, no destination has been set, so tile 4 shows a toast instead of
		// opening.
		StaggeredGridMainActivity dashboard = Robolectric.buildActivity(StaggeredGridMainActivity.class,
				new Intent(app, StaggeredGridMainActivity.class)).setup().get();
		((RecyclerView) dashboard.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(4).itemView.performClick();
		assertEquals("Please set a marker on map for ETA Destination Point", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void aFuelReadingThatIsNotANumberHidesTheFuelBar() {
		HashMap<String, ArrayList<HashMap<String, String>>> section = new HashMap<String, ArrayList<HashMap<String, String>>>();
		section.put("Fuel Sensors", new ArrayList<HashMap<String, String>>());
		section.get("Fuel Sensors").add(new HashMap<String, String>());
		// An empty Fuel value is not a number, so the progress bar is hidden.
		section.get("Fuel Sensors").get(0).put("Fuel", "");
		ArrayList<Object> sensors = new ArrayList<Object>();
		sensors.add(section);
		SensorsInfoActivity screen = Robolectric.buildActivity(SensorsInfoActivity.class,
				new Intent(app, SensorsInfoActivity.class).putExtra("SensorsInfo", sensors)).setup().get();
		assertEquals(View.GONE, screen.pbar1.getVisibility());
	}

	@Test
	public void logFieldsAreDecodedFromHex() throws Exception {
		HashMap<String, String> log = new HashMap<String, String>();
		log.put("hdop", "0F");
		// ai2 0x2FA8 = 12200 and epv 0x3039 = 12345 both show as 12 volts, while hdop 0x0F = 15
		// shows as 1.
		log.put("ai2", "2FA8");
		log.put("di2", "2");
		log.put("move", "1");
		log.put("gpspow", "1");
		log.put("epv", "3039");
		// Seven fields are set but six rows are expected; the assertions name those six, so
		// odometer adds no row.
		log.put("odometer", "FF");
		((GlobalClass) app).setLogMap(log);
		List<String> rows = rows(Robolectric.buildActivity(LogInfoActivity.class).setup().get());
		assertEquals(6, rows.size());
		assertTrue(rows.contains("1|GPS HDOP"));
		assertTrue(rows.contains("12 V|Analog Input 2"));
		assertTrue(rows.contains("Off|Digital Input Status 2"));
		assertTrue(rows.contains("Moving|Moving Status"));
		assertTrue(rows.contains("Short Circuit|GPS Power"));
		assertTrue(rows.contains("12V|External Power Voltage"));
	}
}
