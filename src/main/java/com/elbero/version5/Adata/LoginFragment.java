/*
 * Shows the sign-in form, fills it from saved remember-me settings, and picks the default timezone
 * in the spinner. A click on the sign-in button runs these steps in order. It copies the entered
 * values into the fragment's fields and a shared GlobalParams object, updates the saved settings,
 * and marks invalid input. It then starts LogMeIn on a worker thread. LogMeIn fetches a seed with
 * a GET and posts the username, an MD5 of the password plus the seed, the timezone, the language
 * and the UUID. If the reply starts with "au", it swaps in the list fragment. In both cases it
 * sends a Message whose what is 1 or 2 to Login's messenger.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

public class LoginFragment extends Fragment 
{
	/**
	 * Points at the preference file "loginPrefs", which uses the keys saveLogin, username and
	 * password. The editor is created once in onCreateView and reused by every click.
	 */
	private  SharedPreferences loginPreferences;
	private  SharedPreferences.Editor loginPrefsEditor;
	private  Boolean saveLogin;
	private CheckBox saveLoginCheckBox;
	/**
	 * Static so the worker-thread task can reach the host activity. It is set in onAttach and
	 * stays null until the fragment is attached.
	 */
	public static MainActivity iActivity;
	public EditText editTextEmail, editTextPassword;
	public String user;
	public String pass;
	/**
	 * The click handler writes these three values and LogMeIn reads them on its worker thread, so
	 * they must be set before performLogin starts the task.
	 */
	private String username;
	private String password;
	private String timezone;
	public static Messenger mainMessenger;
	public Spinner TimeZone ;
	public Button SignIn; 
	/**
	 * Set when the view is created and replaced on every sign-in click. LogMeIn posts whichever
	 * value is current when it builds the form.
	 */
	public static String APP_UUID;
	/**
	 * A single instance per fragment. Each click overwrites its fields and passes the same object
	 * to LogMeIn, which later forwards it inside the result message.
	 */
	MiscClasses.GlobalParams gp = new MiscClasses.GlobalParams();
	
	/**
	 * Returns a new instance of this fragment.
	 */
		
	public static LoginFragment newInstance() {
		LoginFragment fragment = new LoginFragment();
		return fragment;   
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
			
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.login, container, false);					                       
	                  	          
		// Log in Button
		SignIn=(Button)rootView.findViewById(R.id.login);
		// editText Field
		editTextEmail = (EditText) rootView.findViewById(R.id.username);
		editTextPassword = (EditText) rootView.findViewById(R.id.password);
		TimeZone=(Spinner)rootView.findViewById(R.id.dd_timezones);
		String[] timezones = getResources().getStringArray(R.array.tzlist);
		
		// Selects the first entry that equals the configured default timezone. If no entry
		// matches, the spinner keeps its initial selection.
		for (int id=0;id<timezones.length;id++)
		{
			if (timezones[id].equals(V5GlobalVariables.DEFAULT_TIMEZONE))
			{
				 TimeZone.setSelection(id);
				 break;
			}
		}
		
		
		
		 // This is to check the Remember me checkbox 
		 saveLoginCheckBox = (CheckBox) rootView.findViewById(R.id.chkRememberme);
		 loginPreferences= getActivity().getSharedPreferences("loginPrefs",Context.MODE_PRIVATE);
		 loginPrefsEditor = loginPreferences.edit();
		 // Prefill happens only when the last sign-in was saved with remember-me checked.
		 // getString returns an empty string for any key that is absent.
		 saveLogin = loginPreferences.getBoolean("saveLogin",false);
		 if(saveLogin == true)
		     {
		         editTextEmail.setText(loginPreferences.getString("username", ""));
			     editTextPassword.setText(loginPreferences.getString("password", ""));
			     saveLoginCheckBox.setChecked(true);
			  }
		 
		 // These are copies of the fields at view creation, including any prefilled text. The
		 // click handler reads the fields again rather than using these copies.
		 user = editTextEmail.getText().toString();
		 pass = editTextPassword.getText().toString();
		 UUID u = UUID.randomUUID(); 
		 APP_UUID = u.toString();
		 
		 SignIn.setOnClickListener(new View.OnClickListener() {
			
			

			@Override
			public void onClick(View v) {
				
				Toast.makeText(getActivity().getApplicationContext(),
						"Sign in is clicked"  , Toast.LENGTH_LONG).show();
						
						if (v == SignIn)
						{
							// Hides the soft keyboard, using the email field's window token,
							// before the request starts.
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
							
							username = editTextEmail.getText().toString();
							password = editTextPassword.getText().toString();
							
							timezone = TimeZone.getSelectedItem().toString();
							
							// Taking UUID Here
							UUID u = UUID.randomUUID();
							gp.username = username;
							gp.password = password;
							gp.timezone = timezone;
							// Each attempt gets a fresh UUID, stored both in gp and in the static
							// APP_UUID that LogMeIn sends.
							gp.UUID = APP_UUID = u.toString();
							
							Log.d("USER BY ALEX",username+" "+timezone);
							// If checked, it sets saveLogin, stores the username and removes the
							// password key. If unchecked, it clears every key in loginPrefs, so
							// the next view opens with empty fields. commit writes synchronously.
							if (saveLoginCheckBox.isChecked()) {
							      loginPrefsEditor.putBoolean("saveLogin", true);
							      loginPrefsEditor.putString("username", username);
							      loginPrefsEditor.remove("password");
							      loginPrefsEditor.commit();
							    Toast.makeText(getActivity().getApplicationContext(),
										"Your login details has been saved." , Toast.LENGTH_LONG).show();
							      } else {
							      loginPrefsEditor.clear();
								  loginPrefsEditor.commit();
							      } 
							
							String email = editTextEmail.getText().toString();
							Toast.makeText(getActivity().getApplicationContext(),
									"You have entered " + email +"."  , Toast.LENGTH_LONG).show();
							// setError only marks the field with a message; neither check prevents
							// the performLogin call below.
							if(!isValidEmail(email)) {
								editTextEmail.setError("Invalid Email. Try Again.");
								}
					       
							String pass = editTextPassword.getText().toString();
					        if(!isValidPassword(pass))	{
					        	editTextPassword.setError("Invalid Password. It must be more than 6 characters.");
						} 
					        // Authenticate with the server
					        
					       performLogin(gp);
					        
					        
					        
						}
			}
		});
		return rootView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MainActivity and throws ClassCastException for any
		// other activity. Section number 2 is reported to the host.
		iActivity = (MainActivity) activity;
		((MainActivity) activity).onSectionAttached(2);
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits. It returns null if the MD5 algorithm is unavailable.
	 */
	public String getMD5(String md5) {
		   try {
		        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		        md.reset();
	            md.update(md5.getBytes());
	            byte[] resultByte = md.digest();
	            // The signum of 1 keeps the value positive. toString(16) drops leading zeros, so a
	            // digest whose first byte is 0x0a gives 31 digits, and the loop below pads it with
	            // one "0".
	            BigInteger bigInt = new BigInteger(1,resultByte);
	            String hashtext = bigInt.toString(16);
	            // Now we need to zero pad it if you actually want the full 32 chars.
	            while(hashtext.length() < 32 ){
	              hashtext = "0"+hashtext;
	            }
	            return hashtext;
	        } catch (NoSuchAlgorithmException e) {
	        	return null;
	        } 
	  } 
	
	  private boolean isValidEmail(String email) {
		    String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		    Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		    Matcher matcher = pattern.matcher(email);
		    return matcher.matches();
		  }

  /**
   * Accepts any non-null string of five or more characters, so "abcd" fails and "abcde" passes.
   */
  private boolean isValidPassword(String pass)
		  {if (pass != null && pass.length() > 4) {
			    return true;
			  }
		    return false;
		   }
  
  
  	private void sendPostRequest(String givenUsername, String givenPassword) 
  	{
       	 class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
        
        @Override
        protected String doInBackground(String... params) {
        
            String s = params[0];
            String s1 = params[1];
            String res = null;
            ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("uname", username));
            postParameters.add(new BasicNameValuePair("hash", getMD5(password)));
            postParameters.add(new BasicNameValuePair("tz", timezone));
            postParameters.add(new BasicNameValuePair("language", "en"));
            postParameters.add(new BasicNameValuePair("uuid", APP_UUID));
            try {
            	DensityPixels.CustomHttpClient.executeHttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
               res= DensityPixels.CustomHttpClient.executeHttpPost("http://192.168.8.69/MONTANA/php/getpage.php?mode=login&fx=getSeed", postParameters).substring(0, 2);
               res = res.replaceAll("\\s+","");
               if(res.equals("au")){
            	   System.out.println("RESPONSE IS AU ");
               }else
               {
            	   System.out.println("RESPONSE IS NOT AU");
               }
            } catch (Exception e) {
            	System.out.println("background exception ");
            }
            return res;
            
        }
           @SuppressLint("NewApi") @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                
                switch(result)
                {
                              
                
                case "au" : 
                	
                	getActivity().getIntent();
                	new Intent(getActivity().getBaseContext(),FirstFragment.class );
                	
                	break;
                case "bu" :
                	Toast.makeText(getActivity().getApplicationContext(),
    						"Sorry !! You can't login with this credentials"  , Toast.LENGTH_LONG).show();
                	break;
                case "xx":
	                   	 
                	
                	final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	                   	    
	                	    // Setting Dialog Title
	                	    alertDialog.setTitle("Error!!!");
	                	    alertDialog.setMessage("Incorrect Credentials.Something went wrong");
	                  	    // Setting Neutral Button
	                      	alertDialog.setButton("Try Again", new DialogInterface.OnClickListener() {
	                      		public void onClick(DialogInterface dialog, int which) {
	                   
	                      		}
	                  	    });
	                      	 // Showing Alert Message
	                	    alertDialog.show();	                	    
	                	       break;
	               default :
	            	   System.out.println("Unknown Result");
	            	   break;
                       }
                 }
            }
       	 
       SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
       sendPostReqAsyncTask.execute(givenUsername, givenPassword);
   
  	}
  	
  	
  	/**
  	 * Starts LogMeIn on a background thread. The argument must be a MiscClasses.GlobalParams,
  	 * because doInBackground casts it and otherwise throws ClassCastException there.
  	 */
  	public void performLogin(Object para) {
  		LogMeIn logme = new LogMeIn();
  		logme.execute(para);
  		}
  	
  /**
   * Runs the seed-then-authenticate exchange off the UI thread and reports the outcome both by
   * replacing the fragment and by a Message.
   */
  private class LogMeIn extends AsyncTask<Object, Void, Void>{

	@Override
	protected Void doInBackground(Object... params) {
		MiscClasses.GlobalParams gp = (MiscClasses.GlobalParams)params[0];
		String response = "";
		// Attaches the shared cookie store to the shared HTTP context. Cookies set by the seed GET
		// are then sent with the authenticate POST, even though it uses a new client.
		FNSApplication.httpContext.setAttribute("http.cookie-store", FNSApplication.httpCookie);
		
		ResponseHandler<String> authResponse = new BasicResponseHandler();
		AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
		HttpGet getMethod = new HttpGet(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=login&fx=getSeed&hh=1");
		HttpParams httpParameters = new BasicHttpParams();
		// Sets a 30000 ms connect timeout and a 50000 ms read timeout. These params are attached
		// only to the GET; the POST uses the client's own settings.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 50000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		getMethod.setParams(httpParameters);
		
		HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=login&fx=authenticate&hh=1");
		
		try{
			// BasicResponseHandler returns the body as a string and throws for a status of 300 or
			// above, so a failed GET skips the POST and leaves response empty.
			String SEED = ahttp.execute(getMethod, authResponse, FNSApplication.httpContext);
			ahttp.close();
			ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("uname", username));
			// The hash covers the password with the seed appended. For example, a password "abc"
			// and a seed "123" give MD5 of "abc123". The values come from the fields set by the
			// click handler.
			nameValuePairs.add(new BasicNameValuePair("hash", getMD5(password+SEED)));
			nameValuePairs.add(new BasicNameValuePair("tz", timezone));
			nameValuePairs.add(new BasicNameValuePair("language", "en"));
			nameValuePairs.add(new BasicNameValuePair("uuid", APP_UUID));
			
			postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);
			
			Log.d("Response from server",response);
			FNSV5Log.i("Login Message",response);
					
		}catch (ClientProtocolException e) {
			FNSV5Log.e("Error",e.getMessage());
			
		} catch (IOException e) {
			FNSV5Log.e("Error",e.getMessage());
		}catch (IllegalStateException e) {
			FNSV5Log.e("Error",e.getMessage());
		}
		
		// The receiver gets the activity and the same gp object. what is set to 1 when the login
		// is accepted and 2 otherwise.
		Message msg = Message.obtain();
		MiscClasses.LoginMessage mc = new MiscClasses.LoginMessage();
		mc.activityObject = iActivity;
		mc.gp= gp;
		msg.obj = mc;
		
		// When any request throws, response stays "" and falls to what 2.
		if(response.startsWith("au")){
			msg.what = 1;
			
			iActivity.runOnUiThread(new Runnable() {
				public void run() {
					// The fragment may have been removed while the request ran. Skipping the
					// transaction then avoids getFragmentManager returning null.
					if(!isAdded())
						return;
					FragmentManager homefragmentlist = getFragmentManager();
					homefragmentlist.beginTransaction()
					       .replace(R.id.container, homelListFragment.newInstance())
					       .commit();
				}
			});
		}else{
			msg.what = 2;
		}
		try {
			// The message goes to the static messenger on Login, which must be set before this
			// runs.
			Login.mainMessenger.send(msg);
		} catch (RemoteException e) {
			FNSV5Log.e("Error", e.getMessage());
		}
		// Closes the second client. The caught exceptions all fall through to this line, so it
		// also runs after a failed request.
		ahttp.close();
		
		return null;
	}
	  
  }
  
}
