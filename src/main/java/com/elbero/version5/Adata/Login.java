/*
 * Drives sign-in and settings storage by exchanging Messages with a service messenger and a
 * main-thread messenger. A Login is built with a task code and run as a Runnable; run waits for
 * the static service messenger and then dispatches to manual login, stored-credential auto login,
 * clearing stored globals or saving settings. Each request is a ResultInvoker carrying this
 * instance's reply binder and, for callbacks, a reflected method, which IncomingHandler later
 * invokes. Authentication runs in a background task that fetches a seed, posts a seeded password
 * hash and reports the outcome to the main messenger.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Login implements Runnable{

	private MainActivity iActivity;
	public int task;
	public Context context;
	/**
	 * Static and shared by every instance; run blocks until it is non-null, and every request is
	 * sent through it.
	 */
	static public Messenger mServiceMessenger;
	/**
	 * Receives what 8 after settings are read or saved, and what 1 or 2 after an authentication
	 * attempt; it must be assigned before those paths run.
	 */
	static public Messenger mainMessenger;
	/**
	 * Created with the handler's no-argument constructor, so a Login must be constructed on a
	 * thread that has a Looper; its binder goes into every request so replies reach
	 * IncomingHandler.
	 */
	public Messenger lMessenger = new Messenger(new IncomingHandler());
	static public Intent dbintent;

	public Login(MainActivity a, int ctask){
		iActivity = a;
		task = ctask;
	}

	/**
	 * Callback for saveSettings; it ignores the result and posts what 8 with the activity.
	 */
	public void settingsUpdated(Object result){
		Message msg = Message.obtain(null,8);
	  	msg.obj=iActivity;
	  	try {
			mainMessenger.send(msg);
		} catch (RemoteException e) {
			FNSV5Log.e("Error", e.getMessage());
		}
		
	}
	/**
	 * Callback for getSettings; keys absent from the map become null. An empty map leaves the
	 * settings untouched and posts nothing.
	 */
	public void readSettingsParams(Object result){
		@SuppressWarnings("unchecked")
		HashMap<String,String> rmap = (HashMap<String,String>)result;
		if(rmap.size() > 0){
			V5GlobalVariables.Settings.networkRefreshTime = rmap.get("networkRefreshTime");
			V5GlobalVariables.Settings.mobileTracking = rmap.get("mobileTracking");
			V5GlobalVariables.Settings.movementReport = rmap.get("movementReport");
			V5GlobalVariables.Settings.stoppedReport = rmap.get("stoppedReport");
			V5GlobalVariables.Settings.movementFilter = rmap.get("movementFilter");
			V5GlobalVariables.Settings.overspeedLimit = rmap.get("overspeedLimit");
			V5GlobalVariables.Settings.distanceReport = rmap.get("distanceReport");
			V5GlobalVariables.Settings.metricSystem = rmap.get("metricSystem");
		  	Message msg = Message.obtain(null,8);
		  	msg.obj=iActivity;
		  	
			try {
				mainMessenger.send(msg);
			} catch (RemoteException e) {
				FNSV5Log.e("Error", e.getMessage());
			}
		}
	}
	
	/**
	 * Callback for doAutoLogin. A stored non-empty username starts a login straight away and
	 * returns, leaving the loading page shown; otherwise the login form replaces the loading page.
	 */
	public void readGlobalParams(Object result){
		@SuppressWarnings("unchecked")
		HashMap<String,String> rmap = (HashMap<String,String>)result;
		MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
		if(rmap.size() > 0){
			gp.username = rmap.get("username");
			gp.password = rmap.get("password");
			gp.timezone = rmap.get("timezone");
			// The chained assignment also overwrites the global UUID, so a stored null falls
			// through to the random UUID below.
			V5GlobalVariables.APP_UUID = gp.UUID = rmap.get("UUID");
			if(gp.username != null && gp.username.length() > 0){
				performLogin(gp);
				return;
			}
		}	
		if(V5GlobalVariables.APP_UUID == null){
			UUID u = UUID.randomUUID();
			V5GlobalVariables.APP_UUID = u.toString();
		}
		View loadingPage = this.iActivity.findViewById(R.id.loadingPage);
		View loginPage = this.iActivity.findViewById(R.id.loginPage);
		loadingPage.setVisibility(View.INVISIBLE);
		loginPage.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * No callback method is set, but methodObject is, because the what 7 reply handler casts it
	 * back to a Login to reach the activity.
	 */
	private void clearPreferences(){
		try {
	  		Message msg = Message.obtain(null,SQLQueries.MSG_CLEAR_GLOBALS);
	  		MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
	  		r.cIntent = dbintent;
	  		r.rMessenger = lMessenger.getBinder(); 
	  		r.isCallback = false;
	  		r.methodObject = this;
	  		msg.obj =  r;
	  		mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			FNSV5Log.e("Error", e.getMessage());
		}	
	}
	
	/**
	 * Reads the form and, when remember is checked, asks the service to store the params before
	 * logging in, without waiting for a reply.
	 */
	private void doLogin(){
		
		EditText tusername =  (EditText) this.iActivity.findViewById(R.id.ti_username);
		EditText tpassword =  (EditText) this.iActivity.findViewById(R.id.ti_password);
		Spinner stimezone = (Spinner) this.iActivity.findViewById(R.id.dd_timezones);
		CheckBox remember = (CheckBox) this.iActivity.findViewById(R.id.remember);
		MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
		gp.username = tusername.getText().toString();
		gp.password = tpassword.getText().toString();
		gp.timezone = stimezone.getSelectedItem().toString();
		gp.UUID = V5GlobalVariables.APP_UUID;
		if(remember.isChecked()){
			try {
		  		Message msg = Message.obtain(null,SQLQueries.MSG_SET_GLOBALS);
		  		MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
		  		r.cIntent = dbintent;
		  		r.rMessenger = lMessenger.getBinder();
		  		r.isCallback = false;
		  		r.parameters = gp;
		  		msg.obj = r;
		  		mServiceMessenger.send(msg);
			} catch (RemoteException e) {}
		}
		performLogin(gp);
	}
	
	public void saveSettings(){
		try {
	  		Message msg = Message.obtain(null,SQLQueries.MSG_SET_SETTINGS);
	  		MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
	  		r.cIntent = dbintent;
	  		r.rMessenger = lMessenger.getBinder();
	  		try {
				// getMethod finds only public methods, so renaming settingsUpdated or changing its
				// signature makes the lookup throw, and the callback fields after it are left
				// unset.
				r.method = getClass().getMethod("settingsUpdated", Object.class);
				r.methodObject = this;
				r.isCallback = true;
				r.parameters = V5GlobalVariables.Settings;
			} catch (NoSuchMethodException e) {}
	  			
	  		msg.obj = r;
	  		mServiceMessenger.send(msg);
		} catch (RemoteException e) {}	
	}
	
	private void getSettings(){	
		try {
	  		Message msg = Message.obtain(null,SQLQueries.MSG_GET_SETTINGS);
	  		MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
	  		r.cIntent = dbintent;
	  		r.rMessenger = lMessenger.getBinder();
	  		try {
				r.method = getClass().getMethod("readSettingsParams", Object.class);
				r.methodObject = this;
				r.isCallback = true;
			} catch (NoSuchMethodException e) {}
	  			
	  		msg.obj = r;
	  		// A null service messenger is logged here rather than propagated.
	  		try {
	  			mServiceMessenger.send(msg);
	  		} catch(NullPointerException e){
	  			FNSV5Log.e("Error", e.getMessage());
	  		}
		} catch (RemoteException e) {}	
		
	}
	
	/**
	 * The settings request follows right after the globals request, without waiting for the
	 * readGlobalParams reply.
	 */
	private void doAutoLogin(){	
		try {
	  		Message msg = Message.obtain(null,SQLQueries.MSG_GET_GLOBALS);
	  		MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
	  		r.cIntent = dbintent;
	  		r.rMessenger = lMessenger.getBinder();
	  		try {
				r.method = getClass().getMethod("readGlobalParams", Object.class);
				r.methodObject = this;
				r.isCallback = true;
			} catch (NoSuchMethodException e) {}
	  			
	  		msg.obj = r;
	  		try {
	  			mServiceMessenger.send(msg);
	  		} catch(NullPointerException e){
	  			FNSV5Log.e("ErrorAuoLogin", e.getMessage());
	  		}
		} catch (RemoteException e) {}	
    	getSettings();
	}
	
	/**
	 * Dispatches replies from the service on the Looper of the thread that built the Login.
	 */
	@SuppressLint("HandlerLeak")
	public static class IncomingHandler extends Handler {
	    @Override
	    public void handleMessage(Message msg){
	    	switch (msg.what) {
	    	// Callback reply: invokes the stored method on its target with the reply's arguments;
	    	// exceptions from the call are dropped, and replies with isCallback false do nothing.
	    	case 65533:
	    		MiscClasses.ResultInvoker invoker = (MiscClasses.ResultInvoker) msg.obj;
	    		if(invoker.isCallback == true){
		    		try {
		    			invoker.method.invoke(invoker.methodObject, invoker.arguments);
		    		} catch (InvocationTargetException | IllegalAccessException e)	{}
	    		}
	    		break;
	    	// Reply to clearPreferences: flags EXIT_APP, blanks both credential fields and
	    	// recreates the activity.
	    	case 7:
	    		invoker = (MiscClasses.ResultInvoker) msg.obj;
	    	    V5GlobalVariables.EXIT_APP = true;
	    		final Login login = (Login) invoker.methodObject;
	    		((EditText) login.iActivity.findViewById(R.id.ti_username)).setText(null);
		    	((EditText) login.iActivity.findViewById(R.id.ti_password)).setText(null);
	    		login.iActivity.recreate();
	    		break;
			default:
			    super.handleMessage(msg);
	    	}
	    }
	}
	
	/**
	 * BigInteger drops leading zero digits, so the loop pads to 32 hex characters; a digest
	 * starting with byte 0x0a yields 31 characters and gains one leading "0". Bytes use the
	 * platform default charset, and the result is null if MD5 is unavailable.
	 */
	public String getMD5(String value) {
	    String s=null;
	    try {
	        MessageDigest m = MessageDigest.getInstance("MD5");
	        m.reset();
	        m.update(value.getBytes());
	        byte[] digest = m.digest();
	        BigInteger bigInt = new BigInteger(1,digest);
	        s = bigInt.toString(16);
	        while( s.length() < 32 ){
	        	s = "0"+s;
	        }
	    }
	    catch (NoSuchAlgorithmException e) {
	    }
	    return(s);
	}
	
	/**
	 * Performs the two HTTP requests off the main thread and reports the result by message.
	 */
	private class LogMeIn extends AsyncTask<Object, Void, Void>{

		@Override
		protected Void doInBackground(Object... params) {
	    	MiscClasses.GlobalParams gp = (MiscClasses.GlobalParams)params[0];
	    	String response = "";
	    	// Binding the shared cookie store to the shared context lets the session cookie set by
	    	// the seed request travel with the authenticate post.
	    	FNSApplication.httpContext.setAttribute("http.cookie-store", FNSApplication.httpCookie);
	    	ResponseHandler<String> authResponse = new BasicResponseHandler();
	    	AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
	    	HttpGet getMethod = new HttpGet(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
	    	HttpParams httpParameters = new BasicHttpParams();
            // These timeouts, 30 s to connect and 50 s per read, are attached only to the seed
            // request.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
            HttpConnectionParams.setSoTimeout(httpParameters, 50000);
            getMethod.setParams(httpParameters);
	    	HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=login&fx=authenticate&hh=1");

        	try {				
        		String SEED = ahttp.execute(getMethod,authResponse,FNSApplication.httpContext);
        		// A fresh client is made for the post; cookies persist through the shared context,
        		// not the client.
        		ahttp.close();
				ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
        		// The hash covers the password followed by the seed, so password "abc" with seed
        		// "123" hashes "abc123".
        		String[] cred = {gp.username,gp.password,gp.timezone,"en",gp.UUID,getMD5(gp.password + SEED)};
        		GlobalClass globalVariable = (GlobalClass) iActivity.getApplicationContext();
        		globalVariable.setCredentials(cred);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
                nameValuePairs.add(new BasicNameValuePair("uname", gp.username));
                nameValuePairs.add(new BasicNameValuePair("hash", getMD5(gp.password + SEED)));
                nameValuePairs.add(new BasicNameValuePair("tz", gp.timezone));
                nameValuePairs.add(new BasicNameValuePair("language", "en"));
                nameValuePairs.add(new BasicNameValuePair("uuid", gp.UUID));
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
  
                // BasicResponseHandler returns the body and throws for status 300 or above; that
                // lands in the IOException handler, leaving response as "".
                response = ahttp.execute(postMethod,authResponse,FNSApplication.httpContext);
           		FNSV5Log.i("Login Message",response);
			} catch (ClientProtocolException e) {
				FNSV5Log.e("Error", e.getMessage());
			} catch (IOException e) {
				FNSV5Log.e("Error", e.getMessage());
			}catch (IllegalStateException e){
				FNSV5Log.e("Error", e.getMessage());
			}
	    	Message msg = Message.obtain();
	    	MiscClasses.LoginMessage mc = new MiscClasses.LoginMessage();
	    	mc.activityObject = iActivity;
	    	mc.gp = gp;
	    	msg.obj = mc;
	    	// Only a body starting with "au" counts as success (what 1); any other body, including
	    	// the empty one left by a failure, gives what 2.
	    	if(response.startsWith("au")){
	    		msg.what = 1;
	    	}else{
	    		msg.what = 2;	    	
	    	}
	    	try {
				Login.mainMessenger.send(msg);
			} catch (RemoteException e) {
				FNSV5Log.e("Error", e.getMessage());
			}
	    	// Closes whichever client is current, which is still the first one if the seed request
	    	// threw.
	    	ahttp.close();	    	
			return null;
		}
	}
	
	
	/**
	 * Each call builds a new task, since an AsyncTask instance can execute only once.
	 */
	public void performLogin(Object params){
		Login.LogMeIn login = new Login.LogMeIn();
		login.execute(params);
	}
	/**
	 * Polls every 150 ms until the service messenger is assigned, ignoring interrupts; task codes
	 * other than 2, 1, 6 and 9 do nothing.
	 */
	public void run(){
            while(mServiceMessenger == null){
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) { }
            }
            switch (task)
            {
            case 2:
            	doLogin();
            	break;
            case 1:
            	doAutoLogin();
            	break;  
            case 6:
            	clearPreferences();
            	break;
            case 9:
            	saveSettings();
            default:
            	break;
            }
	}
}
