/*
 * Shows the ETA data passed in the launching intent as a four-row list (current position,
 * destination, ETA time, ETA distance), with a toolbar menu for settings, rating, changing the app
 * UUID, signing out and exiting. onCreate reads the "ETAInfo" extra, binds mConnection to
 * Login.dbintent and builds the RecyclerView adapter from getDataSet. When the service connects,
 * its binder goes into the static dbService and a Messenger for it into Login.mServiceMessenger.
 * The loggedin flag links the menu handlers: signing out clears it, so the next
 * onPrepareOptionsMenu empties the menu. onDestroy unbinds and, only when the activity is
 * finishing, raises the global exit flag.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class ETAInfoActivity extends AppCompatActivity {
    public Context context;
    private static String LOG_TAG = "RecyclerViewActivity";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    public ETAInfoActivity etainfoActivity;
    /**
     * Read by onPrepareOptionsMenu to choose between inflating and clearing the menu; it starts
     * true, and only the sign-out item sets it to false.
     */
    public Boolean loggedin = true;
    /**
     * Static, so it is shared by every instance; onCreate seeds it from MainActivity.dbService,
     * onServiceConnected replaces it with the bound binder, and sign-out checks isBinderAlive on
     * it.
     */
    public static IBinder dbService;
    public static IBinder locatorService;
    public static Messenger mainMessenger;
    public Login loginScheduler;
    public Dialog muid;
    /**
     * Unchecked copy of the intent extra, null when the extra is absent; only the first map is
     * read, through the keys current, destination, ETAtime and ETAdistance.
     */
    public ArrayList<HashMap<String, String>> ETAInfo;
    /**
     * Taken from MainActivity.iActivity in onCreate and handed to the Login task started on
     * sign-out.
     */
    public MainActivity parentActivity;
    private Toolbar mToolbar;

    /**
     * The same object must be passed to bindService in onCreate and unbindService in onDestroy for
     * the unbind to match the bind.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Lets Login send messages to the bound service; onServiceDisconnected sets it back to
            // null when the service goes away.
            Login.mServiceMessenger = new Messenger(service);
            ETAInfoActivity.dbService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName component) {
            Login.mServiceMessenger = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any RuntimeException from the unbind call is caught and logged, so destroying the
        // activity does not crash if the connection is not bound.
        try {
            unbindService(mConnection);
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

        // isFinishing separates a real finish (back press, finish()) from destruction for a
        // configuration change, so only a real finish marks the app for exit.
        if (this.isFinishing()) {
            FNSV5Log.e("Message", "Activity is finishing");
            // finishing .. flag the app for exit
            V5GlobalVariables.EXIT_APP = true;
        }
    }

    public TextView headerText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.loginfo);

        // The menu handlers reach the activity through this field rather than through this.
        etainfoActivity = this;
        parentActivity= MainActivity.iActivity;

        // set the flag to true when the activity starts
        etainfoActivity.loggedin = true;
        // Gives sign-out a binder to check even before onServiceConnected has run.
        dbService = MainActivity.dbService;

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        // getSupportActionBar returns the toolbar just installed by setSupportActionBar, so these
        // calls style that toolbar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        Intent intent = getIntent();
        ETAInfo =  (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("ETAInfo");
        // Must be looked up before getDataSet runs below, because getDataSet writes the header
        // text.
        headerText = (TextView) findViewById(R.id.headerText);

        try {
            // A failed bind is only logged; the activity still shows its list without the service.
            bindService(Login.dbintent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets a list built once here, so later changes to ETAInfo do not alter the
        // rows shown.
        mAdapter = new LogInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);
        // divider

        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        mRecyclerView.addItemDecoration(itemDecoration);



        FNSV5Log.i(FNSV5Log.Tags.INFO, "FNS MainActivity started");
        // Resets the exit flag that a previous finishing instance may have set in onDestroy.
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Every item handled below reports true; only the default case asks the superclass.
        boolean ret = true;

        switch (id) {
            case R.id.action_settings:
                Intent intent = new Intent(this, Settings.class);
                this.startActivity(intent);
                break;

            case R.id.Rating:
                // The market scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException is caught and the same package page is opened as a web
                // URL instead.
                Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    this.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    this.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
                }
                break;

            case R.id.uuid:
                // A new dialog is built on each selection and kept in muid, so the save listener
                // can hand this exact dialog to MainActivity.
                this.muid = new Dialog(this);
                this.muid.setTitle(R.string.changeID);
                this.muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

                uuid_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Assigns this dialog to MainActivity's muid before calling saveUUID
                        // there, so that method finds this dialog in muid.
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
                    }
                });

                uuid_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        muid.cancel();
                    }
                });

                EditText et = (EditText) this.muid.findViewById(R.id.uuidfield);
                // Prefills the field with the current app UUID so the user edits the existing
                // value.
                et.setText(V5GlobalVariables.APP_UUID);

                this.muid.show();
                break;

            case R.id.sign_out:
                // Cleared before invalidateOptionsMenu below, so the onPrepareOptionsMenu call it
                // triggers sees false and clears the menu.
                etainfoActivity.loggedin = false;
                // The Login task is started only while the binder is alive; the return to
                // MainActivity below happens either way.
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    Thread thread = new Thread(loginScheduler);
                    thread.start();
                }

                etainfoActivity.invalidateOptionsMenu();
                intent = new Intent(this.getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings back a running MainActivity and finishes the activities above
                // it in the task, this one included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);

                break;

            case R.id.exit:
                // finish() leads to onDestroy with isFinishing true, which sets EXIT_APP.
                etainfoActivity.finish();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu m) {

        // Inflates only into an empty menu while logged in and clears only a filled menu while
        // logged out. Example: after sign-out, loggedin is false, so the first check fails, and
        // the filled menu is cleared; on later calls size is 0, so neither branch runs and the
        // menu stays empty.
        if (m.size() == 0 && etainfoActivity.loggedin == true) {
            getMenuInflater().inflate(R.menu.main_menu, m);
        }

        if ( m.size() > 0 && etainfoActivity.loggedin == false) {
            m.clear();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no ETA data, only a hint toast is shown; otherwise a click listener is set again on
        // each resume, and it only logs the clicked position.
        if (ETAInfo == null)
        {
            Toast.makeText(getApplicationContext(), "Please set a marker on map for ETA Destination Point",
                    Toast.LENGTH_LONG).show();
        }
        else{
            ((LogInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener(new LogInfoRecyclerViewAdapter
                    .MyClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    Log.i(LOG_TAG, " Clicked on Item " + position);
                }
            });
        }
    }

    /**
     * Builds the rows in a fixed order from the first map of ETAInfo; a missing key yields a row
     * with a null value. Also sets the header text, so headerText must already be assigned.
     */
    private ArrayList<LogInfoObject> getDataSet() {
        ArrayList<LogInfoObject> results = new ArrayList<LogInfoObject>();
        headerText.setText("ETA ");

        // no ETA data was passed: show an empty list
        if (ETAInfo == null || ETAInfo.isEmpty()) {
            return results;
        }

                LogInfoObject obj1 = new LogInfoObject(ETAInfo.get(0).get("current"),
                        "Current");
               LogInfoObject obj2= new LogInfoObject(ETAInfo.get(0).get("destination"),
                        "Destination");
                LogInfoObject obj3= new LogInfoObject(ETAInfo.get(0).get("ETAtime"),
                        "ETA Time");
                LogInfoObject obj4= new LogInfoObject(ETAInfo.get(0).get("ETAdistance"),
                        "ETA Distance");
                // The explicit indices equal plain append order, giving current, destination, ETA
                // time, ETA distance.
                results.add(0, obj1);
                results.add(1, obj2);
                results.add(2, obj3);
                results.add(3, obj4);
        return results;
    }

}
