package com.elbero.version5.Adata;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;



import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		org.robolectric.shadows.ShadowLog.stream = System.out;
		V5GlobalVariables.EXIT_APP = false;
		V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = false;
		server = new FnsServer("stubs/server/fns-data.json", 8089, 8090).start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void stopServer() throws Exception {
		V5GlobalVariables.EXIT_APP = true;
		V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = true;
		server.stop();
	}

	/** What the host does: the services MainActivity binds answer with their own binders. */
	protected MainActivity startApp() {
		Intent database = new Intent(app, DatabaseActivity.class).setData(V5GlobalVariables.DATABASE_URI);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(database, database.getComponent(),
				Robolectric.setupService(DatabaseActivity.class).onBind(database));
		Intent locator = new Intent(app, FNSLocator.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(locator, locator.getComponent(),
				Robolectric.setupService(FNSLocator.class).onBind(locator));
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
		main.findViewById(R.id.b_signin).performClick();
		return main;
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
