package com.elbero.version5.Adata;

/**
 * A geofence as the geofence dialogs hand it to their listeners.
 */
public class NamedGeofence {
}
