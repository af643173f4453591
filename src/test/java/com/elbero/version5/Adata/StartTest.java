/*
 * Checks that startApp ends on a visible login page with the loading page invisible and the time
 * zone spinner holding every entry of the tzlist array, with Europe/London preselected.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void withNothingStoredTheLoginPageShowsWithTheTimeZones() throws Exception {
		final MainActivity main = startApp();
		waitFor("login page", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.loginPage).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.INVISIBLE, main.findViewById(R.id.loadingPage).getVisibility());
		Spinner zones = (Spinner) main.findViewById(R.id.dd_timezones);
		assertEquals(main.getResources().getStringArray(R.array.tzlist).length, zones.getCount());
		assertEquals("Europe/London", zones.getSelectedItem());
	}
}
