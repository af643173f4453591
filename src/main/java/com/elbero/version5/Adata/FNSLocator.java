/*
 * Background service that reads tracking settings from a database service, registers location
 * listeners, and sends each fix as a comma-separated "#FNSLOC" packet through FNSSend. onCreate
 * binds to dbintent. On connect, getGlobals sends a globals request and then getSettings a
 * settings request, each carrying mServiceMessenger's binder and a reflective callback that
 * IncomingHandler invokes when the reply message arrives. readSettingsParams copies the values
 * into V5GlobalVariables.Settings and calls initiateService, which starts the sender thread and
 * initListeners. Listeners, the LocationManager, the messengers and the live instance are kept in
 * static fields, so the static handler can reach them through iLocator.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class FNSLocator extends Service {
    public static final String tag = "FNSLocator";
    /**
     * Static so that initListeners and onDestroy can unregister them: listener1 is the network
     * listener, listener2 the GPS listener and listener3 the overspeed listener.
     */
    public static LocationListener listener1;
    public static LocationListener listener2;
    public static LocationListener listener3;
    public static Intent dbintent;
    /**
     * Label passed to each listener group and shown in its log line; it goes up by one after each
     * registration round, so the first group logs 0 and the next 1.
     */
    public static Integer callCounter = 0;
    /**
     * Set in onCreate so the static IncomingHandler can call initListeners on the running service.
     */
    public static FNSLocator iLocator;
    /**
     * Assigned in initiateService; the removeUpdates calls touch it only when a listener is
     * non-null, which happens only after initListeners has run.
     */
    public static LocationManager mLocation;
    public static Messenger databaseMessenger;

    public ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            FNSLocator.databaseMessenger = new Messenger(service);
            // getGlobals also calls getSettings, so settings are requested once on each connect.
            getGlobals();
        }

        public void onServiceDisconnected(ComponentName className) {
            FNSLocator.databaseMessenger = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (FNSLocator.listener1 != null) { // NW
            mLocation.removeUpdates(FNSLocator.listener1);
        }

        if (FNSLocator.listener2 != null) { // GPS
            mLocation.removeUpdates(FNSLocator.listener2);
        }

        if (FNSLocator.listener3 != null) { // Overspeed
            mLocation.removeUpdates(FNSLocator.listener3);
        }

        try {
            this.unbindService(mConnection);
            // Unbind failures are logged, and the connection is dropped either way.
            this.mConnection = null;
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }

        V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = true;
        Log.e(FNSLocator.tag, "FNSLocator service is stopping");
    }

    /**
     * The Provider label passed in decides the behaviour: "network" and "gps" send every fix,
     * while "EVENT_HANDLER" sends only fixes above the overspeed limit.
     */
    public class LocationHandler implements LocationListener {
        public String Provider;
        public Integer callCount;

        public LocationHandler(String type, Integer cc) {
            Provider = type;
            callCount = cc;
        }

        @Override
        public void onLocationChanged(Location location) {
            // send a location packet to the server
            String packetType = "0";

            if (Provider.equals("EVENT_HANDLER")) {
                Log.i("FNSLocator", "Location Event Handler");
                // Location speed is in metres per second, so multiplying by 3.6 gives km/h.
                // Example: 25 m/s is 90 km/h, which against a limit of "80" sends a packet of type
                // "99"; a fix at or below the limit is dropped.
                if ((location.getSpeed() * 3.6) > Float.parseFloat(V5GlobalVariables.Settings.overspeedLimit)) {
                    packetType = "99"; // overspeed
                } else {
                    return;
                }

            }

            // Accuracy in metres, truncated to a whole number for the packet.
            int accuracy = (int) location.getAccuracy();
            Log.i(FNSLocator.tag, "New Location Jordan:[" + Provider + "][" + this.callCount.toString() +
                    "]" + location.getLatitude() + "," + location.getLongitude());
            // Fields in order: UUID, packet type, latitude, longitude, accuracy, altitude,
            // bearing, provider, speed, fix time.
            String loc = "#FNSLOC," + V5GlobalVariables.APP_UUID + "," +
                    packetType + "," +
                    location.getLatitude() + "," + location.getLongitude() + "," +
                    accuracy + "," + location.getAltitude() + "," + location.getBearing() + "," +
                    location.getProvider() + "," + location.getSpeed() + "," + location.getTime();

            FNSSend.sendPacket(loc);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Static, so it reaches the service only through iLocator, which must be set before message 16
     * arrives.
     */
    public static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    iLocator.initListeners();
                    break;

                // Database service reply: when the ResultInvoker has a callback, it calls the
                // named method reflectively with its arguments; a failing callback is logged.
                case 65533:
                    // msg.obj is cast without a check, so a sender of this code must attach a
                    // ResultInvoker.
                    MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
                    if (m.isCallback) {
                        try {
                            m.method.invoke(m.methodObject, m.arguments);
                        } catch (InvocationTargetException e) {
                            FNSV5Log.e("Error", String.valueOf(e.getCause()));
                        } catch (IllegalAccessException e) {

                        }
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Returned by onBind and sent as the reply address in each database request, so both client
     * messages and database replies go to IncomingHandler.
     */
    public static Messenger mServiceMessenger = new Messenger(new IncomingHandler());

    /**
     * Starts the sender thread, then fetches the LocationManager before initListeners, which needs
     * mLocation.
     */
    public void initiateService() {
        // start the fnsSend thread
        Thread thread = new Thread(new FNSSend());
        thread.start();
        mLocation = (LocationManager) getSystemService(LOCATION_SERVICE);

        initListeners();

        Log.i(FNSLocator.tag, "Locator Started for " + V5GlobalVariables.APP_UUID);
    }

    public void readSettingsParams(Object result) {
        // Unchecked cast of the reply; an empty map leaves the current Settings in place, but the
        // locator is still started.
        HashMap<String, String> rmap = (HashMap<String, String>) result;
        if (rmap.size() > 0) {
            V5GlobalVariables.Settings.networkRefreshTime = rmap.get("networkRefreshTime");
            V5GlobalVariables.Settings.mobileTracking = rmap.get("mobileTracking");
            V5GlobalVariables.Settings.movementReport = rmap.get("movementReport");
            V5GlobalVariables.Settings.stoppedReport = rmap.get("stoppedReport");
            V5GlobalVariables.Settings.movementFilter = rmap.get("movementFilter");
            V5GlobalVariables.Settings.overspeedLimit = rmap.get("overspeedLimit");
            V5GlobalVariables.Settings.distanceReport = rmap.get("distanceReport");
            V5GlobalVariables.Settings.metricSystem = rmap.get("metricSystem");
            Log.e(tag, V5GlobalVariables.Settings.networkRefreshTime);
            Log.e(tag, V5GlobalVariables.Settings.metricSystem);
        }

        // initialize the LOCATION PROVIDER
        initiateService();
    }

    public void readGlobalParams(Object result) {
        HashMap<String, String> rmap = (HashMap<String, String>) result;
        // gp is only local; the UUID survives through V5GlobalVariables.APP_UUID, and only when
        // the reply is non-empty.
        MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
        if (rmap.size() > 0) {
            V5GlobalVariables.APP_UUID = gp.UUID = rmap.get("UUID");
        }
    }

    private void getGlobals() {
        try {
            // The reply goes to mServiceMessenger, which calls readGlobalParams.
            Message msg = Message.obtain(null, SQLQueries.MSG_GET_GLOBALS);
            MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
            r.cIntent = dbintent;
            // Tells the database service where to send its reply.
            r.rMessenger = this.mServiceMessenger.getBinder();
            try {
                // getMethod finds only public methods, so this callback must stay public under
                // this exact name; if the lookup fails, isCallback stays false and the reply is
                // not acted on.
                r.method = this.getClass().getMethod("readGlobalParams", Object.class);
                r.methodObject = this;
                r.isCallback = true;
            } catch (NoSuchMethodException e) {
                // do nothing
            }
            msg.obj = r;

            try {
                // databaseMessenger is null while unbound; the resulting NullPointerException is
                // logged and the request is skipped.
                FNSLocator.databaseMessenger.send(msg);
            } catch (NullPointerException e) {
                FNSV5Log.e("Error", e.getMessage());
            }

        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
        // Requests go out in this order, globals first and then settings, so a working connection
        // sends both.
        getSettings();
    }


    private void getSettings() {
        try {
            // The reply calls readSettingsParams, which starts the locator.
            Message msg = Message.obtain(null, SQLQueries.MSG_GET_SETTINGS);
            MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
            r.cIntent = dbintent;
            r.rMessenger = this.mServiceMessenger.getBinder();
            try {
                r.method = this.getClass().getMethod("readSettingsParams", Object.class);
                r.methodObject = this;
                r.isCallback = true;
            } catch (NoSuchMethodException e) {
            }
            msg.obj = r;

            try {
                FNSLocator.databaseMessenger.send(msg);
            } catch (NullPointerException e) {
                FNSV5Log.e("Error", e.getMessage());
            }

        } catch (RemoteException e) {
            // In this case the service has crashed before we could even do anything with it
        }
    }


    /**
     * Unregisters and clears any earlier listeners first, so each call leaves one set registered
     * instead of adding duplicates.
     */
    public void initListeners() {
        // remove-listeners
        if (FNSLocator.listener1 != null) { // NW
            mLocation.removeUpdates(FNSLocator.listener1);
        }

        if (FNSLocator.listener2 != null) { // GPS
            mLocation.removeUpdates(FNSLocator.listener2);
        }

        if (FNSLocator.listener3 != null) { // Overspeed
            mLocation.removeUpdates(FNSLocator.listener3);
        }
        FNSLocator.listener3 = null;
        FNSLocator.listener2 = null;
        FNSLocator.listener1 = null;

        /*
           * if mobileTracking is missing or 0 : all listeners stay off
           * otherwise : a network and a gps listener are registered,
           *             both with movementReport and stoppedReport,
           *             plus an overspeed listener when a limit is set;
           *             the call counter is passed to each listener and
           *             incremented afterwards
           */
        if (V5GlobalVariables.Settings.mobileTracking == null ||
                Integer.parseInt(V5GlobalVariables.Settings.mobileTracking) == 0) {
            // tracking disabled: leave the listeners off
        } else {
            // just turn on the listeners
            Integer stoppedReport = 0;
            Integer movementReport = 0;

            if (V5GlobalVariables.Settings.movementReport != null) {
                // requestLocationUpdates takes a minimum time in ms and a minimum distance in
                // metres. With the seeded defaults, stoppedReport "20" becomes 20000 ms and
                // movementReport "0" becomes 0 m.
                movementReport = Integer.parseInt(V5GlobalVariables.Settings.movementReport);
            }

            if (V5GlobalVariables.Settings.stoppedReport != null) {
                stoppedReport = Integer.parseInt(V5GlobalVariables.Settings.stoppedReport) * 1000;
            }

            FNSLocator.listener1 = new LocationHandler("network", FNSLocator.callCounter);
            FNSLocator.listener2 = new LocationHandler("gps", FNSLocator.callCounter);

            // The network and GPS listeners use the same time and distance thresholds.
            mLocation.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    stoppedReport, movementReport, FNSLocator.listener1);
            mLocation.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    stoppedReport, movementReport, FNSLocator.listener2);

            // The limit is parsed here with parseInt and later with parseFloat, so it must be
            // whole-number text; the seeded "0" registers no overspeed listener. With 0 ms and 0
            // m, that listener gets every GPS update.
            if (V5GlobalVariables.Settings.overspeedLimit != null &&
                    Integer.parseInt(V5GlobalVariables.Settings.overspeedLimit) > 0) {
                FNSLocator.listener3 = new LocationHandler("EVENT_HANDLER", FNSLocator.callCounter);
                mLocation.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        0, 0, FNSLocator.listener3);
            }

            // Incremented only when listeners were registered, so disabled rounds do not advance
            // the label.
            FNSLocator.callCounter++;
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the static settings only when no server host is set yet, such as after the system
        // restarts the service.
        if (V5GlobalVariables.SERVER_HOST == null) {
            MiscClasses.StaticSettings.loadSettings(this);
        }
        iLocator = this;

        Log.i(FNSLocator.tag, "FNSLocator Service is being created");
        // The same intent is used for binding and is stored in each ResultInvoker as cIntent.
        FNSLocator.dbintent = new Intent(this, DatabaseActivity.class);
        FNSLocator.dbintent.setData(V5GlobalVariables.DATABASE_URI);

        V5GlobalVariables.EXIT_FNSLOCATOR_SERVICE = false;

        try {
            this.bindService(FNSLocator.dbintent, this.mConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            Log.e("Error", e.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {

        // Clients get a Messenger binder, so they talk to this service only through
        // IncomingHandler messages.
        return mServiceMessenger.getBinder();
    }

    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog = null;

        // Default constructor. Sets the dialog field to null
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns null if setDialog was never called before the fragment is shown.
            return mDialog;
        }

    }
}
