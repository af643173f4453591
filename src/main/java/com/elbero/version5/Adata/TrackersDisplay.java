/*
 * Builds a scrollable table of trackers from a JSON array, one row per tracker, each with a status
 * icon, a name label and an empty info line, and opens the live map for a tracker when its row is
 * tapped. createList records each row's views in the static UIElements map, keyed by the tracker
 * id zero-padded to ten digits. updateList then applies later JSON arrays to those same views in
 * place. It also forwards each tracker id to the geolocation messenger and returns the record of
 * the tracker currently chosen in MainActivity. All state is static, so createList must run before
 * updateList, which relies on geoMessenger and UIElements set up there.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackersDisplay {
    static public LinearLayout cols;
    static public TableLayout trackersTable;
    public static Messenger geoMessenger;
    public static MainActivity mainActivity;
    public static Context context;
    public static String[] TrackerNames;
    /**
     * Keyed by the ten-digit tid string; entries are only added or overwritten, never removed, so
     * rebuilding the list replaces rows that share an id.
     */
    public static HashMap<String,MiscClasses.TrackerUIElements> UIElements = new HashMap<String,MiscClasses.TrackerUIElements>();
    /**
     * Overwritten for every row in createList; after the loop it holds the last row's id.
     */
    public static String tid="";
    @SuppressLint({ "NewApi", "DefaultLocale" })
    public static void createList(MainActivity iActivity, ScrollView trackersGrid, JSONArray list){
        JSONObject obj = null;
        mainActivity = iActivity;
        Integer length = list.length();
        Integer xcounter = 0;
        // Wraps GeoLocation's binder, so GeoLocation.gMessenger must exist before the list is
        // built; updateList sends through it.
        geoMessenger =  new Messenger(GeoLocation.gMessenger.getBinder());
        FNSV5Log.i(FNSV5Log.Tags.INFO +"MONTANA wait   "+ TrackersDisplay.class.getName(), "Creating Trackers List : "+length.toString());
        GlobalClass globalVariable = (GlobalClass) iActivity.getApplicationContext() ;
        // Clears the map flag that TrackersLoader reads through getmap to decide whether to ask
        // the server for a single tracker.
        globalVariable.setMap(false);
        trackersTable = new TableLayout(iActivity);
        trackersTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Sized to the list; an entry whose name cannot be read stays null.
        TrackerNames =new String[length];
        for(int i=0; i< length; i++){
            obj = null;
            cols = new LinearLayout(iActivity);
            // The row's view id is set to the tracker id further down, so for id 42 the map gets
            // hashID "0000000042" and MainActivity.TrackingID becomes "000042".
            cols.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mainActivity, LiveMaps.class);
                    intent.putExtra("hashID",String.format("%010d",v.getId()));
                    MainActivity.TrackingID=String.format("%06d",v.getId());
                    mainActivity.startActivity(intent);
                }
            });
            cols.setOrientation(LinearLayout.HORIZONTAL);
            cols.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cols.setMinimumHeight(DensityPixels.getDP(50));
            // The later VERTICAL setting is the one in effect, stacking the label row, the thin
            // divider and the info text.
            cols.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout divider = new RelativeLayout(iActivity);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityPixels.getDP(2)));
            divider.setBackgroundColor(0xFFFF6666);
            RelativeLayout thindivider = new RelativeLayout(iActivity);
            thindivider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityPixels.getDP(1)));
            thindivider.setBackgroundColor(0xFFEEEEEE);

            // Rows alternate between two white tints of slightly different alpha, 0x9F on even
            // rows and 0x99 on odd ones, to stripe the table.
            if (i % 2 == 0)
                cols.setBackgroundColor(Color.parseColor("#9FFFFFFF"));

                else
                cols.setBackgroundColor(Color.parseColor("#99FFFFFF"));


            LinearLayout icon = new LinearLayout(iActivity);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rp.setMargins(DensityPixels.getDP(5), 0, DensityPixels.getDP(5), 0);
            icon.setLayoutParams(rp);
            icon.setGravity(Gravity.CENTER);
            try {
                obj = list.getJSONObject(i);
                TrackerNames[i] =  obj.getString("name");

            } catch (JSONException e) {
                FNSV5Log.e(TrackersDisplay.class.getName()+"Error",e.getMessage());
            }


            TextView iconlabel = new TextView(iActivity);
            String value = "";
            String iconValue = "";
            String iconIndex = "";
            GradientDrawable iconShape = null;
            String status="n";

            MiscClasses.TrackerUIElements el = new MiscClasses.TrackerUIElements();

            // The four reads stop at the first missing key, so later fields keep their defaults:
            // status "n", empty icon text and empty icon index.
            try {
                tid=obj.getString("tid");
                status=obj.getString("status");
                iconValue=obj.getString("iconText");
                iconIndex=obj.getString("iconIndex");

            } catch (JSONException e) {}
            // Maps the server's icon index to a shared shape; any other value, including the empty
            // default, leaves the icon with no background.
            switch(iconIndex){
                case "0": iconShape = MiscClasses.Icons.moving; break;
                case "2": iconShape = MiscClasses.Icons.idling; break;
                case "1": iconShape = MiscClasses.Icons.stopped; break;
                case "3": iconShape = MiscClasses.Icons.nodata; break;
                case "4": iconShape = MiscClasses.Icons.nogps; break;
                case "5": iconShape = MiscClasses.Icons.norecent; break;
                case "6": iconShape = MiscClasses.Icons.nodatalasttwo; break;
                case "7": iconShape = MiscClasses.Icons.nodatalastfour; break;
                default: break;
            }
            // A tracker without icon text gets a four-digit running number instead: the first such
            // row shows "0000", the next "0001".
            if(iconValue.length() == 0)
                iconValue = String.format("%04d", xcounter++);
            iconlabel.setText(iconValue);
            iconlabel.getPaint().setTextSize(DensityPixels.getDP(15));
            iconlabel.getPaint().setTypeface(Typeface.DEFAULT);
            iconlabel.getPaint().setColor(Color.WHITE);
            // Only statuses starting with 'i' get black text on the icon; every other status gets
            // white.
            if(status.charAt(0) == 'i')
                iconlabel.setTextColor(Color.BLACK);
            else
                iconlabel.setTextColor(Color.WHITE);

            // setBackground exists from API 16; older versions use the equivalent
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackground(iconShape);
            } else {
                icon.setBackgroundDrawable(iconShape);
            }
            icon.addView(iconlabel);
            LinearLayout laylabel = new LinearLayout(iActivity);

            rp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            laylabel.setLayoutParams(rp);
            laylabel.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(iActivity);
            try {
                value =  obj.getString("name");
            } catch (JSONException e) {
                FNSV5Log.e("Error",e.getMessage());
            }
            cols.setGravity(Gravity.CENTER_VERTICAL);
            label.setText(value);
            label.getPaint().setTextSize(DensityPixels.getDP(18));
            label.setTextColor(Color.parseColor("#3F51B5"));

            TextView tinfo  = new TextView(iActivity);
            cols.setGravity(Gravity.CENTER_VERTICAL);
            tinfo.getPaint().setTextSize(DensityPixels.getDP(13));
            tinfo.getPaint().setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            tinfo.setTextColor(Color.parseColor("#5D4037"));
            tinfo.setPadding(DensityPixels.getDP(10), 0, DensityPixels.getDP(10), DensityPixels.getDP(5));
            laylabel.setPadding(0,DensityPixels.getDP(5),0, DensityPixels.getDP(5));
            laylabel.addView(icon);
            laylabel.addView(label);

            cols.addView(laylabel);
            cols.addView(thindivider);
            cols.addView(tinfo);

            trackersTable.addView(cols);
            trackersTable.addView(divider);

            // Keeps the row's views, record and first status letter so updateList can change this
            // row without rebuilding the table.
            el.icon = icon;
            el.iconText = iconlabel;
            el.record = obj;
            el.status=status.charAt(0);
            el.iconShape = iconShape;
            el.tinfo=tinfo;


            // The tid must be numeric; it becomes the row's view id, which the click handler reads
            // back.
            Integer storeID = Integer.parseInt(tid);
            cols.setId(storeID);

            // FOR IPC communication with messengers hash id should be like this..
            String hashid = String.format("%010d",storeID);
            // For tid "42" the key is "0000000042", the same form updateList builds to find this
            // row.
            UIElements.put(hashid, el);

        }
        // Publishes the names in list order for other screens through GlobalClass.
        globalVariable.setTrackerNames(TrackerNames);

        // A ScrollView accepts one direct child, so adding a table to one that already has a child
        // throws; the error is logged and the new table is not shown.
        try{
            trackersGrid.addView(trackersTable);
        }
        catch(IllegalStateException e) {
            FNSV5Log.e(FNSV5Log.Tags.ERROR, e.getMessage());
        }
    }

    /**
     * Applies a fresh tracker array to the rows built by createList and returns the JSON record
     * whose tid equals MainActivity.TrackingID, or null when none matches.
     */
    @SuppressLint({ "NewApi", "DefaultLocale" })
    public static JSONObject updateList(JSONArray list){
        Integer length = list.length();
        JSONObject trackingObject = null;
        FNSV5Log.i(FNSV5Log.Tags.INFO+" "+ TrackersDisplay.class.getName(),"Updating Trackers List : "+length.toString());
        for(int i=0; i< length; i++){
            JSONObject obj = null;
            String tid = "";
            String status = "";
            String iconText = "";
            String iconIndex = "";

            try {
                obj = list.getJSONObject(i);
                tid =  obj.getString("tid");
                status = obj.getString("status");
                iconText = obj.getString("iconText");
                iconIndex = obj.getString("iconIndex");
            } catch (JSONException e) {
                FNSV5Log.e("Error",e.getMessage());
            }
            // Matches only on exact string equality with the id stored by a row tap, for example
            // "000042".
            if(tid.equals(MainActivity.TrackingID)){
                trackingObject = obj;
            }
            // Pass the tracker id on to the geo location service

                Message msg = new Message();
                // Every tracker id in the array is sent to the geolocation service with what 1,
                // whether or not it has a row; a failed send is ignored.
                msg.what = 1;
                msg.obj = tid;
            try {
                geoMessenger.send(msg);
            } catch (RemoteException e) {
            }


            Integer trackerID = Integer.parseInt(tid);
            // Builds the same ten-digit key createList used, so tid "42" finds entry "0000000042".
            String hashid = String.format("%010d",trackerID);
            MiscClasses.TrackerUIElements el  =  UIElements.get(hashid);
            FNSV5Log.i(FNSV5Log.Tags.INFO, new StringBuilder().append("Tracker :").append(tid).append(",Status").append(status).toString());
            // Trackers that had no row when the table was built are skipped.
            if(el != null){
                GradientDrawable iconShape = null;
                // Icon shape and text colour change only when the first letter of the status
                // differs from the stored one; an unknown index then clears the icon background.
                if(status.charAt(0) != el.status){
                    switch(iconIndex){
                        case "0": iconShape = MiscClasses.Icons.moving; break;
                        case "2": iconShape = MiscClasses.Icons.idling; break;
                        case "1": iconShape = MiscClasses.Icons.stopped; break;
                        case "3": iconShape = MiscClasses.Icons.nodata; break;
                        case "4": iconShape = MiscClasses.Icons.nogps; break;
                        case "5": iconShape = MiscClasses.Icons.norecent; break;
                        case "6": iconShape = MiscClasses.Icons.nodatalasttwo; break;
                        case "7": iconShape = MiscClasses.Icons.nodatalastfour; break;
                        default: break;
                    }
                    if(status.charAt(0) == 'i')
                        el.iconText.setTextColor(Color.BLACK);
                    else
                        el.iconText.setTextColor(Color.WHITE);


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        el.icon.setBackground(iconShape);
                    } else {
                        el.icon.setBackgroundDrawable(iconShape);
                    }
                }
                // Empty icon text from the server leaves the current label, including a running
                // number set in createList.
                if(iconText.length() != 0){
                    if(!el.iconText.getText().equals(iconText)){
                        el.iconText.setText(iconText);
                    }
                }
                // Stores the new status letter and record so the next update compares against
                // them.
                el.status = status.charAt(0);
                el.record = obj;
            }
        }
    return trackingObject;
    }
}
