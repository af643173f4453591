/*
 * Fetches the current trip for one tracker and status from the server, then hands the JSON to
 * LiveMaps through a Messenger. Failures are logged, and a message is still sent with an empty
 * object. It is meant to run on a worker thread and closes its HTTP client at the end.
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
import org.json.JSONException;
import org.json.JSONObject;

public class PathDrawing implements Runnable{
	
	private LiveMaps GoogleActivity;
	private String trackerID;
	private char Status;
	private Messenger mainMessenger;
	private Boolean firstTime = true;
	
	/**
	 * Wraps the binder of LiveMaps.mainMessenger in a new Messenger, so that static field must
	 * already be set or construction fails.
	 */
	public PathDrawing(LiveMaps activity, String tid, char status){
		GoogleActivity = activity;
		trackerID = tid;
		Status = status;
		mainMessenger = new Messenger(LiveMaps.mainMessenger.getBinder());
	}

	@Override
	public void run() {
		ResponseHandler<String> authResponse = new BasicResponseHandler();
		AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
		JSONObject jobj = new JSONObject();
		try {
			// The tracker id and status character go into the query string unencoded.
			HttpGet getMethod = new HttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getCurrentTrip&hh=1&tid="+trackerID+"&s="+Status);
			
			FNSV5Log.e(getClass().getName()+"Error-2", getMethod.getRequestLine().toString());
			HttpParams httpParameters = new BasicHttpParams();
			// Short limits of 3000 ms to connect and 5000 ms to read apply to this single GET.
			int timeoutConnection = 3000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			getMethod.setParams(httpParameters);
			
			String trackersJson = ahttp.execute(getMethod, authResponse, FNSApplication.httpContext);
			
			// A body that is not a JSON object throws JSONException, which leaves jobj as the
			// empty object created above.
			jobj = new JSONObject(trackersJson);
			FNSV5Log.e("CurrentTrip",jobj.toString());
			
		} catch (ClientProtocolException e) {
			FNSV5Log.e(getClass().getName()+"Error",e.getMessage());
		} catch (IOException e) {
			FNSV5Log.e(getClass().getName()+"Error",e.getMessage());
		}catch (IllegalStateException e) {
			FNSV5Log.e(getClass().getName()+"Error",e.getMessage());
		} catch (JSONException e) {
			FNSV5Log.e(getClass().getName()+"Error",e.getMessage());
		}
		try{
			Message msg = Message.obtain();
			MiscClasses.MapsMessage mo = new MiscClasses.MapsMessage();
			mo.activityObject = GoogleActivity;
			mo.object= jobj;
			msg.obj = mo;

			// what is 5 while firstTime is true. Otherwise it stays 0 as returned by
			// Message.obtain.
			if(firstTime){
				msg.what = 5;
			}
		
			mainMessenger.send(msg);
		}catch (RemoteException e) {
			FNSV5Log.e("Error",e.getMessage());
		}
		
	    
	    // Runs after both try blocks, so the client is closed after a caught failure as well.
	    ahttp.close();
	    
	    
	}

}
