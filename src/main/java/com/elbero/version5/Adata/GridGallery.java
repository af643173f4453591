/*
 * Shows a grid of gallery images for the tracker id held in the application-wide GlobalClass.
 * onCreate builds the feed URL from that id, attaches an adapter to an empty list and starts
 * AsyncHttpTask. That task fetches the feed off the main thread and retries after a wait until it
 * gets a response or the global exit flag is set. onPostExecute passes the text to parseResult,
 * which adds a GridItem per JSON element to the list the adapter shares and refreshes the grid.
 * The options menu opens settings, the store page or an id-change dialog saved through
 * MainActivity, and handles exit and sign-out.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class GridGallery extends AppCompatActivity {

    public static MainActivity iActivity;
    private static final String TAG = GridGallery.class.getSimpleName();
    public Login loginScheduler;
    public Boolean loggedin = true;
    private Toolbar mToolbar;
    /**
     * Set to this in onCreate; the menu handlers call finish and invalidateOptionsMenu through it.
     */
    public GridGallery gridgallery;
    public static Messenger mainMessenger;
    public static IBinder dbService;
    public MainActivity parentActivity;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter mGridAdapter;
    /**
     * The same list object is held by mGridAdapter, so items added here show only after
     * notifyDataSetChanged.
     */
    private ArrayList<GridItem> mGridData;
    private String FEED_URL = "";
    public Context context;
    public String image_url = "";
    public Dialog muid;
    /**
     * Read from GlobalClass in onCreate; a null id is concatenated into the feed URL as the text
     * "null".
     */
    public String TrackerIDSelectedFromMap;
    /**
     * Holds the last response body; it is written on the background thread and is what
     * doInBackground returns.
     */
    public String imageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridview);

        gridgallery = this;
        // Kept so that sign-out can hand MainActivity's instance to Login.
        parentActivity = MainActivity.iActivity;
        gridgallery.loggedin = true;
        // Copied from MainActivity; sign-out starts Login only while this binder is alive.
        dbService = MainActivity.dbService;

        // Setup toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        GlobalClass globalVariable = (GlobalClass) getApplicationContext();
        this.TrackerIDSelectedFromMap = globalVariable.getTrackingId();

        // For a tracker id of 42 the query part is
        // "?mode=fleet&fx=getTrackerGallery&tid=42&device=android", appended to SERVER_URL.
        FEED_URL = V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=getTrackerGallery&tid=" + TrackerIDSelectedFromMap + "&device=android";

        mGridView = (GridView) findViewById(R.id.gridView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        //Initialize with empty data
        mGridData = new ArrayList<>();
        mGridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, mGridData);
        mGridView.setAdapter(mGridAdapter);

        //Start download
        new AsyncHttpTask().execute(FEED_URL);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent3 = new Intent(this, Settings.class);
                startActivity(intent3);
                break;
            case R.id.Rating:


                // The market scheme is handled by the store app; if nothing can open it, the catch
                // falls back to the web store page.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                    startActivity(intent2);
                }
                // Returns at once rather than breaking out, though the result is the same true.
                return true;
            case R.id.exit:
                gridgallery.finish();
                break;
            case R.id.uuid:
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);
                uuid_save.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Saving goes through MainActivity, which reads the id from this dialog.
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });
                uuid_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });
                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                // Pre-fills the field with the current global id so the user edits the existing
                // value.
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                break;
            case R.id.sign_out:
                // Cleared before invalidateOptionsMenu, so the rebuilt menu reflects the
                // signed-out state.
                gridgallery.loggedin = false;
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    new Thread(loginScheduler).start();
                }
                gridgallery.invalidateOptionsMenu();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                // this one included, rather than stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Joins lines without separators, so an input of "a\nb" yields "ab"; the stream is closed only
     * after it has been read to the end.
     */
    String streamToString(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        String result = "";
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        if (null != in) {
            in.close();
        }
        return result;
    }


    /**
     * Expects a JSON array of objects, each with description, id and image keys. A missing key
     * throws JSONException, which is logged; items added before it stay in the list, but
     * notifyDataSetChanged is not reached.
     */
    private void parseResult(String result) {
        try {
            JSONArray ja = new JSONArray(result);

            for (int i = 0; i < ja.length(); i++) {
                String desc = ja.getJSONObject(i).getString("description");
                GridItem item = new GridItem();
                item.setTitle(desc);
                item.setTAG(ja.getJSONObject(i).getString("id"));
                String imageUrlUpdated = ja.getJSONObject(i).getString("image");
                // Removes every pair of consecutive single quotes, for example "''/7.jpg" becomes
                // "/7.jpg".
                imageUrlUpdated = imageUrlUpdated.replaceAll("''", "");

                // No separator is added, so an image value of "/7.jpg" gives SERVER_URL +
                // "/images/tracker_gallery/7.jpg".
                item.setImage(V5GlobalVariables.SERVER_URL + "/images/tracker_gallery" + imageUrlUpdated);
                mGridData.add(item);
            }
            // Safe to touch the adapter here because parseResult is called from onPostExecute on
            // the main thread.
            mGridAdapter.notifyDataSetChanged();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public class AsyncHttpTask extends AsyncTask<String, Void, String> {

        HttpGet getMethod;

        JSONArray jarr;

        @Override
        protected String doInBackground(String... params) {
            Integer result = 0;
            try {
                // BasicResponseHandler returns the body as a string for 2xx responses and throws a
                // ClientProtocolException subtype for statuses of 300 and above, which the retry
                // path below catches.
                ResponseHandler<String> authResponse = new BasicResponseHandler();
                // Each pass makes one request attempt; only a stored response or the EXIT_APP flag
                // leaves the loop normally.
                while (!V5GlobalVariables.EXIT_APP) {
                    try {
                        // A new client is made on each pass and closed on both the success and
                        // failure paths, so no client outlives one attempt.
                        // When the tracker id is null, getMethod is not assigned here and keeps
                        // any value from an earlier pass; on the first pass it is still null, and
                        // setParams then throws, ending in the outer catch before a client is made.
                        if (TrackerIDSelectedFromMap != null)
                            getMethod = new HttpGet(FEED_URL);

                        HttpParams httpParameters = new BasicHttpParams();
                        // Set the timeout in milliseconds until a connection is established.
                        // The default value is zero, that means the timeout is not used.
                        int timeoutConnection = 3000;
                        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                        // Set the default socket timeout (SO_TIMEOUT)
                        // in milliseconds which is the timeout for waiting for data.
                        int timeoutSocket = 5000;
                        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                        getMethod.setParams(httpParameters);
                        AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        try {
                            // The request runs with the application-wide
                            // FNSApplication.httpContext rather than a fresh context per attempt.
                            imageArray = ahttp.execute(getMethod, authResponse, FNSApplication.httpContext);
                            ahttp.close();
                            // A successful body ends the loop and becomes the task result.
                            return imageArray;


                        } catch (ClientProtocolException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        } catch (IOException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        } catch (IllegalStateException e) {
                            FNSV5Log.e("Error", e.getMessage());
                        }
                        ahttp.close();
                        Integer waitTime = 0;
                        // The setting is a count of seconds, so "30" gives 30000 ms; a null, "0"
                        // or negative value falls back to 10000 ms. A non-numeric value throws
                        // NumberFormatException, which the outer catch takes, ending the loop.
                        if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                            waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                        }
                        if (waitTime <= 0) waitTime = 10000;
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {

                    }
                }
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
            }
            // Reached only through the outer catch, so this is null unless a response had already
            // been stored.
            return imageArray;
        }

        @Override
        protected void onPostExecute(String result) {
            // The result is null when the download loop ended without a response; the grid then
            // stays empty.
            if (result != null)
                parseResult(result);
            // Hidden whether or not a result arrived, so the bar never stays up after the task
            // ends.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
