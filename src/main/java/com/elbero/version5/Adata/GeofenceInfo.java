/*
 * Holds one geofence row as strings: GeofenceList fills it from the list response and
 * GeofenceAdapter reads it to bind a card.
 */
package com.elbero.version5.Adata;

public class GeofenceInfo {
    protected String username;
    protected String fencename;
    protected String radius;
    protected String geofence_type;
    protected String geofence_id;

    protected static final String NAME_PREFIX= "Name_";
    protected static final String SURNAME_PREFIX= "Surname_";
    protected static final String EMAIL_PREFIX= "email_";
}
