/*
 * Checks what the locator sends. fix pushes a fix of accuracy 5 through the shadowed
 * LocationManager, and waitForLocator waits until FNSLocator holds the system manager. The fake
 * server's packets are then picked out by the type in their third comma-separated field.
 */
package com.elbero.version5.Adata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LocatorTest extends AppTest {

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private void fix(String provider, double lat, double lng, float speedMs, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setSpeed(speedMs);
		location.setAccuracy(5);
		location.setTime(time);
		shadowOf(locationManager()).simulateLocation(location);
	}

	private void waitForLocator() throws Exception {
		waitFor("locator started", new Callable<Boolean>() {
			public Boolean call() {
				return FNSLocator.mLocation == locationManager();
			}
		});
	}

	/**
	 * The loop runs over a copy because the server can add packets while it runs. Field 2 holds
	 * the packet type.
	 */
	private List<String> packets(String type) {
		List<String> found = new ArrayList<String>();
		for (String packet : new ArrayList<String>(server.packets))
			if (packet.split(",")[2].equals(type))
				found.add(packet);
		return found;
	}

	/**
	 * Collects threads whose current stack holds an FNSSend frame; this is how the test sees a
	 * sender running.
	 */
	private static List<Thread> sendThreads() {
		List<Thread> found = new ArrayList<Thread>();
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(FNSSend.class.getName()))
					found.add(thread.getKey());
		return found;
	}

	@Test
	public void aLocationReachesTheServerAndMovesThisPhonesTracker() throws Exception {
		store("networkRefreshTime", "1");
		// Threads that existed before sign-in are removed later, so only senders it started are
		// counted; the sleep gives the new sender time to start.
		List<Thread> before = sendThreads();
		signedIn();
		waitForLocator();
		Thread.sleep(500);
		List<Thread> started = sendThreads();
		started.removeAll(before);
		assertEquals(1, started.size());
		fix(LocationManager.NETWORK_PROVIDER, 51.61, -0.21, 0f, System.currentTimeMillis());
		waitFor("packet", new Callable<Boolean>() {
			public Boolean call() {
				return !server.packets.isEmpty();
			}
		});
		// Field 0 is the "#FNSLOC" tag, field 1 the device id and field 3 the latitude.
		String[] packet = server.packets.get(0).split(",");
		assertEquals("#FNSLOC", packet[0]);
		assertEquals(V5GlobalVariables.APP_UUID, packet[1]);
		assertEquals("51.61", packet[3]);
		waitFor("the phone's row at the new place", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TrackersDisplay.UIElements.get("0000000103").record.getDouble("lat") == 51.61;
			}
		});
	}

	@Test
	public void onlyASpeedOverTheLimitSendsAnOverspeedPacket() throws Exception {
		store("overspeedLimit", "50");
		startApp();
		waitForLocator();
		long now = System.currentTimeMillis();
		// Speeds are in metres per second: 20 m/s is 72 km/h, over the limit of 50, so exactly one
		// type 99 packet is sent.
		fix(LocationManager.GPS_PROVIDER, 51.5, -0.1, 20f, now);
		waitFor("overspeed packet", new Callable<Boolean>() {
			public Boolean call() {
				return packets("99").size() == 1;
			}
		});
		// 13.8 m/s is 49.68 km/h, just under 50, and the network fix must send nothing even though
		// it is fast. The sleep lets any wrong packet arrive before the count.
		fix(LocationManager.GPS_PROVIDER, 51.5, -0.1, 13.8f, now + 1000);
		fix(LocationManager.NETWORK_PROVIDER, 51.5, -0.1, 30f, now + 2000);
		Thread.sleep(1500);
		assertEquals(1, packets("99").size());
		assertTrue(packets("99").get(0).contains(",gps,20.0,"));
	}

	@Test
	public void withTrackingOffNoLocationIsSent() throws Exception {
		store("mobileTracking", "0");
		startApp();
		waitForLocator();
		fix(LocationManager.GPS_PROVIDER, 51.5, -0.1, 30f, System.currentTimeMillis());
		fix(LocationManager.NETWORK_PROVIDER, 51.5, -0.1, 30f, System.currentTimeMillis());
		Thread.sleep(1500);
		assertEquals(0, server.packets.size());
		// With tracking off, no listener is registered.
		assertEquals(null, FNSLocator.listener1);
	}
}
