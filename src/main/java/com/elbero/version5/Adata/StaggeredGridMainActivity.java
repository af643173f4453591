/*
 * Shows a two-column staggered grid of ten fixed menu tiles and handles the options menu:
 * settings, store rating, an ID-change dialog, sign out and exit. In onCreate it takes the
 * MainActivity instance and its service binder from MainActivity's static fields, so MainActivity
 * must have set them before this activity starts. It also copies the tracking data passed in its
 * launching Intent into the application-wide GlobalClass, where other screens can read it.
 * Sign-out and the ID dialog's save button hand their work back to that MainActivity instance.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaggeredGridMainActivity extends AppCompatActivity {
    public MainActivity parentActivity;
    /**
     * Holds the most recently opened ID dialog, so the save listener can pass that dialog to
     * MainActivity.
     */
    public Dialog muid;
    public Boolean loggedin = true;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private Toolbar mToolbar;
    public Context context;
    /**
     * Self-reference set first thing in onCreate; the sign-out and exit handlers call
     * invalidateOptionsMenu and finish through it, so it must be assigned before any menu item is
     * handled.
     */
    public StaggeredGridMainActivity StaggeredGridMainActivity;
    /**
     * Copied from MainActivity in onCreate; sign-out only starts its Login task while this binder
     * is still alive.
     */
    public static IBinder dbService;
    public static Messenger mainMessenger;
    public Login loginScheduler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staggered_activity_main);
        StaggeredGridMainActivity=this;
        // Takes whatever MainActivity.iActivity holds at creation; it is later passed to the Login
        // task on sign-out.
        parentActivity =MainActivity.iActivity;
        StaggeredGridMainActivity.loggedin=true;
        dbService=MainActivity.dbService;
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Two columns laid out vertically, so tiles fill left and right columns and scroll
        // downward.
        gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gaggeredGridLayoutManager);
        // Tile order here is the order the adapter receives, so position 0 is the log tile.
        List<ItemObjects> gaggeredList = getListItemData();
        SolventRecyclerViewAdapter rcAdapter = new SolventRecyclerViewAdapter(StaggeredGridMainActivity.this, gaggeredList);
        recyclerView.setAdapter(rcAdapter);

            // Each extra is null when the launching Intent did not supply it, and that null is
            // stored in GlobalClass as is.
            Intent intent = getIntent();
            String[] livetrackinfo= intent.getStringArrayExtra("LiveTrackinfo");
            ArrayList<HashMap<String, String>> alertlist= (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("AlertList");
            ArrayList<HashMap<String, String>> ETAlist= (ArrayList<HashMap<String, String>>)intent.getSerializableExtra("ETAlist");
            ArrayList<HashMap<String,ArrayList>> SensorDetails= (ArrayList<HashMap<String,ArrayList>>)intent.getSerializableExtra("SensorDetails");


            // The cast holds only when the manifest names GlobalClass as the application class;
            // otherwise it throws ClassCastException.
            GlobalClass globalVariable = (GlobalClass) getApplicationContext();
            globalVariable.setLiveInfo(livetrackinfo);

            globalVariable.setAlertInfo(alertlist);
            globalVariable.setEtaInfo(ETAlist);
            globalVariable.setSensorsInfo(SensorDetails);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // onPrepareOptionsMenu runs before every display of the menu, so inflating only when the
        // menu is empty keeps items from being added again each time.
        if(m.size()==0) {
            getMenuInflater().inflate(R.menu.main_menu, m);
        }
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // The menu is inflated lazily in onPrepareOptionsMenu
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent i = new Intent(this, Settings.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.Rating) {
            // Tries the store app's market scheme first; when no app can handle it, the catch
            // below opens the same listing as a web page.
            final Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            System.out.println("URI " + uri);
            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it in its own task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try
            {
                startActivity(goToMarket);
            }
            catch (ActivityNotFoundException e)
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName())));
            }


            return true;
        }
        if (id == R.id.uuid) {
            // A new dialog is built on each selection and kept in muid, so both button listeners
            // act on the dialog just shown.
            muid=new Dialog(this);
            muid.setTitle(R.string.changeID);
            muid.setContentView(R.layout.changeid);
            Button uuid_save= (Button) muid.findViewById(R.id.saveButton);
            Button uuid_cancel= (Button) muid.findViewById(R.id.cancelButton);

            uuid_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is handed over before the call, so MainActivity's saveUUID sees
                    // the dialog built here rather than an earlier one.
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


            EditText et= (EditText) muid.findViewById(R.id.uuidfield);
            // Prefills the field with the current application ID so the user edits the existing
            // value.
            et.setText(V5GlobalVariables.APP_UUID);


            muid.show();

            return true;
        }




        if (id == R.id.sign_out) {

            StaggeredGridMainActivity.loggedin = false;//退出
            // The Login task runs on its own thread and only while the service binder is alive;
            // with a dead binder, sign-out still clears the flag and returns to MainActivity.
            if (dbService.isBinderAlive()) {
                loginScheduler = new Login(parentActivity, 6);
                new Thread(loginScheduler).start();
            }
            StaggeredGridMainActivity.invalidateOptionsMenu();
            Intent a = new Intent(getApplicationContext(), MainActivity.class);
            // If a MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes the
            // activities above it, this one included, and brings it to the front.
            a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(a);
            return true;
        }

        if (id == R.id.exit) {
            // Finishes only this activity; other activities in the task stay.
            StaggeredGridMainActivity.finish();
            return true;
        }
      // Items not handled above fall through to the superclass, which returns false for unknown
      // ids.
      return super.onOptionsItemSelected(item);
    }

    //数据加载
    private List<ItemObjects> getListItemData(){
        // Ten tiles, each a label and a drawable.
        List<ItemObjects> listViewItems = new ArrayList<ItemObjects>();
        listViewItems.add(new ItemObjects("Log Information ", R.drawable.loginfo));
        listViewItems.add(new ItemObjects("Tracker Details", R.drawable.tracker));
        listViewItems.add(new ItemObjects("Temperature Details", R.drawable.temperaturedetails));
        listViewItems.add(new ItemObjects("Alerts", R.drawable.alerts));
        listViewItems.add(new ItemObjects("ETA", R.drawable.eta));
        listViewItems.add(new ItemObjects("History", R.drawable.history1));
        listViewItems.add(new ItemObjects("Reports", R.drawable.reports));
        listViewItems.add(new ItemObjects("Gallery", R.drawable.gall1));
        listViewItems.add(new ItemObjects("Geofence", R.drawable.geofence));
        listViewItems.add(new ItemObjects("Landmark", R.drawable.landmark));

        return listViewItems;
    }
}
