/*
 * Covers the geofence screens against the server's geofence data: listing, creating a circle and a
 * polygon, opening a listed fence on the map, and deleting one with a long press. listed waits
 * until the card adapter holds a given count, and cards reads each card as its name and radius
 * text. create opens GetGeofence from the add button and picks the type in its first dialog; name
 * fills in and confirms the add dialog. Map taps go through the static GetGeofence.map, which the
 * test clears and then waits on to see the map of a newly opened screen.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GeofenceTest extends AppTest {

	private static GeofenceList listed(GeofenceList list, final int count) throws Exception {
		final RecyclerView cards = (RecyclerView) list.findViewById(R.id.cardList);
		waitFor(count + " geofences", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter stays null while nothing is listed, so it is checked before its
				// count.
				return cards.getAdapter() != null && cards.getAdapter().getItemCount() == count;
			}
		});
		return list;
	}

	private static List<String> cards(GeofenceList list) {
		RecyclerView cards = (RecyclerView) list.findViewById(R.id.cardList);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
			View card = cards.findViewHolderForAdapterPosition(i).itemView;
			shown.add(((TextView) card.findViewById(R.id.fencename)).getText() + " " + ((TextView) card.findViewById(R.id.radius)).getText());
		}
		return shown;
	}

	private GetGeofence create(GeofenceList list, String type) throws Exception {
		list.findViewById(R.id.imageButton).performClick();
		GetGeofence screen = next(list, GetGeofence.class);
		AlertDialog typeDialog = (AlertDialog) shownDialog();
		((RadioButton) typeDialog.findViewById(type.equals("Polygon") ? R.id.polygon : R.id.circle)).setChecked(true);
		typeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(type, GetGeofence.geofenceType);
		return screen;
	}

	private void name(String name, String radius) throws Exception {
		AlertDialog add = (AlertDialog) shownDialog();
		((EditText) add.findViewById(R.id.fragment_add_geofence_name)).setText(name);
		((EditText) add.findViewById(R.id.fragment_add_geofence_radius)).setText(radius);
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aCircleAndAPolygonAreCreatedAndListed() throws Exception {
		signedIn();
		GeofenceList list = listed(Robolectric.buildActivity(GeofenceList.class).setup().get(), 1);
		assertEquals("[Depot 0.5 km.]", cards(list).toString());

		GetGeofence circle = create(list, "Circle");
		GetGeofence.map.click(new LatLng(51.51, -0.1));
		AlertDialog add = (AlertDialog) shownDialog();
		((EditText) add.findViewById(R.id.fragment_add_geofence_latitude)).setText("51.52");
		name("Yard", "500");
		// A radius of 500 is refused with a toast and no new screen, while 0.8 is accepted and
		// listed as 0.8 km.
		assertEquals("Please enter valid values", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(circle).peekNextStartedActivity());
		name("Yard", "0.8");
		assertFalse(add.isShowing());
		list = listed(next(circle, GeofenceList.class), 2);
		assertEquals("[Depot 0.5 km., Yard 0.8 km.]", cards(list).toString());
		JSONArray fences = server.data.getJSONArray("geofences");
		assertEquals(51.52, fences.getJSONObject(1).getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 0);

		GetGeofence polygon = create(list, "Polygon");
		GetGeofence.map.click(new LatLng(51.50, -0.10));
		GetGeofence.map.click(new LatLng(51.50, -0.11));
		GetGeofence.map.click(new LatLng(51.51, -0.11));
		// Three taps add three corners; the long press on the last point ends the outline without
		// adding a fourth, as the count of 3 shows.
		GetGeofence.map.longClick(new LatLng(51.51, -0.11));
		assertEquals(3, AddGeofenceFragment.polyLocations.length());
		// An empty radius is accepted for a polygon and listed as 0 km.
		name("Park", "");
		list = listed(next(polygon, GeofenceList.class), 3);
		assertEquals("Park 0 km.", cards(list).get(2));

		((RecyclerView) list.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
		// Clearing the static map lets the wait below see the new screen's map rather than the one
		// left over from creating.
		GetGeofence.map = null;
		next(list, GetGeofence.class);
		waitFor("the polygon drawn", new Callable<Boolean>() {
			public Boolean call() {
				return GetGeofence.map != null && GetGeofence.map.polylines.size() == 1;
			}
		});
		List<LatLng> outline = GetGeofence.map.polylines.get(0).getPoints();
		// The three corners plus the first one repeated to close the outline give 4 points, and
		// the second is the second tapped corner.
		assertEquals(4, outline.size());
		assertEquals(new LatLng(51.50, -0.11), outline.get(1));
		assertEquals(outline.get(0), outline.get(3));
	}

	@Test
	public void scrollingDownBeforeAnyGeofenceIsListedDoesNothing() throws Exception {
		startApp();
		GeofenceList list = Robolectric.buildActivity(GeofenceList.class).setup().get();
		waitFor("no geofences", new Callable<Boolean>() {
			public Boolean call() {
				return "Geofences are not present.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With no cards listed, pressing down must not fail and must leave the up button visible.
		list.findViewById(R.id.down).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.up).getVisibility());
	}

	@Test
	public void aListedGeofenceOpensOnTheMapAndALongPressDeletesIt() throws Exception {
		signedIn();
		GeofenceList list = listed(Robolectric.buildActivity(GeofenceList.class).setup().get(), 1);
		View card = ((RecyclerView) list.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(0).itemView;

		card.findViewById(R.id.card_view).performClick();
		next(list, GetGeofence.class);
		waitFor("the geofence drawn", new Callable<Boolean>() {
			public Boolean call() {
				return GetGeofence.map != null && GetGeofence.map.circles.size() == 1;
			}
		});
		assertEquals(new LatLng(51.5, -0.12), GetGeofence.map.circles.get(0).getCenter());
		// The fixture's 0.5 km radius is drawn as 500 metres.
		assertEquals(500.0, GetGeofence.map.circles.get(0).getRadius(), 0.001);
		assertEquals("Depot", GetGeofence.map.markers.get(0).getTitle());

		card.performLongClick();
		// The long press opens a menu dialog; its txt_uninstall entry opens a support-library
		// confirmation, whose positive button deletes the fence.
		shownDialog().findViewById(R.id.txt_uninstall).performClick();
		android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) shownDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		listed(list, 0);
		// A fresh list screen confirms the deletion reached the server: it reports no geofences
		// and sets no adapter.
		final GeofenceList again = Robolectric.buildActivity(GeofenceList.class).setup().get();
		waitFor("no geofences left on the server", new Callable<Boolean>() {
			public Boolean call() {
				return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
						&& org.robolectric.shadows.ShadowToast.getTextOfLatestToast().equals("Geofences are not present.");
			}
		});
		assertTrue(again.recList.getAdapter() == null);
	}
}
