/*
 * Tests screens outside the tracker flow, one at a time: the privacy page's web view with its
 * accept and exit actions, the Tab1 fragment's button, LoginFragment's sign-in with remember-me,
 * and the database service's privacy call. Each screen is built directly with Robolectric; the
 * login test hosts its fragment in MainActivity.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTest {

	@Test
	public void thePrivacyPolicyShowsItsPageAndAcceptOpensTheApp() throws Exception {
		final PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
		assertEquals("http://policy-page.example/index.htm", shadowOf((WebView) policy.findViewById(R.id.privacy_webView)).getLastLoadedUrl());
		// The loading view shows until the page finishes loading, then hides.
		assertEquals(View.VISIBLE, policy.findViewById(R.id.privacy_loading).getVisibility());
		waitFor("the page shown", new Callable<Boolean>() {
			public Boolean call() {
				return policy.findViewById(R.id.privacy_loading).getVisibility() == View.GONE;
			}
		});
		policy.findViewById(R.id.accept_privacy).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
		shadowOf(policy).clickMenuItem(R.id.exit);
		assertTrue(policy.isFinishing());
	}

	@Test
	public void tab1OpensTheApp() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow attaches the fragment at once, so its button can be found on the next line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new Tab1()).commitNow();
		host.findViewById(R.id.FMS).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLoginFragmentSignsInAndShowsTheHomeList() throws Exception {
		final MainActivity main = startApp();
		main.getSupportFragmentManager().beginTransaction().add(R.id.container, LoginFragment.newInstance()).commitNow();
		View login = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		((CheckBox) login.findViewById(R.id.chkRememberme)).setChecked(true);
		login.findViewById(R.id.login).performClick();
		waitFor("the home list", new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof homelListFragment;
			}
		});
		SharedPreferences saved = main.getSharedPreferences("loginPrefs", 0);
		assertTrue(saved.getBoolean("saveLogin", false));
		assertEquals("demo", saved.getString("username", null));
		// Remember-me keeps the user name but must not store the password.
		assertNull(saved.getString("password", null));
		waitFor("the main screen told of the sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return main.loggedin;
			}
		});
	}

	@Test
	public void thePrivacyChoiceReachesTheDatabaseTask() throws Exception {
		// A one-element array lets the anonymous handler pass the reply back to the test.
		final Object[] reply = new Object[1];
		MiscClasses.ResultInvoker request = new MiscClasses.ResultInvoker();
		request.svc = Robolectric.setupService(DatabaseActivity.class);
		request.cIntent = new Intent();
		// The reply messenger posts on the main looper, and the reply's first argument carries the
		// stored choice.
		request.rMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				reply[0] = ((MiscClasses.ResultInvoker) msg.obj).arguments[0];
			}
		}).getBinder();
		MiscClasses.PrivacyParam choice = new MiscClasses.PrivacyParam();
		choice.privacyAcceptance = "1";
		request.parameters = choice;
		// The request travels as the message's obj, and the same message code is passed to
		// execute.
		new SQLQueries().execute(SQLQueries.MSG_SET_PRIVACY, Message.obtain(null, SQLQueries.MSG_SET_PRIVACY, request));
		waitFor("the reply", new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertEquals("1", reply[0]);
	}
}
