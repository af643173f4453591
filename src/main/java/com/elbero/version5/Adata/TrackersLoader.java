/*
 * Runs a polling loop that fetches the tracker list from the server and hands each parsed array to
 * MainActivity's messenger, until V5GlobalVariables.EXIT_APP becomes true. The first successful
 * round asks for the full list and is sent with what 3. Later rounds ask for updates and are sent
 * with what 4; an update is narrowed to one tracker when GlobalClass holds a tracking id and its
 * map flag is set. Between rounds it sleeps for the configured refresh time in seconds, or 10
 * seconds by default.
 */
package com.elbero.version5.Adata;

import android.net.http.AndroidHttpClient;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;

public class TrackersLoader implements Runnable {
    private MainActivity iActivity;
    private Messenger mainMessenger;
    public String TrackerIDSelectedFromMap;
    private Boolean firstTime = true;
    public Boolean MapPresent;
    /**
     * params[0] must be the MainActivity, and MainActivity.mainMessenger must already be set,
     * since its binder is wrapped here.
     */
    public TrackersLoader(Object... params){
        iActivity = (MainActivity) params[0];
        mainMessenger =  new Messenger(MainActivity.mainMessenger.getBinder());
    }
    @Override
    public void run() {
        // BasicResponseHandler returns the response body as a string and throws for status codes
        // of 300 and above, which lands in the ClientProtocolException branch below.
        ResponseHandler<String> authResponse = new BasicResponseHandler();
        // EXIT_APP is checked only at the start of each round, so the loop can run for up to one
        // more request and sleep after it is set.
        while(!V5GlobalVariables.EXIT_APP){
            try {
                AndroidHttpClient ahttp;

                // A new client per round, closed after the request whether it succeeded or failed.
                ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                GlobalClass globalVariable = (GlobalClass) iActivity.getApplicationContext() ;
                TrackerIDSelectedFromMap = globalVariable.getTrackingId();
                MapPresent = globalVariable.getmap();

                HttpGet getMethod;
                // firstTime clears only after a full list has been sent, so failed first rounds
                // keep requesting the full list.
                if(firstTime){
                    getMethod = new HttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getTrackers&hh=1");
                }
                else if(TrackerIDSelectedFromMap!=null && MapPresent) {
                    getMethod = new HttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getTrackers&update=1&hh=1&tid="+TrackerIDSelectedFromMap);
                }
                else
                {
                    getMethod = new HttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getTrackers&update=1&hh=1");

                }

                // With a 3 s connect limit and a 5 s read limit, a stalled request ends in the
                // IOException branch and the loop goes on to its wait.
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 3000;//设置连接超时，如果在毫秒没有连接
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 5000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);//等待数据超时，5秒
                getMethod.setParams(httpParameters);
                try {
                    // The request runs on this worker thread; only the parsed result crosses to
                    // MainActivity through the messenger.
                    String trackersJson = ahttp.execute(getMethod,authResponse,FNSApplication.httpContext);
                    JSONArray jarr = new JSONArray(trackersJson);

                    FNSV5Log.e("UpdateTracker",jarr.toString());
                    Message msg = Message.obtain();
                    MiscClasses.TrackersMessage mo = new MiscClasses.TrackersMessage();
                    mo.activityObject = iActivity;
                    mo.list = jarr;
                    msg.obj = mo;
                    // 3 = initial load of the trackers list, 4 = update of the list
                    if(firstTime){
                        msg.what = 3;
                    }
                    else
                        msg.what = 4;
                    mainMessenger.send(msg);
                    // Cleared only after the send succeeds, so a parse or send failure on the
                    // first round repeats the full request.
                    firstTime = false;

                } catch (ClientProtocolException e) {
                    FNSV5Log.e(this.getClass().getName(), e.getMessage());
                } catch (IOException e) {
                    FNSV5Log.e(this.getClass().getName(),e.getMessage());
                } catch (IllegalStateException e) {
                    FNSV5Log.e(this.getClass().getName(), e.getMessage());
                } catch (JSONException e) {
                    FNSV5Log.e(this.getClass().getName(), e.getMessage());
                } catch (RemoteException e) {
                    FNSV5Log.e(this.getClass().getName(), e.getMessage());
                }
                ahttp.close();
                // A setting of "30" gives a 30000 ms wait; no setting, zero or a negative value
                // falls back to 10000 ms.
                Integer waitTime = 0;
                if(V5GlobalVariables.Settings.networkRefreshTime != null)
                    waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                if(waitTime <= 0)
                    waitTime = 10000;

                // An interrupt only cuts the current wait short; the loop continues until EXIT_APP
                // is set.
                Thread.sleep(waitTime);
            } catch (InterruptedException iex) {
            }
        }
    }
}
