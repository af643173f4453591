/*
 * Shows the recorded trips as a list, one row per trip with its distance and first and last
 * timestamps, and opens one trip or the full history in GetHistory. onCreate shows a loading view
 * and starts ProcessHistoryData, which reads the trip list from the GlobalClass application object
 * on a background thread and gathers the LatLngString points of every trip whose key matches its
 * running index. It stores those points back with setAllPointsInfo, and its onPostExecute calls
 * configureHistoryList, which builds the rows through getDataSet and wires the click handlers. The
 * fields key and value are shared scratch state rewritten by each of these loops. The options menu
 * is inflated or cleared according to loggedin.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GetHistoryList extends AppCompatActivity {
    public Context context;
    /**
     * Each map holds entries keyed like "Trip 0", each value being a list of point maps with keys
     * such as Latitude, Longitude, DateString and LatLngString; filled from GlobalClass.getMyData
     * inside the background task.
     */
    public ArrayList<HashMap<String, ArrayList>> historyInfo;
    public static ProgressBar pbar1;
    public GetHistoryList GetHistoryListActivity;
    public static IBinder dbService;
    public static IBinder locatorService;
    private static String LOG_TAG = "RecyclerViewActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public static Messenger mainMessenger;
    public MainActivity parentActivity;
    private Toolbar mToolbar;
    public Dialog muid;
    public Login loginScheduler;
    public Boolean loggedin = true;
    public TextView headerText;
    public CheckBox CompleteTrips;
    public Button Show;
    public List <LatLng> pointsAll = null;
    /**
     * Scratch fields rewritten by the loops in doInBackground, getDataSet and the item click
     * handler; after any of those loops, value holds the point list of the last entry iterated,
     * and it stays null if historyInfo had no entries.
     */
    String key;
    ArrayList<HashMap<String, String>> value;

    /**
     * Sets up the views and toolbar and titles the header with the start and end dates kept in
     * GlobalClass, then shows the loading view and starts ProcessHistoryData; the list is built
     * only once that task completes, so mRecyclerView and mAdapter stay null until then.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//Keep the screen on
        System.out.println("GetHistoryListActivity");
        setContentView(R.layout.historylist);
        CompleteTrips=(CheckBox)findViewById(R.id.full_history);
        Show=(Button)findViewById(R.id.complete_trips);
        headerText = (TextView)findViewById(R.id.headerText);
        GetHistoryListActivity=this;
        parentActivity=MainActivity.iActivity;
        // Starting logged in lets onPrepareOptionsMenu keep the menu until sign_out clears this
        // flag.
        GetHistoryListActivity.loggedin=true;
        dbService=MainActivity.dbService;

        mToolbar= (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        String sdate  = globalVariable.getsDate();
        String edate  = globalVariable.geteDate();
        headerText.setText("Trips"+"  (" + sdate + " - "+ edate + ")");


        ProcessHistoryData processData = new ProcessHistoryData();
        this.findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
        // execute runs doInBackground off the UI thread; the empty-string argument is not read
        // there.
        processData.execute("");


    }

    /**
     * Runs on the UI thread from onPostExecute after historyInfo is filled; hides the loading
     * view, fills the RecyclerView with one row per trip from getDataSet and attaches the
     * checkbox, Show button and row click handlers.
     */
    private void configureHistoryList() {

        this.findViewById(R.id.loadingPage).setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);

        // An orientation of 1 is vertical, drawing dividers between the stacked rows of the
        // LinearLayoutManager.
        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        // The Show button is visible only while the full-history checkbox is ticked.
        CompleteTrips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Show.setVisibility(View.VISIBLE);

                } else {
                    Show.setVisibility(View.INVISIBLE);

                }
            }
        });
        Show.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // value is null only when no loop found any entry; otherwise it is the list of the
                // last trip iterated, and that list is sent with triptype full.
                if (value==null){
                    Toast.makeText(getApplicationContext(), "Sorry, No History is available", Toast.LENGTH_LONG).show();

                }
                else {
                    Intent intent = new Intent(v.getContext(), GetHistory.class);
                    intent.putExtra("tripselected", value);
                    intent.putExtra("triptype", "full");
                    v.getContext().startActivity(intent);
                }
            }
        });
        configureListeners();
    }

    /**
     * Maps a tapped row back to its trip by key: row position 2 opens the entry keyed "Trip 2".
     * This relies on getDataSet adding rows in the same order in which the keys were numbered; the
     * loop runs to the end, so afterwards value holds the last entry rather than the clicked one.
     */
    private void configureListeners() {
        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter.MyClickListener() {
            public void onItemClick(int position, View v) {
                // Open the trip whose key matches the clicked position
                for (Map<String,ArrayList> map : historyInfo) {
                    for(Map.Entry<String,ArrayList> mapEntry : map.entrySet()){
                        key=mapEntry.getKey();
                        value=mapEntry.getValue();
                        if(key.equals("Trip "+position)){
                            Intent intent = new Intent(v.getContext(), GetHistory.class);
                            intent.putExtra("tripselected",value);
                            intent.putExtra("triptype","selected");
                            v.getContext().startActivity(intent);
                        }
                    }}
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }});}
    /////////////////////////////Methods for Menu//////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Returns true for the handled ids and defers any other id to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean dealtwith = true;
        switch (item.getItemId())
        {
            case R.id.action_settings:
                Intent intent = new Intent(this,Settings.class);
                startActivity(intent);
                break;
            case R.id.Rating:
                // Opens the store page for this package; if no app handles the market scheme,
                // startActivity throws ActivityNotFoundException and the catch opens the same page
                // over the web.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                break;

            case R.id.uuid:
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);
                uuid_save.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });
                uuid_cancel.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });
                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                break;

            case R.id.sign_out:
                // Clearing loggedin makes the invalidateOptionsMenu call below rebuild the menu
                // through onPrepareOptionsMenu, which then empties it.
                GetHistoryListActivity.loggedin=false;

                // The Login runnable is started only while the database service binder is alive;
                // it runs on its own thread, so sign-out goes on to MainActivity without waiting
                // for it.
                if(dbService.isBinderAlive()){
                    loginScheduler = new Login(this.parentActivity, 6);
                    new Thread(loginScheduler).start();}
                GetHistoryListActivity.invalidateOptionsMenu();
                Intent intent1=new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes the activities stacked above an existing MainActivity, this
                // one included, instead of starting a second MainActivity on top.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;


            case R.id.exit:
                GetHistoryListActivity.finish();
                break;

            default:
                dealtwith = super.onOptionsItemSelected(item);
                break;
        }
        return dealtwith;
    }

    /**
     * Keeps the menu in step with loggedin: it inflates main_menu when the menu is empty and the
     * user is logged in, and clears the menu when logged out, so a signed-out screen shows no
     * items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.size() == 0 && GetHistoryListActivity.loggedin){
            // inflate the menu
            getMenuInflater().inflate(R.menu.main_menu, menu);

        }
        if (menu.size() > 0 && GetHistoryListActivity.loggedin==false){
            menu.clear();
        }
        return true;
    }


    @Override
    protected void onResume()
    {
        super.onResume();


    }
    /**
     * Great-circle distance in statute miles by the spherical law of cosines: acos of the cosine
     * sum gives the central angle, which is turned into degrees, then into nautical miles at 60
     * per degree and statute miles at 1.1515 per nautical mile. Example: (0,0) to (0,1) gives 1
     * degree, and 60 × 1.1515 = 69.09 miles.
     */
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return (dist);
    }
    /**
     * Same formula on float coordinates, with the result narrowed to float by printing and
     * reparsing it. For two identical points, rounding can push the cosine sum just above 1, and
     * acos then returns NaN, which getDataSet leaves out.
     */
    private float distanceInFloat(float lat1, float lon1, float lat2, float lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        return Float.parseFloat(String.valueOf(dist));
    }
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }
    /**
     * Loads the trip data off the UI thread, then hands control back to configureHistoryList; it
     * returns no result and passes data only through historyInfo, pointsAll, key, value and the
     * GlobalClass object.
     */
    private class ProcessHistoryData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {


            GlobalClass historyDataContext = (GlobalClass) getApplicationContext();
            historyInfo = (ArrayList<HashMap<String, ArrayList>>) historyDataContext.getMyData();

            pointsAll = new ArrayList<LatLng>();
            LatLng latlngagain;
            int counter=0;
            // counter advances once per entry across all maps, so an entry is read only if its key
            // equals "Trip " plus its overall position; entries iterating as Trip 0, Trip 1 all
            // match, while a key met out of that order is skipped.
            for ( Map<String,ArrayList> map : historyInfo) {
                for(Map.Entry<String,ArrayList> mapEntry : map.entrySet()){
                    FNSV5Log.d("HistoryInfo",historyInfo.toString());
                    key=mapEntry.getKey();
                    value=mapEntry.getValue();
                    FNSV5Log.d("HistoryDicValue",key);
                    FNSV5Log.d("HistoryDicValue",value.toString());

                    if (key.equals("Trip "+counter)){
                        for ( HashMap<String,String> map1 : value) {
                            for (Map.Entry<String, String> mapEntry1 : map1.entrySet()) {
                                String key1 = mapEntry1.getKey();
                                String value1 = mapEntry1.getValue();
                                if (key1.equals("LatLngString")) {
                                    // LatLngString holds "latitude,longitude"; for example
                                    // "51.5,-0.12" becomes LatLng(51.5, -0.12), passing through
                                    // float on the way.
                                    String[] latlong= value1.split(",");
                                    float latitude =Float.parseFloat(latlong[0]);
                                    float longitude=Float.parseFloat(latlong[1]);
                                    latlngagain = new LatLng(latitude, longitude);
                                    pointsAll.add(latlngagain);
                                }
                            }
                        }
                    }
                    counter++;
                }}
            GlobalClass globalVariable2 = (GlobalClass) getApplicationContext();
            // Publishes the combined points of every matching trip, in iteration order, on the
            // application object.
            globalVariable2.setAllPointsInfo(pointsAll);
            return  null;
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            // Runs on the UI thread, which configureHistoryList needs because it touches views.
            configureHistoryList();
        }
    }

    /**
     * Builds one row per trip entry: sums the leg distances between consecutive points in miles,
     * converts the total to kilometres and pairs it with the DateString of the first and last
     * point. Each list must hold at least one point, since its first and last elements are read.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
        int counter=0;
        for ( Map<String,ArrayList> map : historyInfo) {
            for(Map.Entry<String,ArrayList> mapEntry : map.entrySet()){
                key=mapEntry.getKey();
                value=mapEntry.getValue();
                LogInfoObject obj1;
                float finalDist=0.0f;
                float tempDist;
                // Stops at size-1 because each leg needs point j+1, so a one-point trip has no
                // legs and shows 0.00 kms; NaN legs are left out so one bad leg cannot turn the
                // whole total into NaN.
                for (int j = 0; j < value.size() - 1; j++) {
                    tempDist = distanceInFloat(Float.parseFloat(value.get(j).get("Latitude")), Float.parseFloat(value.get(j).get("Longitude")), Float.parseFloat(value.get(j + 1).get("Latitude")), Float.parseFloat(value.get(j + 1).get("Longitude")));
                    if (!(Float.isNaN(tempDist))) {
                        finalDist = finalDist + tempDist;
                    }
                }
                DecimalFormat df = new DecimalFormat("0.00");
                // Miles times 1.6 gives kilometres: 69.09 miles becomes 110.544, shown as
                // "110.54"; Locale.US keeps the decimal separator a dot in every device locale.
                float tempfinalDist = finalDist * 1.6f;
                String gg =String.valueOf(tempfinalDist);
                String distanceFull=String.format(Locale.US,  "%.2f", tempfinalDist);
                System.out.println("distanceFull" + distanceFull);
                obj1=new LogInfoObject("Trip Distance : "+distanceFull+" kms", (value.get(0).get("DateString"))+"  -  "+(value.get(value.size()-1).get("DateString")));
                // counter always equals the current size, so add(counter, obj1) appends, and row
                // positions follow iteration order.
                results.add(counter, obj1);
                counter++;
            }}
        return results;
    }

}
