package com.example.abhijeet.mylibrary.time;

/**
 * A time of day as the time picker handles it; TYPE names the unit a value is rounded to.
 */
public class Timepoint {
	/**
	 * The values are declared from coarsest to finest, so ordinal order follows unit size.
	 */
	public enum TYPE {
		HOUR,
		MINUTE,
		SECOND
	}
}
