/*
 * Holds one landmark as plain strings, including its coordinates, radius and id. LandmarkAdapter
 * reads these fields to build a card's title and icon and the map it sends to GetLandmark.
 */
package com.elbero.version5.Adata;

public class LandmarkInfo {

    protected static final String NAME_PREFIX = "Name_";
    protected static final String SURNAME_PREFIX = "Surname_";
    protected static final String EMAIL_PREFIX = "email_";

    protected String description;
    protected String keywords;
    protected String radius;
    protected String ImageName;
    protected String spinnerName;
    protected String shortName;
    protected String colour;
    protected String icontype;
    protected String metric;
    protected String latitude;
    protected String longitude;
    protected String geofence_type;
    protected String landmark_id;


}
