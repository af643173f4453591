/*
 * A fragment that shows the home list layout and acts as the message hub for the login and tracker
 * screens. Its static fields hold messengers and binders that other classes read and write. The
 * two ServiceConnection fields fill in the locator-service and database-service handles when a
 * binding connects. IncomingHandler then handles messages by their what code: it starts tracker
 * loading after login, fills the login form, shows the trackers grid, passes list updates on to
 * the maps messenger, tells the locator service about new settings, or runs a reflective callback.
 * The static currentPage field records which view is showing.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class homelListFragment extends Fragment {

    public static MainActivity iActivity;
    public static homelListFragment myhomelistFragment;
    public static TrackersDisplay trackersDisplay;
    public static ScrollView trackersGrid;
    public static String TrackingID;
    public static TableLayout trackersTable;
    /**
     * Case 4 sends map updates here only when this is non-null, so updates are silently dropped
     * until something assigns it.
     */
    public static Messenger MapsMessenger;
    public static IBinder dbService;
    /**
     * mainMessenger is replaced with a fresh handler each time onCreateView runs.
     * locatorServiceMessenger is cleared when the locator service disconnects.
     */
    public static Messenger mainMessenger, locatorServiceMessenger;
    public static IBinder locatorService;
    public static Intent locatorIntent;

    public static Boolean BindedOnCreate = true;

    /**
     * Returns a new instance of this fragment.
     */
    public static homelListFragment newInstance() {
        homelListFragment fragment = new homelListFragment();
        return fragment;
    }

    public homelListFragment() {
    }

    public MainActivity parentActivity;
    public TrackersLoader trackersLoader;

    public Boolean loggedin = false;
    /**
     * This is static, so it is shared across fragment instances. It starts on the loading page, is
     * set to the login page by case 2 and to the trackers grid by case 3.
     */
    public static int currentPage = R.id.loadingPage;
    public RelativeLayout menu;
    public Dialog muid;
    /**
     * On connect it stores both the messenger and the raw binder. On disconnect only the messenger
     * is cleared, so locatorService keeps the last binder while case 8 stops sending.
     */
    public ServiceConnection locatorConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            locatorServiceMessenger = new Messenger(service);
            locatorService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locatorServiceMessenger = null;
        }
    };

    /**
     * This publishes the database-service messenger through Login's static field, so Login sees
     * null after a disconnect. dbService is left holding the old binder.
     */
    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            Login.mServiceMessenger = new Messenger(service);
            dbService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Login.mServiceMessenger = null;
        }
    };
    public Button signInButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.homelist, container, false);

        // The default Handler constructor binds to the current thread's Looper, and onCreateView
        // runs on the UI thread, so handleMessage can touch views directly.
        mainMessenger = new Messenger(new IncomingHandler());

        // The loader is built here but only started by case 1. That case starts the loader found
        // on the message's activityObject, not this field directly.
        trackersLoader = new TrackersLoader(this.getActivity());

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast on the next step throws ClassCastException if this fragment is attached to any
        // activity other than MainActivity.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(1);


    }


    @SuppressLint("HandlerLeak")
    public static class IncomingHandler extends Handler {
        @SuppressLint("UseValueOf")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://Success
                    MiscClasses.LoginMessage mlm = (MiscClasses.LoginMessage) msg.obj;
                    // The loader runs on its own thread. Clearing loginScheduler and setting
                    // loggedin then lets invalidateOptionsMenu rebuild the menu for the logged-in
                    // state.
                    new Thread(mlm.activityObject.trackersLoader).start();
                    mlm.activityObject.loginScheduler = null;

                    mlm.activityObject.loggedin = true;
                    mlm.activityObject.invalidateOptionsMenu();


                    break;
                case 2:
                    MiscClasses.LoginMessage mlm2 = (MiscClasses.LoginMessage) msg.obj;

                    EditText tusername = (EditText) mlm2.activityObject.findViewById(R.id.ti_username);
                    EditText tpassword = (EditText) mlm2.activityObject.findViewById(R.id.ti_password);
                    Spinner stimezone = (Spinner) mlm2.activityObject.findViewById(R.id.dd_timezones);

                    tusername.setText(mlm2.gp.username);
                    tpassword.setText(mlm2.gp.password);
                    String[] timezones = mlm2.activityObject.getResources().getStringArray(R.array.tzlist);
                    // This is a linear search for the saved timezone. If there is no match, i ends
                    // equal to the length and falls back to 0. For example, with three entries and
                    // no match, i becomes 3 and is reset to 0, so the first timezone is selected.
                    int i;
                    for (i = 0; i < timezones.length; i++)
                        if (timezones[i].equals(mlm2.gp.timezone))
                            break;
                    if (i == timezones.length) i = 0;
                    stimezone.setSelection(i, true);

                    mlm2.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
                    mlm2.activityObject.findViewById(R.id.loginPage).setVisibility(View.VISIBLE);

                    currentPage = R.id.loginPage;
                    mlm2.activityObject.loginScheduler = null;
                    break;
                case 3:

                    MiscClasses.TrackersMessage tmsg = (MiscClasses.TrackersMessage) msg.obj;

                    tmsg.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);


                    // The keyboard is hidden and the login fields are disabled before the grid is
                    // built, so the earlier login inputs can no longer be edited.
                    tmsg.activityObject.getWindow()
                            .setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    tmsg.activityObject.findViewById(R.id.ti_username).setEnabled(false);
                    tmsg.activityObject.findViewById(R.id.ti_password).setEnabled(false);
                    trackersGrid = (ScrollView) tmsg.activityObject.findViewById(R.id.trackersGrid);
                    TrackersDisplay.createList(tmsg.activityObject,
                            trackersGrid, tmsg.list);
                    trackersGrid.setVisibility(View.VISIBLE);
                    currentPage = R.id.trackersGrid;
                    break;
                case 4:
                    tmsg = (MiscClasses.TrackersMessage) msg.obj;
                    // updateList returns null when there is nothing to forward. Otherwise the JSON
                    // is re-sent under the same what code of 4, and a RemoteException is ignored.
                    JSONObject obj = TrackersDisplay.updateList(tmsg.list);
                    if (obj != null) {
                        Message mapsmsg = new Message();
                        mapsmsg.what = 4;
                        mapsmsg.obj = obj;
                        if (MapsMessenger != null) {
                            try {
                                MapsMessenger.send(mapsmsg);
                            } catch (RemoteException e) {
                            }
                        }
                    }
                    break;
                case 8:
                    FNSV5Log.i(FNSV5Log.Tags.INFO, "Settings Updated");
                    if (locatorServiceMessenger != null) {
                        Message Lmsg = new Message();
                        // Code 16 carries no payload and only tells the locator service that
                        // settings changed. Nothing is sent if the service is not connected.
                        Lmsg.what = 16;
                        try {
                            locatorServiceMessenger.send(Lmsg);
                        } catch (RemoteException e) {

                        }
                    }
                    break;

                case 65533:
                    MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
                    // The method is invoked only when isCallback is set, with arguments passed as
                    // the varargs array. Any exception it throws, and any access failure, is
                    // swallowed.
                    if (m.isCallback) {
                        try {
                            m.method.invoke(m.methodObject, m.arguments);
                        } catch (InvocationTargetException e) {

                        } catch (IllegalAccessException e) {

                        }
                    }
                    break;
                default:
                    // Unknown codes fall through to the base Handler, which does nothing with
                    // them.
                    super.handleMessage(msg);
            }
        }

    }


}
