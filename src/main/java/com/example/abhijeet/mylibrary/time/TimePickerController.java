/*
 * Declares the services a time picker's views need: vibration, Timepoint rounding, accent colour,
 * AM/PM and range limits, mode and theme.
 */
package com.example.abhijeet.mylibrary.time;

public interface TimePickerController {
    void tryVibrate();
	Timepoint roundToNearest(Timepoint t, Timepoint.TYPE period);
	int getAccentColor();
	boolean isAmDisabled();
	boolean isPmDisabled();
    boolean is24HourMode();
	boolean isThemeDark();
	boolean isOutOfRange(Timepoint t, int index);
}
