/*
 * Downloads the landmark list from the server and shows it as a scrollable list of cards, with
 * local text search and toolbar menu actions. onCreate builds the parentSpinner lookup from three
 * parallel arrays (icon code to display name and image), wires up the list and its floating
 * buttons, and then calls getLandmarks. That method starts a getLandmarksAsync task. The task's
 * background step posts to the server and retries until it gets a response or the app exits. Its
 * UI step parses the JSON array into LandmarkInfo rows in result1 and installs a new
 * LandmarkAdapter. Search filters result1 in memory, while closing search or clearing the query
 * reloads from the server.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Activity for the landmark list. It is also the query listener for the toolbar SearchView, and
 * its GeofenceTypeFragment callbacks do nothing.
 */
public class LandmarkList extends AppCompatActivity implements GeofenceTypeFragment.GeofenceTypeFragmentListener, SearchView.OnQueryTextListener {
    /**
     * Set to this in onCreate. The menu handler uses it to reach loggedin, invalidateOptionsMenu
     * and finish.
     */
    public LandmarkList landmarkListActivity;

    /**
     * A new adapter is created on every successful load. It stays null until the first load
     * finishes, which is why onQueryTextChange checks result1 before using it.
     */
    public LandmarkAdapter la;
    private Toolbar mToolbar;

    // is it logged in ?
    public Boolean loggedin = true;
    public Context context;

    /**
     * Scratch fields from landmark_id through shortName are overwritten for each JSON element in
     * onPostExecute and then copied into a LandmarkInfo. After a load they hold the values of the
     * last element parsed.
     */
    protected String landmark_id;
    protected String latitude;
    protected String longitude;
    protected String radius;
    protected String colour;
    protected String description;
    protected String icontype;
    protected String metric;
    protected String keywords;
    protected String shortName;
    /**
     * Set only when an element's icontype matches a code in Subnames. With no match, the value
     * from the previous element (or null for the first) is copied into the row. ImageName behaves
     * the same way.
     */
    public String spinnerName;
    /**
     * Parsed server response; each element is one landmark.
     */
    public JSONArray ja;
    /**
     * Copy of parentSpinner, re-parsed from its string form at the start of each onPostExecute.
     */
    public JSONObject json;
    /**
     * The {name, img} entry for the code that matched, read while resolving ImageName.
     */
    public JSONObject json2;
    public String ImageName;
    /**
     * Full unfiltered list from the latest load. filter always starts from it, so each keystroke
     * filters the whole list, not the previous result.
     */
    public List<LandmarkInfo> result1;
    /**
     * Change-ID dialog. It is handed to MainActivity.iActivity before saveUUID is called.
     */
    public Dialog muid;
    public Login loginScheduler;
    /**
     * Taken from the static MainActivity.iActivity in onCreate and passed to Login on sign-out.
     */
    public MainActivity parentActivity;
    public static MainActivity iActivity;
    public Intent starterIntent;
    /**
     * Copied from MainActivity in onCreate. Sign-out calls isBinderAlive on it, so MainActivity
     * must have set it before this activity starts.
     */
    public static IBinder dbService;
    public RecyclerView recList;
    public static Messenger mainMessenger;
    public FloatingActionButton scrollUp, scrollDown, CreateGeofence;
    /**
     * Static, so the last choice from AlertDialogView is shared across instances.
     */
    public static String geofenceType;
    public String TrackerIDSelectedFromMap;

    /**
     * Display names. Index i in str, Subnames and strImages all describe the same icon type. A new
     * type must be inserted at the same position in all three. onCreate loops over str.length and
     * indexes the other two, so a shorter array throws ArrayIndexOutOfBoundsException, which the
     * JSONException catch does not handle.
     */
    public static String[] str = new String[]{"Default", "Administrative Boundry", "Airport", "Airport Runway", "Alligator", "Amphitheater",
            "Apartment Building", "Art Gallery", "ATM", "Bank", "Barbecue", "Barber", "Beach", "Bowling", "Bus Station", "Cafe", "Car Rental",
            "Car Wash", "Chiropractor", "Church", "Coffee", "Company", "Department Store", "Filling Station", "Fitness Center", "Ghost Town",
            "Harbor", "Hospital", "House", "Lake", "Landmark", "Library", "Mall", "Market", "Medical Store", "Monument", "Movie Theater",
            "Park & Ride", "Pizzaria", "Postal Code", "Prison", "Rail", "Restaurant", "Road", "School", "SuperMarket", "Taxi", "Telephone", "University",
            "Warehouse", "Water", "Work Office", "Bakery", "Butcher", "Convenience Store", "Day Care", "Dentist", "Fast Food", "Food Truck",
            "Grocery", "Kiosk", "High School", "Jazz Club", "Jewelery Store", "Kayak", "Art Museum", "Science Museum", "Outlet", "Planetarium", "Sandwich Shop",
            "Stadium", "Spa", "Tea House", "Tennis Club", "Workshop", "Zoo"};
    /**
     * Icon codes as the server sends them in icontype. They are the keys of parentSpinner and are
     * matched with case-sensitive equals. For a duplicated code, the later index wins both in
     * parentSpinner and in the parsing loops.
     */
    public static String[] Subnames = new String[]{"de", "adminbound", "airport", "airportrun",
            "alligator", "amphi", "aprtbldg", "artgal", "atm", "bank", "barbecue", "barber", "beach", "bowling", "busst", "cafe", "carrental", "carwash",
            "chiro", "church", "coffee", "company", "deptstore", "fillst", "fitness", "ghosttwn", "harbor", "hosp", "house", "lake", "landmark",
            "library", "mall", "market", "medic", "monument", "movieth", "parkride", "pizzaria", "zip", "prison", "rail", "rest", "rd", "school",
            "supermark", "taxi", "tele", "university", "wareh", "water", "workoff", "bakery", "butcher", "convenience", "daycare", "dentist", "fastfood",
            "foodtruck", "grocery", "kiosk", "highschool", "jazzclub", "jewelry", "kayak", "artmuseum", "sciencemuseum", "outlet", "planetarium",
            "sandwich", "stadium", "spa", "teahouse", "tennis", "workshop", "zoo"};
    /**
     * Image file names stored under "img" in parentSpinner and copied into each row's ImageName.
     */
    public static String[] strImages = new String[]{"dafault1.png", "administrativeboundary.png", "airport.png", "airport_runway.png",
            "alligator.png", "amphitheater.png", "apartment.png", "artgallery.png", "atm.png", "bank.png", "barbecue.png", "barber.png", "beach.png",
            "bowling.png", "busstop.png", "cafetaria.png", "carrental.png", "carwash.png", "chiropractor.png", "church.png", "coffee.png", "company.png",
            "departmentstore.png", "fillingstation.png", "fitness.png", "ghosttown.png", "harbor.png", "hospital_building.png", "house.png",
            "lake.png", "landmark.png", "library.png", "mall.png", "market.png", "medicalstore.png", "monument.png", "theater.png", "parkandride.png",
            "pizzaria.png", "postal.png", "prison.png", "train.png", "restaurant.png", "road.png", "school.png", "supermarket.png", "taxi.png",
            "telephone.png", "university.png", "warehouse.png", "water.png", "workoffice.png", "bread.png", "butcher.png", "conveniencestore.png",
            "daycare.png", "dentist.png", "fastfood.png", "foodtruck.png", "grocery.png", "kiosk.png", "highschool.png", "jazzclub.png", "jewelry.png",
            "kayak.png", "museum_art.png", "museum_science.png", "outlet.png", "planetarium.png", "sandwich.png", "stadium.png", "spa.png", "teahouse.png",
            "tennis.png", "workshop.png", "zoo.png",};

    // This is a JSON to get icontype like de->default,etc.
    public static JSONObject parentSpinner;
    /**
     * Order matters. parentSpinner is built before getLandmarks starts the load whose
     * onPostExecute reads it. scrollUp and scrollDown are assigned before any scroll or click can
     * reach the listeners that use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofencelist);
        landmarkListActivity = this;

        parentActivity = MainActivity.iActivity;

        landmarkListActivity.loggedin = true;
        dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        //Setting Actionbar properties
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        starterIntent = this.getIntent();

        // Rebuilt on every onCreate. Being static, it is shared by all instances.
        parentSpinner = new JSONObject();

        try {
            for (int i = 0; i < str.length; i++) {
                JSONObject user = new JSONObject();
                user.put("name", str[i]);
                user.put("img", strImages[i]);
                //   Placing the name and image like icontype and json
                parentSpinner.put(Subnames[i], user);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        recList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                        @Override
                                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                            switch (newState) {
                                                case RecyclerView.SCROLL_STATE_DRAGGING:
                                                    break;
                                            }
                                            super.onScrollStateChanged(recyclerView, newState);
                                        }

                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            // Negative dy means the content moved toward the top,
                                            // so the jump-to-top button is offered. Positive dy
                                            // offers jump-to-bottom, and dy of 0 changes nothing.
                                            if (dy < 0) {
                                                scrollUp.setVisibility(View.VISIBLE);
                                                scrollDown.setVisibility(View.GONE);
                                            }
                                            if (dy > 0) {
                                                scrollUp.setVisibility(View.GONE);
                                                scrollDown.setVisibility(View.VISIBLE);
                                            }
                                            super.onScrolled(recyclerView, dx, dy);
                                        }
                                    }
        );


        CreateGeofence = (FloatingActionButton) findViewById(R.id.imageButton);
        CreateGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SetLandmark to create a new landmark. The list is not refreshed here when
                // that screen returns.
                Intent intent = new Intent(v.getContext(), SetLandmark.class);
                v.getContext().startActivity(intent);
            }
        });

        scrollDown = (FloatingActionButton) findViewById(R.id.down);
        scrollUp = (FloatingActionButton) findViewById(R.id.up);
        // Hidden at start because the list opens at its top. Only one of the two buttons is
        // visible at a time.
        scrollUp.setVisibility(View.GONE);

        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollUp.setVisibility(View.VISIBLE);
                scrollDown.setVisibility(View.GONE);
                // Jumps to the last loaded row, once result1 has been loaded.
                if (result1 != null)
                    recList.scrollToPosition(result1.size() - 1);
            }
        });

        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recList.scrollToPosition(0);
                scrollUp.setVisibility(View.GONE);
                scrollDown.setVisibility(View.VISIBLE);
            }
        });

        getLandmarks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Registers this activity for typing. Closing the search view reloads the full list from
        // the server, and returning false keeps the SearchView's default close behaviour.
        getMenuInflater().inflate(R.menu.landmark_menu_with_search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                getLandmarks();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // result1 and la stay null until the first load has finished, and then nothing is
        // filtered. An empty query reloads the full list from the server, in addition to the
        // local filter.
        if (result1 == null)
            return true;
        // The filtered subset is animated into the existing adapter rather than replacing it.
        // Scrolling to 0 shows the best matches first.
        final List<LandmarkInfo> filteredModelList = filter(result1, query);
        la.animateTo(filteredModelList);
        recList.scrollToPosition(0);
        if (query.equals("")) {
            getLandmarks();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView, since filtering already runs on
        // every change.
        return false;
    }

    /**
     * Case-insensitive substring match on shortName only. An empty query matches every row.
     * Example: query "Air" becomes "air" and keeps "Airport North" but not "Lake Side".
     * toLowerCase uses the default locale.
     */
    private List<LandmarkInfo> filter(List<LandmarkInfo> models, String query) {
        query = query.toLowerCase();

        final List<LandmarkInfo> filteredModelList = new ArrayList<>();
        for (LandmarkInfo model : models) {
            final String text = model.shortName.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, NamedGeofence geofence) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean consumed = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.action_settings:
                Intent i = new Intent(this, Settings.class);
                startActivity(i);
                break;
            case R.id.Rating:
                // Tries the store app through the market scheme first. NO_HISTORY keeps it out of
                // the back stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it as its own task. If
                // no app handles that scheme, it falls back to the store web page.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                break;
            case R.id.uuid:
                // A new dialog is built on each selection and prefilled with APP_UUID. Save passes
                // the dialog to MainActivity so saveUUID can read the edited field. This code does
                // not dismiss the dialog on save.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);

                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);
                // OnClick for Save button
                uuid_save.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // update the control UUID
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });
                // OnClick for Cancel button
                uuid_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });
                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                break;

            case R.id.sign_out:
                // Marks the session logged out. A Login job runs on a new thread only if the
                // database service binder is still alive. MainActivity is then brought forward
                // with CLEAR_TOP, which removes activities stacked above it.
                landmarkListActivity.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    Thread loginTh = new Thread(loginScheduler);
                    loginTh.start();
                }
                landmarkListActivity.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.exit:
                // Finishes only this activity, not the rest of the task.
                landmarkListActivity.finish();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed()
    {
        // Replaces the default back behaviour. Instead of finishing this screen, it goes to
        // StaggeredGridMainActivity with CLEAR_TOP, which clears any activities above an existing
        // instance of it.
        Intent intent = new Intent(this, StaggeredGridMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void AlertDialogView() {
        // Single-choice dialog with nothing preselected (-1). Each tap shows a toast of the choice
        // and stores it in static geofenceType. Yes and No only show a toast.
        final CharSequence[] items = {"Polygon", "Circle"};

        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert Dialog with ListView and Radio button");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
                geofenceType = items[item].toString();
            }

        });

        //Defining button YES
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(LandmarkList.this, "Success", Toast.LENGTH_SHORT).show();
            }
        });

        //Defining button NO
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(LandmarkList.this, "Fail", Toast.LENGTH_SHORT).show();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }


    /**
     * Creates a new task for each call, because an AsyncTask instance can execute only once. Calls
     * from search close and empty queries can overlap, and each finishing task replaces result1
     * and the adapter. The "" argument is not read.
     */
    public void getLandmarks () {
        getLandmarksAsync getUp= new getLandmarksAsync();
        getUp.execute("");
    }

    private class getLandmarksAsync extends AsyncTask<String, String, String> {
        /**
         * Body of the last successful response, also returned from doInBackground.
         */
        String response = "";
        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> authResponse = new BasicResponseHandler();

            // Retries until the server answers or EXIT_APP is set. Each attempt uses fresh
            // clients. BasicResponseHandler throws a ClientProtocolException subclass for status
            // 300 and above, so non-success replies are retried like network errors. null is
            // returned only when EXIT_APP ends the loop.
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod;
                    postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getPOIList");

                    try {
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        // Passes the shared FNSApplication.httpContext, so whatever state that
                        // context holds applies to this request too.
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);
                        ahttp.close();
                        // Got a response from server, so can return now
                        return response;
                    } catch (ClientProtocolException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IllegalStateException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    } catch (IOException e) {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    ahttp.close();

                    Integer waitTime = 0;
                    // If there is a value for networkRefreshTime available from Settings screen, then use it
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {waitTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)) * 1000; }
                    // Else, if no "settings" or "Network Refresh Time" setting available..then use a default delay period of 10 seconds
                    if (waitTime <= 0) waitTime = 10000;
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short. The loop goes on to the next attempt.
                    System.out.println("Interrupted Exception " + e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Re-parsing gives a separate copy of the lookup for this pass. If parsing fails,
                // json keeps its previous value.
                json = (JSONObject) new JSONTokener(parentSpinner.toString()).nextValue();
            } catch (Exception e) {
            }

            // result is null when the app exits before a response arrives
            if (result != null && !result.equals("error")) {
                try {
                    // A new list replaces the old one. If an element lacks any of the keys read
                    // below, getString throws and the outer catch stops parsing there. The adapter
                    // then shows only the rows parsed before that element.
                    result1 = new ArrayList<>();
                    ja = new JSONArray(result);
                    for (int i = 0; i < ja.length(); i++) {
                        // Retrieve the data from response
                        latitude = ja.getJSONObject(i).getString("latitude");
                        longitude = ja.getJSONObject(i).getString("longitude");
                        radius = ja.getJSONObject(i).getString("radius");
                        colour = ja.getJSONObject(i).getString("color");
                        description = ja.getJSONObject(i).getString("description");
                        landmark_id = ja.getJSONObject(i).getString("id");
                        icontype = ja.getJSONObject(i).getString("icontype");
                        // Linear search of the codes, where the last match wins. Example: icontype
                        // "atm" sets spinnerName to "ATM".
                        for (int k = 0; k < Subnames.length; k++) {
                            if (icontype.equals(Subnames[k])) {
                                spinnerName = str[k];
                            }
                        }
                        try {
                            // Same search, this time reading the image from the lookup copy.
                            // Example: "atm" gives json2 {"name":"ATM","img":"atm.png"} and
                            // ImageName "atm.png".
                            for (int j = 0; j < Subnames.length; j++) {
                                if (icontype.equals(Subnames[j])) {
                                    json2 = json.getJSONObject(Subnames[j]);
                                    ImageName = (String) json2.get("img");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        metric = ja.getJSONObject(i).getString("metric");
                        keywords = ja.getJSONObject(i).getString("keywords");
                        shortName = ja.getJSONObject(i).getString("shortName");
                        // Each row gets its own LandmarkInfo, so later overwrites of the scratch
                        // fields do not change rows already added.
                        LandmarkInfo ci = new LandmarkInfo();
                        ci.latitude = latitude;
                        ci.longitude = longitude;
                        ci.radius = radius;
                        ci.colour = colour;
                        ci.description = description;
                        ci.landmark_id = landmark_id;
                        ci.icontype = icontype;
                        ci.metric = metric;
                        ci.keywords = keywords;
                        ci.ImageName = ImageName;
                        ci.spinnerName = spinnerName;
                        if (!shortName.equals(null)) {
                            ci.shortName = shortName;
                        }

                        result1.add(ci);
                    }
                } catch (Exception e) {
                }
                // A new adapter over the full result1 replaces any filtered view. Text still in
                // the search box is not reapplied until it changes again.
                la = new LandmarkAdapter(LandmarkList.this, result1);
                recList.setAdapter(la);
            }

            else {
                // Shown when the task returned null because the app was exiting, or when the
                // server replied with the literal "error".
                Toast.makeText(getApplicationContext(), "Landmarks are not available.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
