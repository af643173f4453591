/*
 * Stand-in for the Google Maps Android API, which draws only inside the Google Play services app;
 * it keeps what the app puts on the map and draws nothing.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
