/*
 * Runs one database request per task against a content provider and replies over a Messenger. It
 * is executed with a message code and a Message whose obj is a ResultInvoker; doInBackground
 * copies the service, intent and reply binder from it into fields, then dispatches on the code.
 * Each handler sets the intent's data to V5GlobalVariables.CONTENT_URI if unset, then queries or
 * updates rows of a param/value table. Five of the seven send back code 65533 with the same
 * ResultInvoker and its arguments filled in, which PrivacyPolicy.IncomingHandler consumes;
 * setGlobals sends no reply and clearGlobals replies with code 7.
 */
package com.elbero.version5.Adata;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class SQLQueries extends AsyncTask<Object,Void,Void> {

    /**
     * Request codes matched in doInBackground; PrivacyPolicy uses MSG_SET_PRIVACY when it sends a
     * privacy choice.
     */
    public static final int MSG_GET_GLOBALS     = 1;
    public static final int MSG_SET_GLOBALS     = 2;
    public static final int MSG_CLEAR_GLOBALS   = 3;
    public static final int MSG_GET_SETTINGS    = 4;
    public static final int MSG_SET_SETTINGS    = 5;
    public static final int MSG_SAVE_UUID       = 6;
    public static final int MSG_SET_PRIVACY       =7;

    /**
     * Assigned at the start of doInBackground, so the handler methods below work only when called
     * through it.
     */
    private Service svc;
    private Intent cIntent;
    private Messenger rMessenger;

    /**
     * Collects every row with type 1 into a map from param to value; for rows (a,"x") and (b,"y")
     * the reply carries {a=x, b=y}, and a repeated param keeps the later row's value.
     */
    public void getGlobals(Message msg){
        String[] columns = {"param","value"};
        String where = "type=?";
        String[] whereArgs =new String[1];
        whereArgs[0] = String.valueOf(1);
        String sortOrder = "";
        HashMap<String,String> result = new HashMap<String,String>();
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        try {
            Cursor c = svc.getContentResolver().query(cIntent.getData(),columns,where,whereArgs,sortOrder);
            // A null or empty cursor leaves the map empty, and the empty map is still sent back.
            if (c != null && c.getCount() > 0) {
                // The count check above guarantees moveToFirst lands on a row; the loop stops on
                // isLast rather than on moveToNext's result.
                for (c.moveToFirst(); ; c.moveToNext()) {
                    result.put(c.getString(c.getColumnIndex(columns[0])), c.getString(c.getColumnIndex(columns[1])));
                    if (c.isLast()) {
                        break;
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        } catch(SQLException s) {
            // On a query error the reply still goes out, carrying whatever the map held when the
            // error occurred.
            Log.i(cIntent.getClass().getName(), s.getMessage());
        }
        try {
            Message smsg = Message.obtain(null, 65533);
            MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
            ArrayList<Object> a = new ArrayList<>();
            a.add(result);
            // One element, the map, so the callback invoked on the other side receives a single
            // map argument.
            m.arguments = a.toArray();
            // The request's invoker is reused as the reply, so the callback method and target the
            // caller supplied come back with it.
            smsg.obj = msg.obj;
            rMessenger.send(smsg);
        } catch (RemoteException re) {}
    }

    /**
     * Identical to getGlobals except it reads rows with type 2.
     */
    public void getSettings(Message msg){
        String[] columns = {"param","value"};
        String where = "type=?";
        String[] whereArgs =new String[1];
        whereArgs[0] = String.valueOf(2);
        String sortOrder = "";
        HashMap<String,String> result = new HashMap<String,String>();
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        try {
            Cursor c = svc.getContentResolver().query(cIntent.getData(),columns,where,whereArgs,sortOrder);
            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); ; c.moveToNext()) {
                    result.put(c.getString(c.getColumnIndex(columns[0])), c.getString(c.getColumnIndex(columns[1])));
                    if (c.isLast()) {
                        break;
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        } catch(SQLException s) {
            Log.i(cIntent.getClass().getName(), s.getMessage());
        }
        try {
            Message smsg = Message.obtain(null, 65533);
            MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
            ArrayList<Object> a = new ArrayList<>();
            a.add(result);
            m.arguments = a.toArray();
            smsg.obj = msg.obj;
            rMessenger.send(smsg);
        } catch (RemoteException re) {}
    }

    /**
     * Each declared field of the SettingsParams becomes one update: a field named n holding "v"
     * sets value to "v" on the row where param is "n".
     */
    public void setSettings(Message msg){
        MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
        MiscClasses.SettingsParams gp = (MiscClasses.SettingsParams) m.parameters;
        Field[] fa = gp.getClass().getDeclaredFields();
        for(Field f: fa){
            ContentValues cv = new ContentValues();
            try {
                // Every declared field must hold a String or null; any other type throws an
                // uncaught ClassCastException, while fields that cannot be read are skipped.
                String value = (String) f.get(gp);
                cv.put("value", value);
                if (cIntent.getData() == null) {
                    cIntent.setData(V5GlobalVariables.CONTENT_URI);
                }
                String where = "param = \"" + f.getName() + "\"";
                try {
                    svc.getContentResolver().update(cIntent.getData(), cv, where, null);
                } catch (SQLException s) {}
            } catch(IllegalAccessException ie) {}
        }
        try {
            Message smsg = Message.obtain(null, 65533);
            ArrayList<String> p = new ArrayList<>();
            p.add("OK");
            // The reply always carries the single value "OK", even when some updates failed.
            m.arguments = p.toArray();
            smsg.obj = m;
            System.out.println("my settings data " + smsg);
            rMessenger.send(smsg);

        } catch (RemoteException re) {}

    }

    /**
     * Same field-by-field update as setSettings, applied to GlobalParams; no reply message is
     * sent, so the caller gets no result.
     */
    public void setGlobals(Message msg){
        MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
        MiscClasses.GlobalParams gp = (MiscClasses.GlobalParams) m.parameters;
        Field[] fa = gp.getClass().getDeclaredFields();
        for(Field f: fa){
            ContentValues cv = new ContentValues();
            try {
                String value = (String) f.get(gp);
                cv.put("value", value);
                if (cIntent.getData() == null) {
                    cIntent.setData(V5GlobalVariables.CONTENT_URI);
                }
                String where = "param = \"" + f.getName() + "\"";
                try {
                    svc.getContentResolver().update(cIntent.getData(), cv, where, null);
                } catch (SQLException s) {}
            } catch(IllegalAccessException ie) {}
        }

    }
    public void saveUUID(Message msg){
        MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
        // For this request, parameters is the new UUID string itself, not a params object.
        String UUID = (String) m.parameters;
        ContentValues cv = new ContentValues();
        cv.put("value", UUID);
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        String where = "param = \"UUID\"";
        try {
            svc.getContentResolver().update(cIntent.getData(), cv, where, null);
        } catch (SQLException s) {}

        try {
            Message smsg = Message.obtain(null, 65533);
            ArrayList<String> p = new ArrayList<>();
            p.add(UUID);
            // The saved value is echoed back as the single reply argument.
            m.arguments = p.toArray();
            smsg.obj = m;
            rMessenger.send(smsg);

        } catch (RemoteException re) {}
    }

    public  void setPrivacyOption(Message msg){
        MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
        // PrivacyPolicy.setPrivacyOption sends the choice as a PrivacyParam.
        String PRIVACY = ((MiscClasses.PrivacyParam) m.parameters).privacyAcceptance;
        ContentValues cv = new ContentValues();
        cv.put("value", PRIVACY);
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        String where = "param = \"PRIVACY\"";
        try {
            svc.getContentResolver().update(cIntent.getData(), cv, where, null);
        } catch (SQLException s) {}

        try {
            Message smsg = Message.obtain(null, 65533);
            ArrayList<String> p = new ArrayList<>();
            p.add(PRIVACY);
            m.arguments = p.toArray();
            smsg.obj = m;
            rMessenger.send(smsg);

        } catch (RemoteException re) {}
    }

    public void clearGlobals(Message msg){
        if (cIntent.getData() == null) {
            cIntent.setData(V5GlobalVariables.CONTENT_URI);
        }
        ContentValues cv = new ContentValues();
        String value = null;
        // Putting a null String stores NULL, clearing the username, password and timezone rows in
        // one update.
        cv.put("value", value);
        String where = "param = \"username\" or param = \"password\" or param = \"timezone\"";
        // Unlike the other updates this one has no SQLException catch, so a failure ends the task
        // before any reply is sent.
        svc.getContentResolver().update(cIntent.getData(), cv,where,null);

        try {
            MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
            // The reply keeps the request's invoker unchanged; its arguments are not set here.
            Message smsg = Message.obtain(null, 7);
            smsg.obj = m;
            rMessenger.send(smsg);
        } catch(RemoteException re) {}
    }

    @Override
    protected Void doInBackground(Object... params) {
        MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) ((Message) params[1]).obj;
        svc = m.svc;
        cIntent = m.cIntent;
        // The invoker carries the caller's binder, and wrapping it in a Messenger gives a channel
        // back to the requester's handler.
        rMessenger = new Messenger(m.rMessenger);
        switch((Integer) params[0]){
            case MSG_GET_GLOBALS:
                getGlobals((Message) params[1]);
                break;
            case MSG_SET_GLOBALS:
                setGlobals((Message) params[1]);
                break;
            case MSG_CLEAR_GLOBALS:
                clearGlobals((Message) params[1]);
                break;
            case MSG_GET_SETTINGS:
                getSettings((Message) params[1]);
                break;
            case MSG_SET_SETTINGS:
                setSettings((Message) params[1]);
                break;
            case MSG_SAVE_UUID:
                saveUUID((Message) params[1]);
                break;
            case MSG_SET_PRIVACY:
                setPrivacyOption((Message) params[1]);
                break;
        }

        return null;
    }
}
