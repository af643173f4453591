/*
 * Signs in against the fake server and checks the tracker table TrackersDisplay keeps in static
 * fields. The tests cover its rows, their records and status characters, the search filter over
 * them, and how later answers and updates redraw places and icons. Others cover the MainActivity
 * menu: remembered credentials and sign-out, settings that reach storage and the locator, the
 * device id dialog, rating and exit, plus Login's MD5 helper.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	/**
	 * Builds a waitFor condition for a view becoming visible, for screens that appear after an
	 * asynchronous answer.
	 */
	private static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	@Test
	public void signingInShowsOneRowPerTracker() throws Exception {
		signedIn();
		// There is one table child per tracker, and the records are keyed by the ten-digit id.
		assertEquals(6, TrackersDisplay.trackersTable.getChildCount());
		assertEquals("Van 102", TrackersDisplay.UIElements.get("0000000102").record.getString("name"));
		assertEquals('s', TrackersDisplay.UIElements.get("0000000102").status);
	}

	@Test
	public void aWrongPasswordShowsTheLoginPageAgainWithItsToast() throws Exception {
		MainActivity main = signIn("demo", "wrong", false);
		// The toast comes with the failed answer, so the test waits for it before checking the
		// login page.
		waitFor("login page again", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginPage).getVisibility());
		assertEquals("The username and password you entered don't match", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedCredentialsSignInAtTheNextStartAndSignOutForgetsThem() throws Exception {
		// With remember-me on, the user name is stored, and the next start signs in without input.
		final MainActivity first = signIn("demo", "demo123", true);
		waitFor("trackers list", visible(first.findViewById(R.id.trackersGrid)));
		assertEquals("demo", stored("username"));

		final MainActivity second = startApp();
		waitFor("automatic sign-in", visible(second.findViewById(R.id.trackersGrid)));

		// Sign-out clears the user name, password and time zone, then recreates MainActivity, seen
		// as a new static iActivity instance.
		shadowOf(second).clickMenuItem(R.id.sign_out);
		waitFor("stored credentials cleared", new Callable<Boolean>() {
			public Boolean call() {
				return stored("username") == null;
			}
		});
		assertNull(stored("password"));
		assertNull(stored("timezone"));
		waitFor("MainActivity recreated", new Callable<Boolean>() {
			public Boolean call() {
				return MainActivity.iActivity != second;
			}
		});
		MainActivity recreated = MainActivity.iActivity;
		waitFor("login page", visible(recreated.findViewById(R.id.loginPage)));
	}

	@Test
	public void searchHidesTheRowsWithoutTheTextAndShowsThemAgainWhenCleared() throws Exception {
		final MainActivity main = signedIn();
		waitFor("menu with search", new Callable<Boolean>() {
			public Boolean call() {
				return ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_search) != null;
			}
		});
		shadowOf(main).clickMenuItem(R.id.action_search);
		EditText search = (EditText) main.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
		// The filter ignores case: "VAN" keeps only the van row at index 2 and hides rows 0 and 1.
		search.setText("VAN");
		View truck = TrackersDisplay.trackersTable.getChildAt(0);
		View van = TrackersDisplay.trackersTable.getChildAt(2);
		assertEquals(View.GONE, truck.getVisibility());
		assertEquals(View.GONE, TrackersDisplay.trackersTable.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, van.getVisibility());
		search.setText("");
		assertEquals(View.VISIBLE, truck.getVisibility());

		// "1011" does not appear in the truck's row but "101" does, so matching is by substring.
		search.setText("1011");
		assertEquals(View.GONE, truck.getVisibility());
		search.setText("101");
		assertEquals(View.VISIBLE, truck.getVisibility());

		search.setText("VAN");
		// Submitting from the keyboard leaves the filter in place.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, van.getVisibility());

		// Back closes the search instead of finishing the activity, and every row shows again.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		assertFalse(main.isSearchOpened);
		assertEquals(View.VISIBLE, truck.getVisibility());
	}

	@Test
	public void savedSettingsReachTheDatabaseAndReArmTheLocator() throws Exception {
		MainActivity main = signedIn();
		assertNotNull(FNSLocator.listener1);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		Settings settings = next(main, Settings.class);
		// The stored refresh time is 60 before the change.
		assertEquals("60", ((EditText) settings.findViewById(R.id.refreshtime)).getText().toString());
		((EditText) settings.findViewById(R.id.refreshtime)).setText("5");
		((CheckBox) settings.findViewById(R.id.mobileTracking)).setChecked(false);
		// Saving stores both settings and, with tracking off, drops the locator's listener.
		settings.findViewById(R.id.save).performClick();
		waitFor("settings stored and locator re-armed", new Callable<Boolean>() {
			public Boolean call() {
				return "5".equals(stored("networkRefreshTime")) && FNSLocator.listener1 == null;
			}
		});
		assertEquals("0", stored("mobileTracking"));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void theDeviceIdDialogSavesTheNewId() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.uuid);
		((EditText) main.muid.findViewById(R.id.uuidfield)).setText("my-phone");
		((Button) main.muid.findViewById(R.id.saveButton)).performClick();
		waitFor("new id", new Callable<Boolean>() {
			public Boolean call() {
				return "my-phone".equals(V5GlobalVariables.APP_UUID);
			}
		});
		assertEquals("my-phone", stored("UUID"));
	}

	@Test
	public void rateOpensTheStoreOrTheWebPageAndExitFinishes() throws Exception {
		MainActivity main = signedIn();
		// With checkActivities on, startActivity fails unless some activity resolves the intent.
		// The registered ResolveInfo therefore decides where Rating goes: first only the web page
		// resolves, then the market link is added and is chosen.
		shadowOf(app).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(main).clickMenuItem(R.id.Rating);
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
		shadowOf(main).clickMenuItem(R.id.Rating);
		assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());

		shadowOf(main).clickMenuItem(R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterAnswersUpdateTheRowsAndTheirPlaces() throws Exception {
		store("networkRefreshTime", "1");
		signedIn();
		final MiscClasses.TrackerUIElements van = TrackersDisplay.UIElements.get("0000000102");
		final MiscClasses.TrackerUIElements phone = TrackersDisplay.UIElements.get("0000000103");
		waitFor("the van's place", new Callable<Boolean>() {
			public Boolean call() {
				return van.tinfo.getText().toString().equals("51.50330, -0.11960");
			}
		});
		// The phone has no place yet, so it shows the nodata icon.
		assertEquals(MiscClasses.Icons.nodata, phone.icon.getBackground());

		// A location packet from this device puts the phone at 51.6, -0.2 with status 'm' and the
		// moving icon; its place prints with five decimals.
		server.locationPacket("#FNSLOC," + V5GlobalVariables.APP_UUID + ",0,51.6,-0.2,5,10.0,0.0,gps,10.0,1765440000000");
		waitFor("the phone moving", new Callable<Boolean>() {
			public Boolean call() {
				return phone.tinfo.getText().toString().equals("51.60000, -0.20000");
			}
		});
		assertEquals('m', phone.status);
		assertEquals(MiscClasses.Icons.moving, phone.icon.getBackground());
	}

	@Test
	public void theLoginHashIsTheZeroPaddedMd5() {
		Login login = new Login(null, 0);
		assertEquals("5f933566e6a228758725650790720349", login.getMD5("password"));
		// "jk8ssl" hashes to a digest with leading zeros, which keeps them
		assertEquals("0000000018e6137ac2caab16074784a6", login.getMD5("jk8ssl"));
	}

	@Test
	public void updatesRedrawTheIconOnlyWhenTheStatusChanges() throws Exception {
		signedIn();
		MiscClasses.TrackerUIElements van = TrackersDisplay.UIElements.get("0000000102");
		// The followed id is set before the updates, and updateList returns the record whose tid
		// matches.
		MainActivity.TrackingID = "000102";
		org.json.JSONArray update = new org.json.JSONArray("[{\"tid\":\"000102\",\"status\":\"s\",\"iconText\":\"\",\"iconIndex\":\"0\"}]");
		assertEquals("000102", TrackersDisplay.updateList(update).getString("tid"));
		// Status 's' with an empty iconText gives the stopped icon and keeps the label "102".
		assertEquals(MiscClasses.Icons.stopped, van.icon.getBackground());
		assertEquals("102", van.iconText.getText().toString());

		update = new org.json.JSONArray("[{\"tid\":\"000102\",\"status\":\"i\",\"iconText\":\"Idle\",\"iconIndex\":\"2\"}]");
		TrackersDisplay.updateList(update);
		// Status 'i' switches to the idling icon, takes the given text and draws it in black.
		assertEquals(MiscClasses.Icons.idling, van.icon.getBackground());
		assertEquals("Idle", van.iconText.getText().toString());
		assertEquals(android.graphics.Color.BLACK, van.iconText.getCurrentTextColor());
	}
}
