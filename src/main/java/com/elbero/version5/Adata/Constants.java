package com.elbero.version5.Adata;

/**
 * Bounds of the values a geofence may take; radius in km.
 */
public class Constants {
	public static class Geometry {
		public static final double MinLatitude = -90.0;
		public static final double MaxLatitude = 90.0;
		public static final double MinLongitude = -180.0;
		public static final double MaxLongitude = 180.0;
		/**
		 * Radius is in km, so 0.01 is a 10 m radius and 100 the largest.
		 */
		public static final double MinRadius = 0.01;
		public static final double MaxRadius = 100.0;
	}
}
