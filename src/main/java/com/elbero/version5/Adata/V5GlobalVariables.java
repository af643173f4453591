package com.elbero.version5.Adata;

import android.net.Uri;

/**
 * Process-wide state: the server settings read from txtSettings.txt, the device UUID, the exit
 * flags of the background loops and the tracking settings kept in the database.
 */
public class V5GlobalVariables {
	public static final String AUTHORITY = "com.elbero.version5.Adata.FNSDatabase";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/main");
	/**
	 * The trailing slash lets a row id be appended directly.
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/main/");
	/**
	 * This is the same URI as CONTENT_URI. The tests bind the database service with it.
	 */
	public static final Uri DATABASE_URI = CONTENT_URI;

	public static String SERVER_URL;
	public static String SERVER_HOST;
	public static Integer SERVER_PORT;
	public static String DEFAULT_TIMEZONE;
	public static String APP_UUID;
	public static Boolean PRIVACY_ACCEPTED = false;
	/**
	 * The background loops poll these flags. The tests reset them to false before each run and set
	 * them to true afterwards.
	 */
	public static Boolean EXIT_APP = false;
	public static Boolean EXIT_FNSLOCATOR_SERVICE = false;
	public static MiscClasses.SettingsParams Settings = new MiscClasses.SettingsParams();
}
