/*
 * Lists alerts handed over by the launching intent. The "AlertsInfo" extra, a list of string maps,
 * becomes a RecyclerView of LogInfoObject rows built from each map's "description" and
 * "dateString". The toolbar menu opens Settings, rates the app in the store, changes the device ID
 * through MainActivity, signs out by running Login on a new thread, or finishes this activity. It
 * reads MainActivity's static iActivity and dbService, so MainActivity must have set them before
 * this activity starts.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertsInfoActivity extends AppCompatActivity {

    private static String LOG_TAG = "RecyclerViewActivity";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar mToolbar;

    public Context context;
    public static IBinder dbService;
    public static Messenger mainMessenger;

    public static MainActivity iActivity;
    public AlertsInfoActivity alertsInfoActivity;
    public MainActivity parentActivity;

    public Boolean loggedin = true;
    public Dialog muid;
    public TextView headerText;
    public Login loginScheduler;

    public ArrayList<HashMap<String, String>> AlertsInfo;
    public String[] LiveInfoKeys = {"Name", "FSCode", "Tracker ID", "Latitude", "Longitude", "Street Address", "City", "Country", "Date Time", "Speed", "Date", "Time", "Duration"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);

        alertsInfoActivity = this;
        parentActivity = MainActivity.iActivity;
        alertsInfoActivity.loggedin = true;
        // Sign-out calls isBinderAlive on this binder, so MainActivity.dbService must not be null
        // when this activity is created.
        dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // let's get rid of that text left of icon
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // The extra must be an ArrayList of HashMap<String, String>. getDataSet reads its size, so
        // the extra must be present.
        AlertsInfo = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("AlertsInfo");

        headerText = (TextView) findViewById(R.id.headerText);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // getDataSet writes headerText, which is why the header view is found before this line.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemDecoration itemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        // This resets the global exit flag. Loops that run while it is false, such as the geofence
        // save tasks, keep retrying after this point.
        V5GlobalVariables.EXIT_APP = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handled items return true; any other item is passed to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
                break;
            case R.id.Rating:
                // The market: URI opens the store app. If no app can handle it, the catch opens
                // the store's web page for the same package name.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of this app's back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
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
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);
                uuid_save.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(android.view.View v) {
                        // The dialog is handed to MainActivity.iActivity before saveUUID runs, so
                        // the save works with this dialog rather than one of its own.
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });
                uuid_cancel.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(android.view.View v) {
                        muid.cancel();
                    }
                });
                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                // The field is prefilled with the current V5GlobalVariables.APP_UUID.
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                break;
            case R.id.sign_out:
                alertsInfoActivity.loggedin = false;
                // Login runs with code 6 on a new thread only while the service binder is alive.
                // The menu is refreshed and MainActivity opened either way.
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    new Thread(loginScheduler).start();
                }
                alertsInfoActivity.invalidateOptionsMenu();
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
                // activities above it, this one included, are finished.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                break;
            case R.id.exit:
                // Only this activity is finished; MainActivity stays on the back stack.
                alertsInfoActivity.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        // The click listener is attached again on every resume. It only logs the position of the
        // tapped row.
        super.onResume();
        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }

    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
        headerText.setText("Alerts ");

        // Rows keep the order of the list, so two maps give two rows in that order. A map missing
        // either key gives null for that field. An empty list shows no rows but still sets the
        // header.
        for (int index = 0; index < AlertsInfo.size(); index++) {
            LogInfoObject obj = new LogInfoObject(AlertsInfo.get(index).get("description"),
                    AlertsInfo.get(index).get("dateString"));
            results.add(index, obj);
        }
        return results;
    }
}
