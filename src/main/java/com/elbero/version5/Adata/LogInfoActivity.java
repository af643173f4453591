/*
 * Shows device log fields as a readable, labelled list and offers action-bar commands for
 * settings, store rating, editing the app ID, signing out and exiting. onCreate binds the service
 * given by Login.dbintent, and the connection callbacks put the binder and a Messenger into static
 * fields that Login also reads; onDestroy unbinds. getDataSet reads the application's log map,
 * passes each raw hex value through parseLogInfoNames to get a label and display text, and hands
 * the pairs to LogInfoRecyclerViewAdapter. The loggedin flag links sign-out to the menu: signing
 * out clears it, and onPrepareOptionsMenu then empties the menu.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that holds the log list and the service binding for its own lifetime; several fields
 * are public or static so other classes can read them.
 */
public class LogInfoActivity extends AppCompatActivity {
    private static String LOG_TAG = "RecyclerViewActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar mToolbar;
    /**
     * Controls menu visibility in onPrepareOptionsMenu; onCreate sets it true and sign-out sets it
     * false.
     */
    public Boolean loggedin = true;
    public Context context;
    public LogInfoActivity loginfoActivity;
    public MainActivity parentActivity;
    public Dialog muid;
    public Login loginScheduler;
    /**
     * Static, so it outlives the instance; it is first copied from MainActivity.dbService, then
     * replaced by the binder from this activity's own connection.
     */
    public static IBinder dbService;
    public static IBinder locatorService;
    public String[] JstrStrings = new String[100];
    public static Messenger mainMessenger;

    /**
     * unbindService throws a RuntimeException when nothing is bound, for example after a failed
     * bindService, so the call is guarded. isFinishing tells a real close apart from a
     * configuration-change restart, and only a real close sets the global EXIT_APP flag.
     */
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(mConnection);

        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }
        if (isFinishing()) {
            FNSV5Log.e("Message", "Activity is finishing");
            V5GlobalVariables.EXIT_APP=true;
        }
    }

    /**
     * Callbacks arrive asynchronously after bindService; until onServiceConnected runs, dbService
     * still holds the binder copied from MainActivity.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Login sends its messages through this shared static Messenger, so it is set here and
            // set to null on disconnect.
            Login.mServiceMessenger = new Messenger(service);
            dbService = service;
        }

        public void onServiceDisconnected(ComponentName className) {
            Login.mServiceMessenger = null;

        }
    };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginfo);
        loginfoActivity = this;
        parentActivity = MainActivity.iActivity;
        loginfoActivity.loggedin = true;
        // Gives sign-out a binder to check even before this activity's own connection callback
        // fires.
        dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Bind Service
        try {
            // BIND_AUTO_CREATE starts the service if it is not already running, and it stays alive
            // for as long as this binding lasts.
            bindService(Login.dbintent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        // The RecyclerView's own size does not depend on the adapter's contents, so item changes
        // do not force a full relayout.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The data set is built once here; later changes to the log map do not show until the
        // activity is created again.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        // 1 = vertical list orientation
        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(this, 1);
        mRecyclerView.addItemDecoration(itemDecoration);
        FNSV5Log.i(FNSV5Log.Tags.INFO,"FNS MainActivity started");
        // Undoes the EXIT_APP flag that onDestroy sets when a previous instance finished.
        V5GlobalVariables.EXIT_APP=false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
                intent = new Intent(this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.Rating:
                // The market: scheme opens the store app; if no app handles it, the catch below
                // falls back to the web store page with the same package id.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a separate task, so Back returns here.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;
            case R.id.uuid:
                // A fresh dialog is created on each selection; saving is delegated to
                // MainActivity, which receives this dialog through its muid field before saveUUID
                // runs.
                muid = new Dialog(LogInfoActivity.this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

                // listener if click on save button
                uuid_save.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });
                // listener if click on cancel button
                uuid_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });
                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                // Pre-fills the field with the current global APP_UUID so the user edits the
                // existing value.
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                return true;
            case R.id.sign_out:
                loginfoActivity.loggedin = false;
                // The Login job, built with code 6, runs on its own thread only if the binder is
                // still alive; the menu update and navigation below happen in either case.
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6); //logout will be executed
                    new Thread(loginScheduler).start();
                }
                // Triggers onPrepareOptionsMenu, which now clears the menu because loggedin is
                // false.
                loginfoActivity.invalidateOptionsMenu();
                intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // this one included, instead of stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            case R.id.exit:
                loginfoActivity.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Inflates only when the menu is empty, so repeated calls add no duplicate items, and clears
     * it when logged out. Example: after sign-out the menu has items and loggedin is false, so the
     * menu is cleared and returned empty.
     */
    public boolean onPrepareOptionsMenu(Menu m) {
        if (m.size()==0&&loginfoActivity.loggedin) {
            getMenuInflater().inflate(R.menu.main_menu, m);
        }
        if (m.size()>0&&!loginfoActivity.loggedin) {
            m.clear();
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter
                .MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Clicks only log the position; the listener is registered again on every resume.
                Log.i(LOG_TAG, " Clicked on Item " + position);
            }
        });
    }

    //Metodo que parsea los datos de logs y pone los labels
    private Map<String, String> parseLogInfoNames(String name, String value){
        // Returns a one-entry map from display label to display text. Values are hex strings
        // parsed with radix 16, so a null or non-hex value throws NumberFormatException, which no
        // code here catches. Unknown names give an empty label and text, which getDataSet skips.
        int returnValue;
        String returnString;
        String returnname;
        Map<String,String> nameValue = new HashMap<String, String>();
        switch (name) {
            case "altitude":
                returnValue = Integer.parseInt(value, 16);
                returnString = String.valueOf(returnValue);
                returnname="Altitude";
                break;

            case "gopcode":
                returnValue = Integer.parseInt(value, 16);
                returnString = String.valueOf(returnValue);
                returnname="Gopcode";
                break;
            case "di1":
                returnValue = Integer.parseInt(value, 16);
                // Only exactly 1 counts as On: "01" gives On, while "00" and "02" both give Off.
                // The same rule applies to every digital input and output below.
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Input Status 1";
                break;
            case "di2":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Input Status 2";
                break;
            case "di3":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Input Status 3";
                break;
            case "do1":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Output Status 1";
                break;
            case "do2":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Output Status 2";
                break;
            case "do3":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "On" : "Off";
                returnname="Digital Output Status 3";
                break;
            case "hdop":
                // Integer division truncates: "1B" is 27, which shows as 2, not 2.7.
                returnValue = Integer.parseInt(value, 16)/10;
                String reshdop = String.valueOf(returnValue);
                returnString=reshdop;
                returnname="GPS HDOP";
                break;
            case "ibutton":
                returnValue = Integer.parseInt(value, 16);
                String resibutton = String.valueOf(returnValue);
                returnString=resibutton;
                returnname="iButton ID";
                break;
            case "ai1":
                // Millivolt-style scaling with truncation: "0D48" is 3400, which shows as "3 V".
                returnValue = Integer.parseInt(value, 16)/1000;
                String resai1 = String.valueOf(returnValue+ " V");
                returnString=resai1;
                returnname="Analog Input 1";
                break;
            case "ai2":
                returnValue = Integer.parseInt(value, 16)/1000;
                String resai2 = String.valueOf(returnValue+ " V");
                returnString=resai2;
                returnname="Analog Input 2";
                break;
            case "ai3":
                returnValue = Integer.parseInt(value, 16)/1000;
                String resai3 = String.valueOf(returnValue+ " V");
                returnString=resai3;
                returnname="Analog Input 3";
                break;
            case "ai4":
                returnValue = Integer.parseInt(value, 16)/1000;
                String resai4 = String.valueOf(returnValue+ " V");
                returnString=resai4;
                returnname="Analog Input 4";
                break;
            case "sats":
                returnValue = Integer.parseInt(value, 16);
                String ressats = String.valueOf(returnValue);
                returnString=ressats;
                returnname="No. of Satellites Visible";
                break;
            case "gpspow":
                returnValue = Integer.parseInt(value, 16);
                String resgpspow = null;
                // Any value other than 0 or 1 leaves the text null, so the list item gets a null
                // value.
                switch (returnValue) {
                    case 0:
                        resgpspow = "Connected";
                        break;
                    case 1:
                        resgpspow = "Short Circuit";
                        break;
                }
                returnString=resgpspow;
                returnname="GPS Power";
                break;
            case "epv":
                returnValue = Integer.parseInt(value, 16)/1000;
                // Same truncating division as the analog inputs, but the unit is joined without a
                // space, as in "12V".
                String resepv = String.valueOf(returnValue+ "V");
                returnString=resepv;
                returnname="External Power Voltage";
                break;

            case "move":
                returnValue = Integer.parseInt(value, 16);
                returnString = returnValue == 1 ? "Moving" : "Not moving";
                returnname="Moving Status";
                break;
            case "pdop":
                // Same truncating divide-by-ten as HDOP.
                returnValue = Integer.parseInt(value, 16)/10;
                String respdop = String.valueOf(returnValue);
                returnString=respdop;
                returnname="GPS PDOP";
                break;
            case "gsmlevel":
                returnValue = Integer.parseInt(value, 16);
                String resgsmlevel = String.valueOf(returnValue);
                returnString=resgsmlevel;
                returnname="GSM Signal Level";
                break;
            default:
                returnString = "";
                returnname="";
        }
        // Exactly one entry goes in on every path, including the empty-label default.
        nameValue.put(returnname,returnString);
        return  nameValue;
    }

    /**
     * Builds the adapter's items in the order the log map's entrySet yields them, one item per
     * recognised key.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
        // The cast needs the application class to be GlobalClass; any other class throws
        // ClassCastException here.
        GlobalClass globalVariable3 = (GlobalClass) getApplicationContext();
        Map<String, String> logmap = globalVariable3.getLogMap();
        int counter=0;
        LogInfoObject obj;
        for (Map.Entry<String,String> entry : logmap.entrySet()) {
            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
            Map<String,String> logvalues = parseLogInfoNames(entry.getKey(),entry.getValue());
            for (Map.Entry<String,String> entry1: logvalues.entrySet()) {
                // Drops the empty label that parseLogInfoNames returns for unrecognised keys.
                if (!(entry1.getKey().equals(""))) {
                    // LogInfoObject takes the display value first and the label second.
                    obj = new LogInfoObject(entry1.getValue(), entry1.getKey());
                    // counter always equals results.size(), so adding at that index appends to the
                    // end of the list.
                    results.add(counter, obj);
                    counter++;
                }
            }
        }
    return results;
    }
}
