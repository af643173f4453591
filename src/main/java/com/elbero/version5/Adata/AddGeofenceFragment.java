/*
 * A dialog collects a geofence name and, for a circle, a latitude, longitude and radius. It posts
 * the geofence to the server's saveGeofence page on a background AsyncTask and opens GeofenceList
 * at once. Other code must set the static geofenceType1 before the dialog is created, because
 * ViewHolder.populate reads it. For a circle it must also set Latitude1 and Longitude1, which
 * prefill the fields, and for a polygon it must set polyLocations, which is sent as the points.
 * The Add handler copies the typed text into the same statics that the tasks read. Each task
 * retries the POST until it gets a reply or the global exit flag is set, then toasts the result.
 */
package com.elbero.version5.Adata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddGeofenceFragment extends DialogFragment {

    /**
     * These fields are static, so they are shared by every instance of this dialog and by both
     * tasks. A value keeps its last setting until something writes it again.
     */
    public static String polyLocationsString, radiusString1, name1;
    public static String geofenceType1;
    public static LatLng newLatLng;
    public static String Latitude1, Longitude1;
    /**
     * This field is sent as the "locations" of a polygon. Nothing in this class fills it, so its
     * points must be in place before the user presses Add.
     */
    public static JSONArray polyLocations;
    /**
     * This holds the application context rather than the activity, so that the tasks' toasts in
     * onPostExecute can still be shown after the dialog has been dismissed.
     */
    public Context mContext;
    private ViewHolder viewHolder;
    /**
     * The listener may be null; both buttons check it before calling it.
     */
    AddGeofenceFragmentListener listener;

    private ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * The Add button is given a null listener here and gets its real handler in onShow.
     * AlertDialog dismisses itself after any click on its own button listeners, so replacing the
     * button's View.OnClickListener lets a failed check leave the dialog open.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_geofence, null);
        viewHolder = new ViewHolder();
        // populate reads geofenceType1, so that field must be set before the dialog is created.
        viewHolder.populate(view);
        mContext = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view)
                .setPositiveButton(R.string.Add, null)
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is cancelled first, and only then is the listener told.
                        AddGeofenceFragment.this.getDialog().cancel();
                        if (listener != null) {
                            listener.onDialogNegativeClick(AddGeofenceFragment.this);
                        }
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only once the dialog is showing, which is why the
                // handler is attached here and not in the builder.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String name = getViewHolder().nameEditText.getText().toString();
                        String latitudeString = getViewHolder().latitudeEditText.getText().toString();
                        String longitudeString = getViewHolder().longitudeEditText.getText().toString();
                        String radiusString = getViewHolder().radiusEditText.getText().toString();
                        // Copied to statics because the async tasks build the request from name1,
                        // radiusString1, Latitude1 and Longitude1, not from the views.
                        name1 = name;
                        radiusString1 = radiusString;
                        Latitude1 = latitudeString;
                        Longitude1 = longitudeString;

                        // The save starts in the background and GeofenceList opens at once, so the
                        // list can appear before the server has replied. A circle is checked before
                        // it is sent.
                        if (geofenceType1.equals("Polygon")) {
                            sendPolyGeofence();
                            Intent myIntent1 = new Intent(view.getContext(), GeofenceList.class);
                            view.getContext().startActivity(myIntent1);
                        } else if (!dataIsValid()) {
                            showValidationErrorToast();
                            // Returning here leaves the dialog open and does not call the
                            // listener, so the user can correct the fields.
                            return;
                        } else {
                            sendGeofence();
                            Intent myIntent2 = new Intent(view.getContext(), GeofenceList.class);
                            view.getContext().startActivity(myIntent2);
                        }
                        if (listener != null) {
                            // The listener receives a NamedGeofence built with no arguments; the
                            // values the user typed are not passed to it.
                            listener.onDialogPositiveClick(AddGeofenceFragment.this, new NamedGeofence());
                        }
                        dialog.dismiss();

                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Returns false as soon as any of the four fields is empty. Otherwise it parses them and
     * checks each one against its bounds in Constants.Geometry. A value exactly equal to a bound
     * passes, because only strictly smaller or larger values fail. As a side effect it also writes
     * name1 and radiusString1.
     */
    private boolean dataIsValid() {

        String name = getViewHolder().nameEditText.getText().toString();
        String latitudeString = getViewHolder().latitudeEditText.getText().toString();
        String longitudeString = getViewHolder().longitudeEditText.getText().toString();
        String radiusString = getViewHolder().radiusEditText.getText().toString();
        name1 = name;
        radiusString1 = radiusString;

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(latitudeString) ||
                TextUtils.isEmpty(longitudeString) || TextUtils.isEmpty(radiusString)) {
            return false;
        }

        // For example, "12.5" becomes 12.5 and passes if it lies between MinLatitude and
        // MaxLatitude. The same rule applies to longitude and to the radius, which is parsed as a
        // float.
        double latitude = Double.parseDouble(latitudeString);
        double longitude = Double.parseDouble(longitudeString);
        float radius = Float.parseFloat(radiusString);

        return !(latitude < Constants.Geometry.MinLatitude || latitude > Constants.Geometry.MaxLatitude ||
                longitude < Constants.Geometry.MinLongitude || longitude > Constants.Geometry.MaxLongitude ||
                radius < Constants.Geometry.MinRadius || radius > Constants.Geometry.MaxRadius);
    }

    private void showValidationErrorToast() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.Toast_Validation), Toast.LENGTH_SHORT).show();
    }

    /**
     * Each call builds a new task, because an AsyncTask instance can be executed only once. The
     * call returns at once, and the "" argument is not read by doInBackground.
     */
    public void sendGeofence() {
        sendGeofenceAsync getUp = new sendGeofenceAsync();
        getUp.execute("");
    }

    public void sendPolyGeofence() {
        sendPolyGeofenceAsync getUp = new sendPolyGeofenceAsync();
        getUp.execute("");
    }

    // sending Geofence information
    private class sendGeofenceAsync extends AsyncTask<String, String, String> {
        /**
         * Holds the body of the last reply, which doInBackground also returns.
         */
        String response = "";

        @Override
        protected String doInBackground(String... params) {
            // BasicResponseHandler returns the response body as a string. It throws
            // HttpResponseException, a kind of ClientProtocolException, for any status of 300 or
            // above, so such a reply is logged and retried.
            ResponseHandler<String> authResponse = new BasicResponseHandler();
            // The loop keeps going until V5GlobalVariables.EXIT_APP becomes true. It ends early
            // only by returning a reply.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=saveGeofence");
                    try {

                        // The first client is closed before it is used, and a fresh one is built
                        // for the request. The catches below close whichever one is current.
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        // For a circle, "locations" is an array holding one point, the centre. For
                        // example, Latitude1 "12.5" and Longitude1 "77.6" give one object with
                        // longitude 77.6 and latitude 12.5. If either string fails to parse, the
                        // exception is swallowed and the array is sent empty.
                        JSONArray arr = new JSONArray();
                        JSONObject jsonobj1 = new JSONObject();

                        try {
                            jsonobj1.put("longitude", Double.parseDouble(Longitude1));
                            jsonobj1.put("latitude", Double.parseDouble(Latitude1));
                            arr.put(jsonobj1);
                        } catch (Exception e) {
                        }

                        // Type "1" marks a circle, while the polygon task sends "0". The radius
                        // goes out as the text the user entered, not as a number, and the id,
                        // colour and search flag are fixed.
                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("id", "0");
                            jsonobj.put("color", "#ff0000");
                            jsonobj.put("fencename", name1);
                            jsonobj.put("type", "1");
                            jsonobj.put("radius", radiusString1);
                            jsonobj.put("search", "on");
                            jsonobj.put("locations", arr);

                        } catch (Exception e) {
                        }

                        // The result of this call is discarded.
                        jsonobj.toString().replaceAll("\\\\", "");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        // The JSON text is sent as it is, so quotes inside the name stay escaped.
                        nameValuePairs.add(new BasicNameValuePair("data", jsonobj.toString()));
                        // The form entity URL-encodes the pair, so the body is data=<encoded
                        // JSON>.
                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // The request runs with the app-wide FNSApplication.httpContext, so any
                        // state held in that shared context applies to it.
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);
                        ahttp.close();
                        // The task returns on the first reply with a status below 300, whatever
                        // its body says.
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    }
                    // This line is reached only after one of the exceptions above. The client is
                    // closed before waiting, and the next try builds a new one.
                    ahttp.close();

                    // The delay is networkRefreshTime read as seconds, times 1000. For example,
                    // "5" gives 5000 ms. A null setting, or a value giving 0 or less, falls back
                    // to 10000 ms.
                    Integer waitTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (waitTime <= 0) {
                        waitTime = 10000;
                    }
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }
            }
            // Reached only when EXIT_APP stops the loop, and onPostExecute then shows the problem.
            return null;
        }

        /**
         * onPostExecute runs on the UI thread, so the toast can be shown directly.
         */
        protected void onPostExecute(String result) {
            // Any reply other than the exact text "0" or none counts as success.
            if (result != null && !result.equals("0")) {
                Toast.makeText(mContext, "Geofence is successfully saved", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
            }
        }
    }

    // sending poly Geofence information
    private class sendPolyGeofenceAsync extends AsyncTask<String, String, String> {
        String response = "";

        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> authResponse = new BasicResponseHandler();
            while (!V5GlobalVariables.EXIT_APP) {
                try {

                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=saveGeofence");
                    try {

                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        JSONObject jsonobj = new JSONObject();
                        try {
                            jsonobj.put("id", "0");
                            jsonobj.put("color", "#ff0000");
                            jsonobj.put("fencename", name1);
                            jsonobj.put("type", "0");
                            jsonobj.put("radius", "0");
                            jsonobj.put("search", "on");
                            // If polyLocations is null, org.json's put removes the key, so the
                            // request carries no "locations" at all.
                            jsonobj.put("locations", polyLocations);

                        } catch (Exception e) {
                        }

                        jsonobj.toString().replaceAll("\\\\", "");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        nameValuePairs.add(new BasicNameValuePair("data", jsonobj.toString()));
                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);
                        ahttp.close();
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e(this.getClass().getName() + "Error", e.getMessage());
                    }
                    ahttp.close();

                    Integer waitTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }
                    if (waitTime <= 0) {
                        waitTime = 10000;
                    }
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }
            }
            // Reached only when EXIT_APP ends the loop. A null result makes onPostExecute show the
            // error toast.
            return null;
        }

        protected void onPostExecute(String result) {
            // The same success rule applies as for a circle: any reply except the exact text "0"
            // counts as success.
            if (result != null && !result.equals("0")) {
                Toast.makeText(mContext, "Geofence is successfully saved", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "Sorry ! There is a problem occures", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Works on the marker and map reached through a new GetGeofence instance. It removes the old
     * marker and clears the map, then adds a draggable magenta marker titled detailInfo at the
     * point. It also draws a filled circle there, whose radius the Maps API takes in metres.
     */
    public void createGeofence(double latitude, double longitude, double radius, String geofenceType, String detailInfo) {
        GetGeofence getgeo = new GetGeofence();
        getgeo.marker.remove();
        getgeo.map.clear();
        // marker options set
        getgeo.map.addMarker(new MarkerOptions()
                        .draggable(true)
                        .position(new LatLng(latitude, longitude))
                        .title(detailInfo)        //Adding a title
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA))

        );
        getgeo.map.addCircle(new CircleOptions().center(new LatLng(latitude, longitude)).radius(radius)
                        .fillColor(Color.parseColor("#B2A9F6")));

    }

    /**
     * onDialogPositiveClick fires after a save task has been started. onDialogNegativeClick fires
     * after the dialog is cancelled.
     */
    public interface AddGeofenceFragmentListener {
        void onDialogPositiveClick(DialogFragment dialog, NamedGeofence geofence);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Call this before the user presses a button; until it is set, both callbacks are skipped.
     */
    public void setListener(AddGeofenceFragmentListener listener) {
        this.listener = listener;
    }

    //ViewHolder for caching the View items in this Dialog fragment
    static class ViewHolder {

        EditText nameEditText;
        EditText latitudeEditText;
        EditText longitudeEditText;
        EditText radiusEditText;
        RadioGroup radiotype;
        RadioButton radioSexButton;

        /**
         * The hints are formatted with the same Constants.Geometry bounds that dataIsValid
         * enforces, so the user sees the allowed ranges. The RadioGroup is hidden in both
         * branches.
         */
        public void populate(View v) {
            nameEditText = (EditText) v.findViewById(R.id.fragment_add_geofence_name);
            latitudeEditText = (EditText) v.findViewById(R.id.fragment_add_geofence_latitude);
            longitudeEditText = (EditText) v.findViewById(R.id.fragment_add_geofence_longitude);
            radiusEditText = (EditText) v.findViewById(R.id.fragment_add_geofence_radius);
            radiotype = (RadioGroup) v.findViewById(R.id.type);
            int selectedId = radiotype.getCheckedRadioButtonId();

            latitudeEditText.setHint(String.format(v.getResources().getString(R.string.Hint_Latitude),
                    Constants.Geometry.MinLatitude, Constants.Geometry.MaxLatitude));
            longitudeEditText.setHint(String.format(v.getResources().getString(R.string.Hint_Longitude),
                    Constants.Geometry.MinLongitude, Constants.Geometry.MaxLongitude));

            // A polygon shows only the name field. A circle prefills latitude and longitude from
            // the static Latitude1 and Longitude1 but leaves the radius empty.
            if (geofenceType1.equals("Polygon")) {
                latitudeEditText.setVisibility(View.GONE);
                longitudeEditText.setVisibility(View.GONE);
                radiusEditText.setVisibility(View.GONE);
                radiotype.setVisibility(View.GONE);
            } else {
                radiotype.setVisibility(View.GONE);
                latitudeEditText.setText(Latitude1);
                longitudeEditText.setText(Longitude1);
            }
            radiusEditText.setHint(String.format(v.getResources().getString(R.string.Hint_Radius),
                    Constants.Geometry.MinRadius, Constants.Geometry.MaxRadius));
        }
    }
}
