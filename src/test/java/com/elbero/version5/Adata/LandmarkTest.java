/*
 * Exercises the landmark screens. LandmarkList lists each landmark with its radius, and
 * SetLandmark saves a new one from typed fields, a spinner icon and a map click. A toolbar search
 * filters the list, a card opens GetLandmark, and a long click deletes. The helpers read cards by
 * adapter position, so each read follows a listed() call that waits for the exact count.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LandmarkTest extends AppTest {

	/**
	 * Waits until the adapter exists and holds exactly count items. It returns the same list so
	 * calls can be chained after a save or a filter.
	 */
	private static LandmarkList listed(final LandmarkList list, final int count) throws Exception {
		waitFor(count + " landmarks", new Callable<Boolean>() {
			public Boolean call() {
				return list.recList.getAdapter() != null && list.recList.getAdapter().getItemCount() == count;
			}
		});
		return list;
	}

	private static View card(LandmarkList list, int position) {
		return list.recList.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String name(LandmarkList list, int position) {
		return ((TextView) card(list, position).findViewById(R.id.landmarkname)).getText().toString();
	}

	@Test
	public void aLandmarkIsCreatedFoundOpenedAndDeleted() throws Exception {
		signedIn();
		// Once signed in, one stored landmark is listed, shown with its radius in km.
		LandmarkList list = listed(Robolectric.buildActivity(LandmarkList.class).setup().get(), 1);
		assertEquals("Head office (0.2 km.)", name(list, 0));

		list.findViewById(R.id.imageButton).performClick();
		final SetLandmark set = next(list, SetLandmark.class);
		((EditText) set.findViewById(R.id.landmark_name)).setText("Caf\u00e9 Z\u00fcrich");
		((EditText) set.findViewById(R.id.description)).setText("Night deliveries");
		((EditText) set.findViewById(R.id.keywords)).setText("store");
		((EditText) set.findViewById(R.id.radius)).setText("0.3");
		((Spinner) set.findViewById(R.id.icontype)).setSelection(Arrays.asList(LandmarkList.str).indexOf("Outlet"));
		// The map click sets the landmark's position, which is later checked as the marker on
		// GetLandmark.
		mapOf(set).click(new LatLng(51.52, -0.08));
		set.findViewById(R.id.save).performClick();
		waitFor("saved", new Callable<Boolean>() {
			public Boolean call() {
				return set.isFinishing();
			}
		});
		// After the save, the list comes back with two landmarks and the new one second.
		list = listed(next(set, LandmarkList.class), 2);
		assertEquals("Caf\u00e9 Z\u00fcrich (0.3 km.)", name(list, 1));
		assertEquals(R.drawable.outlet, shadowOf(((ImageView) card(list, 1).findViewById(R.id.landmarkImage)).getDrawable()).getCreatedFromResId());

		SearchView search = (SearchView) MenuItemCompat.getActionView(((Toolbar) list.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search));
		// An upper-case query with Ü still finds "Café Zürich", so matching ignores case beyond
		// ASCII; clearing the query restores both landmarks.
		search.setQuery("Z\u00dcR", false);
		listed(list, 1);
		assertEquals("Caf\u00e9 Z\u00fcrich (0.3 km.)", name(list, 0));
		search.setQuery("", false);
		listed(list, 2);
		// Filtering again puts the new landmark at position 0 for the card click and the delete
		// below.
		search.setQuery("Z\u00dcR", false);
		listed(list, 1);

		card(list, 0).findViewById(R.id.card_view).performClick();
		GetLandmark shown = next(list, GetLandmark.class);
		assertEquals("Caf\u00e9 Z\u00fcrich\nNight deliveries\nKeywords: store\nRadius: 0.3 km\nType: Outlet",
				((TextView) shown.findViewById(R.id.headerText)).getText().toString());
		GoogleMap map = mapOf(shown);
		assertEquals(new LatLng(51.52, -0.08), map.markers.get(0).getPosition());
		// A radius of 0.3 km is drawn as a 300 m circle.
		assertEquals(300.0, map.circles.get(0).getRadius(), 0.001);

		// The long click opens a menu whose delete item leads to a confirmation. Its positive
		// button removes the landmark and empties the filtered list, and a fresh list then shows
		// only the first landmark.
		card(list, 0).performLongClick();
		shownDialog().findViewById(R.id.txt_uninstall).performClick();
		((AlertDialog) shownDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		listed(list, 0);
		list = listed(Robolectric.buildActivity(LandmarkList.class).setup().get(), 1);
		assertEquals("Head office (0.2 km.)", name(list, 0));

		// This screen's device id dialog also updates the shared APP_UUID.
		shadowOf(list).clickMenuItem(R.id.uuid);
		((EditText) list.muid.findViewById(R.id.uuidfield)).setText("landmark-phone");
		list.muid.findViewById(R.id.saveButton).performClick();
		waitFor("new id", new Callable<Boolean>() {
			public Boolean call() {
				return "landmark-phone".equals(V5GlobalVariables.APP_UUID);
			}
		});
	}

	@Test
	public void searchingOrScrollingBeforeAnyLandmarkIsListedDoesNothing() throws Exception {
		startApp();
		LandmarkList list = Robolectric.buildActivity(LandmarkList.class).setup().get();
		waitFor("no landmarks", new Callable<Boolean>() {
			public Boolean call() {
				return "Landmarks are not available.".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// With no landmarks listed, a search and a scroll down must not fail, and the up button
		// stays visible.
		list.onQueryTextChange("office");
		list.findViewById(R.id.down).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.up).getVisibility());
	}
}
