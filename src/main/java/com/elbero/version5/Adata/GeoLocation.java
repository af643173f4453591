package com.elbero.version5.Adata;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Fills each tracker row's info line with the place the tracker is at. TrackersDisplay sends every
 * tid as message 1 to gMessenger; run() looks the tracker's position up (the geocoder's address,
 * or the coordinates when it has none) and hands the text to the main thread as a GeoMessage.
 */
public class GeoLocation implements Runnable {
	private static final LinkedBlockingQueue<String> pending = new LinkedBlockingQueue<String>();
	/**
	 * Runs on the main looper: message 1 only queues the tid, and message 2 sets the text here
	 * because views may be touched only on the main thread.
	 */
	private static final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					pending.offer((String) msg.obj);
					break;
				case 2:
					MiscClasses.GeoMessage gm = (MiscClasses.GeoMessage) msg.obj;
					gm.element.setText(gm.location);
					break;
				default:
					super.handleMessage(msg);
			}
		}
	};
	public static Messenger gMessenger = new Messenger(uiHandler);
	private int startDelay;

	/** @param startDelay milliseconds to wait before the first lookup */
	public GeoLocation(int startDelay) {
		this.startDelay = startDelay;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(startDelay);
			// The poll timeout lets the loop see EXIT_APP at least once a second.
			while (!V5GlobalVariables.EXIT_APP) {
				String tid = pending.poll(1, TimeUnit.SECONDS);
				if (tid == null || tid.isEmpty())
					continue;
				// UIElements keys are the tid zero-padded to ten digits: "42" becomes
				// "0000000042".
				MiscClasses.TrackerUIElements el = TrackersDisplay.UIElements.get(String.format("%010d", Integer.parseInt(tid)));
				// Trackers not on screen, or without a record, are skipped.
				if (el == null || el.record == null)
					continue;
				MiscClasses.GeoMessage gm = new MiscClasses.GeoMessage();
				gm.element = el.tinfo;
				gm.location = locationText(el.record);
				uiHandler.obtainMessage(2, gm).sendToTarget();
			}
		} catch (InterruptedException e) {
			FNSV5Log.e(FNSV5Log.Tags.ERROR, e.getMessage());
		}
	}

	private String locationText(JSONObject record) {
		double lat = record.optDouble("lat");
		double lng = record.optDouble("lng");
		// A record without coordinates leaves the info line empty.
		if (Double.isNaN(lat) || Double.isNaN(lng))
			return "";
		try {
			List<Address> addresses = new Geocoder(TrackersDisplay.mainActivity, Locale.getDefault()).getFromLocation(lat, lng, 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null)
				return addresses.get(0).getAddressLine(0);
		} catch (IOException | IllegalArgumentException e) {
			FNSV5Log.e(FNSV5Log.Tags.ERROR, e.getMessage());
		}
		// Fallback when the geocoder fails or finds nothing: five decimals, US locale so the
		// decimal mark is a dot; 12.345678 becomes "12.34568".
		return String.format(Locale.US, "%.5f, %.5f", lat, lng);
	}
}
