/*
 * Groups plain holder classes, a settings loader and preset status badge drawables. LoginFragment
 * and PathDrawing send holder objects through Message.obj to a handler thread. loadSettings fills
 * the global server and timezone values from an asset file before they are used. Icons builds one
 * drawable per tracker state when the class is first used; all share the same size, corners and
 * stroke.
 */
package com.elbero.version5.Adata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiscClasses {
	/**
	 * Holds the views, source JSON record and one-character status for one tracker badge.
	 */
	public static class TrackerUIElements {
		public LinearLayout icon;
		public GradientDrawable iconShape;
		public TextView iconText;
		public TextView tinfo;
		public JSONObject record;
		public char status;
	}
	
	/**
	 * Carries a reflective method, its target and arguments, with an optional binder, service and
	 * intent for a callback. isCallback defaults to false.
	 */
	public static class ResultInvoker {
		public Object methodObject;
		public Method method;
		public Object parameters;
		public Object[] arguments;
		public IBinder rMessenger;
		public Boolean isCallback = false;
		public Service svc;
		public Intent cIntent;
	}
	
	public static class GeoMessage {
		public TextView element;
		public String location;
	}
	
	public static class TrackersMessage {
		public MainActivity activityObject;
		public JSONArray list;
	}
	
	/**
	 * Built by PathDrawing to carry the fetched trip JSON and the map screen that should draw it.
	 */
	public static class MapsMessage {
		public LiveMaps activityObject;
		public JSONObject object;
	}
	
	/**
	 * Built by LogMeIn so the handler receives the activity and the credentials used in the
	 * attempt.
	 */
	public static class LoginMessage{
		public MainActivity activityObject;
		public GlobalParams gp;
	}
	
	/**
	 * Filled by LoginFragment's click handler; the UUID field matches the APP_UUID sent to the
	 * server.
	 */
	public static class GlobalParams {
		public String username;
		public String password;
		public String timezone;
		public String UUID;
	}
	
	
	public static class StaticSettings {
		/**
		 * Reads the asset txtSettings.txt line by line: server URL, host, port, default timezone.
		 * A missing or non-numeric third line makes parseInt throw NumberFormatException, which
		 * the IOException catch does not handle.
		 */
		public static void loadSettings(Context ctx){
			try{
				InputStream is = ctx.getAssets().open("txtSettings.txt");
				
                BufferedReader br = new BufferedReader(new InputStreamReader(is)); 
                String line = br.readLine();
                V5GlobalVariables.SERVER_URL = line;
                V5GlobalVariables.SERVER_HOST = br.readLine();
                V5GlobalVariables.SERVER_PORT = Integer.parseInt(br.readLine());
                V5GlobalVariables.DEFAULT_TIMEZONE = br.readLine();
                
                br.close(); 
			}catch(IOException e){
				FNSV5Log.e("Error","Unable to read settings from txt file");
			}
			
			
		}
	}
	
	/**
	 * Status badges are static and shared by every view that uses them. The static block runs on
	 * first access to Icons, so DensityPixels.getDP must work at that point.
	 */
	public static class Icons {
		public static GradientDrawable moving = new GradientDrawable();
		public static GradientDrawable stopped = new GradientDrawable();
		public static GradientDrawable idling = new GradientDrawable();
		public static GradientDrawable nodata = new GradientDrawable();
		public static GradientDrawable nogps = new GradientDrawable();
		/**
		 * A diagonal gradient of five stops, so the static block gives it only stroke, size and
		 * corners and no solid color.
		 */
		public static GradientDrawable norecent = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{Color.parseColor("#353F3E"),Color.parseColor("#353F3E"),Color.parseColor("#353F3E"),Color.parseColor("#008000"),Color.parseColor("#008000")});
		public static GradientDrawable nodatalasttwo = new GradientDrawable();
		public static GradientDrawable nodatalastfour = new GradientDrawable();
		
		/**
		 * Every border color is Color.DKGRAY; only the fill differs per state.
		 */
		public static Integer MOVING_BG_COLOR = Color.parseColor("#008000");
		public static Integer MOVING_BORDER_COLOR = Color.DKGRAY;
		public static Integer STOPPED_BG_COLOR = Color.parseColor("#991c26");
		public static Integer STOPPED_BORDER_COLOR = Color.DKGRAY;
		public static Integer IDLING_BG_COLOR = Color.parseColor("#ffde6b");
		public static Integer IDLING_BORDER_COLOR = Color.DKGRAY;
		public static Integer NODATA_BG_COLOR = Color.parseColor("#353F3E");
		public static Integer NODATA_BORDER_COLOR = Color.DKGRAY;
		public static Integer NOGPS_BG_COLOR = Color.parseColor("#8f65bd");
		public static Integer NOGPS_BORDER_COLOR = Color.DKGRAY;
		public static Integer NORECENT_BG_COLOR = Color.parseColor("#90EE90");
		public static Integer NORECENT_BORDER_COLOR = Color.DKGRAY;
		public static Integer NODATALASTTWO_BG_COLOR = Color.parseColor("#8B7500");
		public static Integer NODATALASTTWO_BORDER_COLOR = Color.DKGRAY;
		public static Integer NODATALASTFOUR_BG_COLOR = Color.parseColor("#FFA500");
		public static Integer NODATALASTFOUR_BORDER_COLOR = Color.DKGRAY;
		
		static {
			moving.setGradientType(GradientDrawable.RADIAL_GRADIENT);
			moving.setGradientRadius(100.0f);
			moving.setShape(GradientDrawable.RECTANGLE);
			moving.setColor(MOVING_BG_COLOR);
			// Stroke widths of 2 are raw pixels, while size (60 by 30) and corner radius (5) pass
			// through DensityPixels.getDP.
			moving.setStroke(2, MOVING_BORDER_COLOR);
			moving.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			moving.setCornerRadius(DensityPixels.getDP(5));
			
			stopped.setColor(STOPPED_BG_COLOR);
			stopped.setStroke(2, STOPPED_BORDER_COLOR);
			stopped.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			stopped.setCornerRadius(DensityPixels.getDP(5));
			
			idling.setColor(IDLING_BG_COLOR);
			idling.setStroke(2, IDLING_BORDER_COLOR);
			idling.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			idling.setCornerRadius(DensityPixels.getDP(5));
			
			nodata.setColor(NODATA_BG_COLOR);
			nodata.setStroke(2, NODATA_BORDER_COLOR);
			nodata.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			nodata.setCornerRadius(DensityPixels.getDP(5));
			
			nogps.setColor(NOGPS_BG_COLOR);
			nogps.setStroke(2, NOGPS_BORDER_COLOR);
			nogps.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			nogps.setCornerRadius(DensityPixels.getDP(5));
			
			norecent.setStroke(2, NORECENT_BORDER_COLOR);
			norecent.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			norecent.setCornerRadius(DensityPixels.getDP(5));
			
			nodatalasttwo.setColor(NODATALASTTWO_BG_COLOR);
			nodatalasttwo.setStroke(2, NODATALASTTWO_BORDER_COLOR);
			nodatalasttwo.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			nodatalasttwo.setCornerRadius(DensityPixels.getDP(5));
			
			nodatalastfour.setColor(NODATALASTFOUR_BG_COLOR);
			nodatalastfour.setStroke(2, NODATALASTFOUR_BORDER_COLOR);
			nodatalastfour.setSize(DensityPixels.getDP(60), DensityPixels.getDP(30));
			nodatalastfour.setCornerRadius(DensityPixels.getDP(5));
		}
	}
	
	/**
	 * Holds each user setting as a string, without parsing or validation.
	 */
	public static class SettingsParams {
		public String metricSystem;
		public String distanceReport;
		public String stoppedReport;
		public String movementReport;
		public String overspeedLimit;
		public String mobileTracking;
		public String networkRefreshTime;
		public String movementFilter;
	}
	
	public static class PrivacyParam {
		public String privacyAcceptance;
	}

}
