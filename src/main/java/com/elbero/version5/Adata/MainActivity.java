/*
 * Runs the app's main screen: a login page, a loading page and a grid of trackers, with a toolbar
 * menu and a navigation drawer. onCreate binds a database service and a locator service, whose
 * connections fill messenger fields that Login and the handler read. Login work runs on worker
 * threads and reports back as messages to IncomingHandler, which switches pages by message code.
 * Once logged in, the menu gains search, which hides and shows tracker rows, and a chat badge that
 * a 2-second timer keeps updating through background HTTP tasks. Many fields are static so the
 * static handler and timer code can reach them.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

import com.elbero.version5.Adata.FNSV5Log.Tags;
import com.elbero.version5.Adata.MiscClasses.StaticSettings;

public class MainActivity extends ActionBarActivity implements NavigationDrawerCallbacks {
    
	/**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;    
    private Toolbar mToolbar;
	/**
	 * mainMessenger wraps the IncomingHandler made in onCreate; locatorServiceMessenger is set
	 * when the locator service connects and cleared on disconnect and in onDestroy.
	 */
	public static Messenger mainMessenger, locatorServiceMessenger; 
	/**
	 * Reassigned in every onCreate, so static code, the UUID dialog and the Toasts always use the
	 * newest instance.
	 */
	public static MainActivity iActivity;
	public static IBinder locatorService;
	public Login loginScheduler;
	/**
	 * Set true by handler case 1 and false on sign out; onPrepareOptionsMenu reads it to decide
	 * whether to build or clear the menu.
	 */
	public Boolean loggedin = false;
	public static Boolean BindedOnCreate = true;
	public Button signInButton;
    public static Button continue1;
    /**
     * Always this; used by anonymous listeners and the inner tasks to reach the activity.
     */
    public MainActivity parentActivity;

	public TrackersLoader trackersLoader;
	public Context context;
	public Dialog muid;
	public RelativeLayout menu;
	public static Context context1;
	/**
	 * Holds the id of the page last shown: loadingPage at start, loginPage after handler case 2,
	 * trackersGrid after case 3.
	 */
	public static int currentPage = R.id.loadingPage;
	public static MiscClasses.TrackersMessage msgForSearchEmpty;
	public static ScrollView trackersGrid;
	
	public static TableLayout trackersTable;
	public static Boolean isInternetPresent = false;
	public static ConnectionDetector cd;	
	EditText edtSeach;
	/**
	 * Lowercase search text, written by the search box listeners; doSearch does nothing while it
	 * is null.
	 */
	public static String userText;
	MenuItem mSearchAction;
	/**
	 * Toggled only by handleMenuSearch; onBackPressed reads it to decide whether back closes the
	 * search or leaves.
	 */
	boolean isSearchOpened = false;
	/**
	 * Built in onPrepareOptionsMenu and hidden there; getChatCountAsync shows it with the count it
	 * fetches.
	 */
	public static TextView CounterBadge;
	/**
	 * chatUserList is the raw response body from the users request, passed on unchanged to
	 * ChatUsersList.
	 */
	public static String chatUserList,TrackingID;
	public static Intent locatorIntent;
	public static IBinder dbService;
	public static TrackersDisplay trackersDisplay;
	public static Messenger MapsMessenger;
	/**
	 * Assigned only in callAsynchronousTask and never set back to null here, so the null check in
	 * onPrepareOptionsMenu starts the timer at most once per process.
	 */
	public static TimerTask doAsynchronousTaskMain;

	@Override
	protected void onStart() {
		super.onStart();		
	}
	@Override
	protected void onStop() {
		super.onStop();		
	}
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		// unbindService throws a RuntimeException for a connection that is not bound; catching it
		// stops a failed unbind from crashing teardown, though the second unbind is then skipped.
		try {
			FNSV5Log.i(Tags.INFO, "fNS_service_unbounded");			
			unbindService(locatorConnection);
			unbindService(mConnection);
			mConnection = null;
			locatorConnection = null;
		} catch (RuntimeException e) {
			Log.e(this.getClass().getName() + "ErrorUnbind",  e.getMessage());
		}
		// EXIT_APP is raised only when the activity is really finishing, not when it is recreated;
		// the retry loops in both HTTP tasks test this flag before each attempt.
		if (isFinishing()) {
			FNSV5Log.e("Message", "Activity is finishing");
			V5GlobalVariables.EXIT_APP = true;
		}
		// With the field cleared, handler case 8 sends nothing to a locator service that is no
		// longer bound.
		locatorServiceMessenger = null;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	  {
	    super.onConfigurationChanged(newConfig);
	  }
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// cd is used later by handler case 2 and the badge click to test connectivity.
		cd = new ConnectionDetector(getApplicationContext());		
		// Settings are loaded only while SERVER_HOST is still null, which keeps them from being
		// reloaded on later creates in the same process.
		if(V5GlobalVariables.SERVER_HOST == null)
			StaticSettings.loadSettings(this);		
		Intent sintent = new Intent();
	    sintent.setAction("android.intent.action.STARTFNS");
	    sendBroadcast(sintent);
		
		setContentView(R.layout.activity_main_topdrawer);
		
		mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);				
		
		setSupportActionBar(mToolbar);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");
		
		getSupportActionBar().setLogo(R.drawable.my_logo);
		
		// The fragment is declared in the layout, so it can only be found after setContentView has
		// inflated it.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.fragment_drawer);				
		
		mNavigationDrawerFragment.setup(R.id.fragment_drawer,(DrawerLayout)findViewById(R.id.drawer),mToolbar);
		

		
		FNSV5Log.i(Tags.INFO, "FNS MainActivity started");
		MainActivity.iActivity = this;
		this.parentActivity = this;
		// Fills the shared DensityPixels.outMetrics with the current display's metrics.
		this.getWindowManager()
            .getDefaultDisplay()
            .getMetrics(DensityPixels.outMetrics);
		// Cleared so that background loops of this new session keep running after an earlier
		// session set it.
		V5GlobalVariables.EXIT_APP = false;		
		// mainMessenger must exist before Login.mainMessenger is built from its binder and before
		// any Login thread starts below.
		mainMessenger = new Messenger(new IncomingHandler()); 
		trackersLoader = new TrackersLoader(this);
		// dbintent targets DatabaseActivity with DATABASE_URI; it is both the binding intent and
		// the cIntent of the request in saveUUID.
		Login.dbintent = new Intent(this, DatabaseActivity.class);
		Login.dbintent.setData(V5GlobalVariables.DATABASE_URI);
		Login.mainMessenger = new Messenger(mainMessenger.getBinder());
		
		try {
			FNSV5Log.i(Tags.INFO, "FNS_Activity_bound");			
			// onServiceConnected runs on the main thread, which is busy in onCreate, so
			// Login.mServiceMessenger and locatorServiceMessenger are only filled after onCreate
			// returns.
			bindService(Login.dbintent, mConnection, Context.BIND_AUTO_CREATE);	
		    locatorIntent = new Intent(this, FNSLocator.class);
		    bindService(locatorIntent, locatorConnection, Context.BIND_AUTO_CREATE);	    
		
		} catch (RuntimeException e) {
			Log.e(this.getClass().getName() + "ErrorBinding",  e.getMessage());
		}
		
		Spinner tzones = (Spinner) findViewById(R.id.dd_timezones);
		String[] timezones = this.getResources().getStringArray(R.array.tzlist);
		// Preselects the default timezone by exact string match; with no match the spinner keeps
		// its own first selection.
		for(int itx=0;itx<timezones.length;itx++) {
			if(timezones[itx].equals(V5GlobalVariables.DEFAULT_TIMEZONE)) {
				tzones.setSelection(itx);
				break;
			}
		}
				
		tzones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    	// getChildAt(0) is the row the spinner displays; its text is recoloured on every
		    	// selection.
		    	if(selectedItemView != null)
		    		((TextView)parentView.getChildAt(0)).setTextColor(Color.parseColor("#727272"));
		    }

		    public void onNothingSelected(AdapterView<?> parentView) {
		    	((TextView)parentView.getChildAt(0)).setTextColor(Color.parseColor("#727272"));
		    }
		});
		
	  	// Login mode 1 starts at creation; other modes used here are 2 for sign in, 6 for sign out
	  	// and 9 for saving settings, with results arriving as handler messages.
	  	loginScheduler =  new Login(this, 1);
	  	new Thread(loginScheduler).start();
	  	
	  	signInButton = (Button)findViewById(R.id.b_signin);
	  	signInButton.setOnClickListener(
	  			new View.OnClickListener()
	    	{
        @Override
       		public void onClick(View v) 
       		{
       			// A fresh Login in mode 2 runs on its own thread while the loading page covers the
       			// login page; handler case 1 or 2 ends that state.
       			loginScheduler =  new Login(parentActivity, 2);
       			new Thread(loginScheduler).start();
        		parentActivity.findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);	
        		parentActivity.findViewById(R.id.loginPage).setVisibility(View.INVISIBLE);
       		}
  			});
	  	if (mNavigationDrawerFragment.isDrawerOpen())
            mNavigationDrawerFragment.closeDrawer();
	}
	@Override
	public void onNavigationDrawerItemSelected(int position) {
			// Only fetches the fragment manager, so selecting a drawer item has no visible effect.
			getSupportFragmentManager();
	}	
	public void displayPrivacyPolicy()
	{
		//privacy policy
		if(!privacyAccepted()) {
			// The policy page opens in the browser only while PRIVACY_ACCEPTED is false.
			Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://docs.example/privacypolicy.htm"));
			MainActivity.this.startActivity(browserIntent); 
		}
	}
	public boolean privacyAccepted() {
		return V5GlobalVariables.PRIVACY_ACCEPTED;
   }
	
	/**
	 * Handler of incoming messages from service. 
	 */
	public static class IncomingHandler extends Handler {		
		/**
		 * Being static, the handler holds no implicit activity reference; most cases take the
		 * activity from msg.obj. It is created in onCreate, so it runs on the main thread's
		 * looper.
		 */
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 login succeeded, 2 login failed, 3 tracker list ready, 4 tracker
			// update, 8 settings updated, 9 save settings, 65533 async result; any other code goes
			// to the default Handler.
			switch(msg.what) {					
				case 1:
				{
					// login succeeded
					MiscClasses.LoginMessage mlm = (MiscClasses.LoginMessage)msg.obj;
					// Starts the trackers loader on its own thread; invalidateOptionsMenu makes
					// onPrepareOptionsMenu run again now that loggedin is true, so the logged-in
					// menu is built.
					new Thread(mlm.activityObject.trackersLoader).start();
					mlm.activityObject.loginScheduler = null;
					mlm.activityObject.loggedin = true;	
					mlm.activityObject.invalidateOptionsMenu();
					break;
				}
				case 2:
				{
					// login failed: show the login page again
					MiscClasses.LoginMessage mlm = (MiscClasses.LoginMessage)msg.obj;
					EditText tusername = (EditText)mlm.activityObject.findViewById(R.id.ti_username);
					EditText tpassword = (EditText)mlm.activityObject.findViewById(R.id.ti_password);
					Spinner stimezone = (Spinner)mlm.activityObject.findViewById(R.id.dd_timezones);
					tusername.setText(mlm.gp.username);
					tpassword.setText(mlm.gp.password);
					String[] timezones = mlm.activityObject.getResources().getStringArray(R.array.tzlist);
					// Finds the index of the stored timezone; for a list of "UTC","CET" and
					// timezone "CET", itx ends at 1, while no match leaves itx at 2, equal to the
					// length, which is reset to 0.
					int itx = 0;
					for(itx=0;itx<timezones.length;itx++) {
						if(timezones[itx].equals(mlm.gp.timezone))
							break;
					}
					if(itx==timezones.length)
						itx=0;
					stimezone.setSelection(itx,true);
					mlm.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);	
					mlm.activityObject.findViewById(R.id.loginPage).setVisibility(View.VISIBLE);	
					currentPage = R.id.loginPage;
					mlm.activityObject.loginScheduler = null;
					
					// Connectivity is checked only to pick the Toast text: no network versus
					// credentials that don't match.
					MainActivity.isInternetPresent = cd.isConnectingToInternet();
					if(!MainActivity.isInternetPresent){
						Toast.makeText(MainActivity.iActivity, "You don't have internet connection.", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(MainActivity.iActivity, "The username and password you entered don't match", Toast.LENGTH_LONG).show();
					}		 
					break;
				}
				case 3:
				{
					MiscClasses.TrackersMessage tmsg = (MiscClasses.TrackersMessage)msg.obj;
					tmsg.activityObject.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
					// Once the list shows, the keyboard is hidden and the login fields are
					// disabled so they can't be edited behind the grid.
					tmsg.activityObject.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				    tmsg.activityObject.findViewById(R.id.ti_username).setEnabled(false);
				    tmsg.activityObject.findViewById(R.id.ti_password).setEnabled(false);
				    // Keeps the message that built the list.
				    msgForSearchEmpty = tmsg;
					trackersGrid = (ScrollView)tmsg.activityObject.findViewById(R.id.trackersGrid);
					TrackersDisplay.createList(tmsg.activityObject, trackersGrid, tmsg.list);
					trackersGrid.setVisibility(View.VISIBLE);
					currentPage = R.id.trackersGrid;
				
					// Location work starts only after the tracker list is on screen.
					new Thread(new GeoLocation(0)).start();
					break;
				}
				case 4:
				{
					MiscClasses.TrackersMessage tupmsg = (MiscClasses.TrackersMessage)msg.obj;
					// Only a non-null JSON result is forwarded to the maps screen, as what 4, and
					// only while MapsMessenger is set; a failed send is ignored.
					JSONObject obj = TrackersDisplay.updateList(tupmsg.list);
					if(obj != null){
						Message mapsmsg = new Message();
						mapsmsg.what = 4;
						mapsmsg.obj = obj;	
						if(MapsMessenger != null) {
							try {
								MapsMessenger.send(mapsmsg);
							} catch (RemoteException e) {
							}							
						} 
					}
					break;
				}
				case 8:
					FNSV5Log.i(Tags.INFO, "Settings Updated");
					if (locatorServiceMessenger != null) {
			            // Create and send a message to the service, using a supported 'what' value
						Message Lmsg = new Message();
						// The locator service receives what 16; nothing is sent when it isn't
						// connected.
						Lmsg.what = 16;
			            try {
			            	locatorServiceMessenger.send(Lmsg);
			            } catch (RemoteException e) {
			            }
			        }
				break;
				case 9:
				{
					FNSV5Log.i(Tags.INFO,"Save setting called");
					// Saving settings runs Login in mode 9 on a worker thread, off the main
					// thread.
					Login ln = new Login(iActivity, 9);
					
					new Thread(ln).start();
					break;
				}
				case 65533: 
				{
					// result of an asynchronous call, delivered to the registered callback
					MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker)msg.obj;
					// Calls the stored method reflectively on methodObject with the stored
					// arguments, on the main thread; errors from the call are caught and dropped.
					if(m.isCallback) {
						try {
							m.method.invoke(m.methodObject, m.arguments);
						} catch (InvocationTargetException | IllegalAccessException e) {
						}
					}
					break;
				}
					  default:
					  super.handleMessage(msg);
				}  
		}
	} 

	public void loginComplete(){
		
	}
	 /**
	  * locatorService keeps the raw binder; on disconnect only the messenger is cleared, not the
	  * binder field.
	  */
	 public ServiceConnection locatorConnection = new ServiceConnection() 
	 {	    	
		 public void onServiceConnected(ComponentName className, IBinder service) {
			 locatorServiceMessenger = new Messenger(service);  
			 locatorService = service;
		}
	
		public void onServiceDisconnected(ComponentName className) {
			locatorServiceMessenger = null;
		}
	 };

	 public ServiceConnection mConnection = new ServiceConnection() 
	 {	    	
		 public void onServiceConnected(ComponentName className, IBinder service) {
			 // This is called when the connection with the service has been
				// established, giving us the service object we can use to
				// interact with the service.
			 Login.mServiceMessenger = new Messenger(service);  
			 // dbService is the binder that the sign-out item tests with isBinderAlive before
			 // starting Login mode 6.
			 dbService = service;
		}
	
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected.
			Login.mServiceMessenger = null;
		}
	 };

		 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {

			    if (keyCode == KeyEvent.KEYCODE_BACK &&  isTaskRoot()) {	
			    }
				return super.onKeyDown(keyCode, event);

			}
		 
 	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {
			case R.id.action_settings:
				Intent intent = new Intent (this, Settings.class);
				startActivity(intent);
				return true;

			case R.id.action_search:
				handleMenuSearch();
			return true;			
			
			case R.id.Rating:
				//Rating
				          
				          Uri uri = Uri.parse("market://details?" + "id=" + getApplicationContext().getPackageName());
				          System.out.println("URI "+uri);
				          Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
				          // NO_HISTORY keeps the store out of this back stack, and NEW_DOCUMENT
				          // with MULTIPLE_TASK opens it as a separate task.
				          goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				        		  Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				        		  Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				          try {
				            startActivity(goToMarket);
				          } catch (ActivityNotFoundException e) {
				              startActivity(new Intent(Intent.ACTION_VIEW,
				                  Uri.parse("http://play.google.com/store/apps/details?" + "id="+getApplicationContext().getPackageName())));
				              
				          }
			return true;
	
			case R.id.uuid:
	        	// A new dialog is built on each selection; keeping it in muid lets saveUUID read
	        	// its field and UUIDResult close it.
	        	muid = new Dialog(this);
				muid.setTitle(R.string.changeID);
	        	muid.setContentView(R.layout.changeid);
	      		Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
	      		Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

	      		uuid_save.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) { 
						iActivity.saveUUID();
					}
				});
	      		

	      		uuid_cancel.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) { 
						muid.cancel();
					}
				});

	      		EditText et = (EditText) muid.findViewById(R.id.uuidfield);
	      		et.setText(V5GlobalVariables.APP_UUID);
	      		muid.show(); 	        	
			return true;
													
			case R.id.sign_out:
				// loggedin is cleared before invalidateOptionsMenu so that onPrepareOptionsMenu
				// empties the menu.
				loggedin = false;
				if(dbService.isBinderAlive())
				{
				loginScheduler =  new Login(parentActivity, 6);
				new Thread(loginScheduler).start();	        	
				}
				invalidateOptionsMenu();
			return true;		
			
			case R.id.exit:
				  // finish leads to onDestroy with isFinishing true, which raises EXIT_APP and
				  // stops the retry loops.
				  parentActivity.finish();
				
			
				return true;
												
			case R.id.badge:				
				Intent in = new Intent(this, Settings.class);
				startActivity(in);
				return true;           
			

	       default:
			return super.onOptionsItemSelected(item);
		}

	}
	
	public void saveUUID() {
		EditText et = (EditText)muid.findViewById(R.id.uuidfield);
		try {
			// Sends MSG_SAVE_UUID to the database service with a ResultInvoker carrying the new
			// text, the reply binder of mainMessenger and the UUIDResult method; handler case
			// 65533 is where a ResultInvoker's method is invoked.
			Message msg = Message.obtain(null, SQLQueries.MSG_SAVE_UUID);
			
			MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
			r.cIntent = Login.dbintent;
			r.rMessenger = mainMessenger.getBinder();
	        try {
	        	// getMethod finds only public methods, so renaming UUIDResult or changing its
	        	// Object parameter makes the lookup fail, and the catch then leaves the callback
	        	// fields unset.
	        	r.method = this.getClass().getMethod("UUIDResult", Object.class);
	        	r.methodObject = this;
	        	r.isCallback = true;
	        	r.parameters = et.getText().toString();
	        } catch(NoSuchMethodException e) {
	        	
	        }
	        // The message goes to the database service bound in onCreate and tells the service to
	        // reply through mainMessenger.
	        msg.obj = r; 
			// Login.mServiceMessenger is set only once the database service has connected.
			Login.mServiceMessenger.send(msg);
		} catch (RemoteException e ) {}
	}
	
	public void UUIDResult(Object result) {
		// The result is cast to String and becomes the app UUID, then the dialog closes.
		V5GlobalVariables.APP_UUID = (String)result;
		muid.cancel();		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu m)
	{ 
		// Items are inflated only into an empty menu, so repeated prepare calls don't duplicate
		// them; after login with size 0 the menu is built, and after sign out with size above 0 it
		// is cleared so the next login builds it again.
		if(m.size() == 0){
			if(loggedin){
				getMenuInflater().inflate(R.menu.main_menu_with_search, m);
				mSearchAction = m.findItem(R.id.action_search);
				MenuItem item = m.findItem(R.id.badge);
				// The badge item gets a custom action view, and its counter stays hidden until
				// getChatCountAsync reads a count.
				MenuItemCompat.setActionView(item, R.layout.badge_notification);
				RelativeLayout notifCount = (RelativeLayout)MenuItemCompat.getActionView(item);
				CounterBadge = (TextView) notifCount.findViewById(R.id.actionbar_notifcation_textview);
				CounterBadge.setVisibility(View.GONE);
				if (doAsynchronousTaskMain == null)
					callAsynchronousTask();
				ImageView img= (ImageView)notifCount.findViewById(R.id.imagebuttonid);
				img.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					// Connectivity is tested on every badge tap; the users request starts only
					// when a connection is present.
					isInternetPresent = cd.isConnectingToInternet();
					if(isInternetPresent){
							
					getChatUsers();
					} else {
					Toast.makeText(iActivity, "You don't have internet connection or it is too slow.", Toast.LENGTH_LONG).show();
					}
				    }
				});
			}			
		}

		if((m.size() > 0) && !loggedin) {					
			m.clear();
		}
		return true;
	}
	
	 public void getChatUsers()
	 {
		 getChatUsersAsync getUp = new getChatUsersAsync();
		 getUp.execute("");
	 }
	 
	 public static void callAsynchronousTask() 
	    {

	        // The Handler is created on the calling thread, the main thread when called from
	        // onPrepareOptionsMenu, so each Timer tick posts back there and each AsyncTask is
	        // started from it.
	        final Handler handler = new Handler();
	        Timer timer = new Timer();
	       doAsynchronousTaskMain = new TimerTask() 
			{
	            @Override
	            public void run() 
			    {
	                handler.post(new Runnable() 
	    			{
	                    public void run() 
	                    {       
		                       try 
		                       {
		                    	   getChatCount();
		                        } catch (Exception e) 
		    			        {
		                        }
	                    }
	                });
	            }
	        };
	        // First run at once, then every 2000 ms; each tick starts a new getChatCountAsync, and
	        // any exception from starting it is dropped.
	        timer.schedule(doAsynchronousTaskMain, 0, 2000);
	    }
		
			public static void getChatCount()
			 {
				 getChatCountAsync getUp = new getChatCountAsync();
				 getUp.execute("");
			 } 

	   @Override
        public boolean onCreateOptionsMenu(Menu m) {
       
        return true;
    }

		@Override
		public void onBackPressed() {
			// With the search open and the drawer closed, the default back action is skipped and
			// the second check closes the search instead, so back never leaves while searching.
			if (mNavigationDrawerFragment.isDrawerOpen())
			        mNavigationDrawerFragment.closeDrawer();
			    else if(!isSearchOpened)
			        super.onBackPressed();
			if(isSearchOpened)
				handleMenuSearch();				
		}

		protected void handleMenuSearch()
		{
			ActionBar action = getSupportActionBar();
			// Closing restores title and logo, hides the keyboard, restores the search icon and
			// shows all rows again; opening installs the search_bar view and its listeners.
			if (isSearchOpened) { //test if the search is open
		 
		        action.setDisplayShowCustomEnabled(false); //disable a custom view inside the actionbar
		        action.setDisplayShowTitleEnabled(true); //show the title in the action bar
		       action.setDisplayUseLogoEnabled(true);
		        
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(edtSeach.getWindowToken(), 0); //hides the keyboard
		 
		        mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_search)); //add the search icon in action bar
		        doVisible();
		        isSearchOpened = false;
		       
		    } else { //open the search entry
		 
		        action.setDisplayShowCustomEnabled(true); //enable it to display a
		                                                                    // custom view in the action bar.
		        action.setCustomView(R.layout.search_bar);//add the custom view
		        action.setDisplayShowTitleEnabled(false); //hide the title
		        action.setDisplayUseLogoEnabled(false);
		 
		        edtSeach = (EditText)action.getCustomView().findViewById(R.id.edtSearch); //the text editor
		        edtSeach.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit first shows every row and then filters with the new text, so
						// deleting characters brings back rows that an earlier filter hid.
						userText = s.toString().toLowerCase();
						doVisible();
						doSearch();
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public  void onTextChanged(CharSequence s, int start, int before, int count) 
					{		

						// onTextChanged runs before afterTextChanged updates userText, so this
						// pass still filters with the previous text.
						if(s.length() == 0)
							doVisible();
						doSearch();
						
					}
				});
		 
		        //this is a listener to do a search when the user clicks on search button
		        edtSeach.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                // The keyboard's search action takes the text from the field and filters
		                // without first showing hidden rows.
		                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                	userText = edtSeach.getText().toString().toLowerCase();
		                    doSearch();
		                    return true;
		                }
		                return false;
		            }
		        });
		 
		        // The field needs focus before showSoftInput can open the keyboard for it.
		        edtSeach.requestFocus();
		 
		        //open the keyboard focused in the edtSearch 
		        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(edtSeach, InputMethodManager.SHOW_IMPLICIT);
		 
		 
		        //add the close icon 
		        mSearchAction.setIcon(getResources().getDrawable(R.drawable.ic_close));
		 
		        isSearchOpened = true;
		    }
		}
		
		public void onSectionAttached(int number) {
			switch (number) {
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
			}
		}
		
		


// shows again every tracker row hidden by the search
public void doVisible() {

	new TrackersDisplay();
	
	// Walks each LinearLayout row of trackersTable, then its nested LinearLayouts, and for each
	// label TextView whose grandparent is GONE makes that group visible again.
	for(int i=0;i<trackersDisplay.trackersTable.getChildCount(); i++)
	{
		 View child = trackersDisplay.trackersTable.getChildAt(i);
		
		 
		 if(child instanceof LinearLayout)
		 {
			 for(int j=0;j<((LinearLayout)child).getChildCount();j++)
			 {
				 View laylabel = ((LinearLayout)child).getChildAt(j);
				 if(laylabel instanceof LinearLayout)
				 {
					 for(int k=0;k<((LinearLayout)laylabel).getChildCount();k++)
					 {
						View text = ((LinearLayout)laylabel).getChildAt(k);
							if(text instanceof LinearLayout)
							 {
									 View tname = ((LinearLayout)text).getChildAt(k);				 		 
									 if(tname instanceof TextView)
									 {
										 final String name1 = ((TextView)tname).getText().toString();					 		 
									 }
							 }
							 else if(text instanceof TextView)
							 {
								 final String s = ((TextView)text).getText().toString();
								 ViewGroup parent = (ViewGroup)text.getParent().getParent();
								 if(parent.getVisibility() == View.GONE)
								 {
									 parent.setVisibility(View.VISIBLE);	
									 // The table child after a matched row is hidden and shown
									 // together with it, so the code relies on each matched row
									 // being followed by another child.
									 View sibling = trackersDisplay.trackersTable.getChildAt(i+1);
									 sibling.setVisibility(View.VISIBLE);
								 }
							 }					 		 
									 

					 }
		 
				 }
				 else if(laylabel instanceof TextView)
				 {
					 final String s = ((TextView)laylabel).getText().toString();
				 }
			 }
		 }
	}
			
}


// hides every tracker row whose name does not contain the search text
private void doSearch() {
	 	new TrackersDisplay();
		
		  // Nothing happens until a search has set userText; an empty string is contained in every
		  // name, so it hides nothing.
		  if (userText != null)
		  	{
		  		for(int i=0;i<trackersDisplay.trackersTable.getChildCount(); i++)
		  		{					
		  			View child = trackersDisplay.trackersTable.getChildAt(i);
		  			
		  			
		  			
		  			if(child instanceof LinearLayout) //table row
		  			{ 
		  				
		  				
		  				for(int j=0;j<((LinearLayout)child).getChildCount();j++) //main linear layout
		  				{
		  					 View laylabel = ((LinearLayout)child).getChildAt(j);
		  					 if(laylabel instanceof LinearLayout) //label layout
		  					 {
		  						 for(int k=0;k<((LinearLayout)laylabel).getChildCount();k++)   //text layout
		  						 {
		  							 View text = ((LinearLayout)laylabel).getChildAt(k);
		  							 if(text instanceof LinearLayout) //selected layout's textview
		  							 {
		  								 View tname = ((LinearLayout)text).getChildAt(k);			 		 
		  								 if(tname instanceof TextView)
		  								 {
		  									 final String name1 = ((TextView)tname).getText().toString();					 		 
		  								 }
		  							 }
		  							 else if(text instanceof TextView) //label TextView
		  							 {
		  								 final String TrackerName = ((TextView)text).getText().toString();
		  								 final String TrackerNameLC = TrackerName.toLowerCase();
		  								 // Both sides are lowercase, so with userText "tru" a row
		  								 // "Truck 7" stays shown, while "Van 2" is hidden together
		  								 // with the table child after it.
		  								 if(!(TrackerNameLC.contains(userText))) {
		  									 ViewGroup parent = (ViewGroup)text.getParent().getParent();
		  										 parent.setVisibility(View.GONE);
		  										 
		  										 View sibling = trackersDisplay.trackersTable.getChildAt(i+1);
		  										 sibling.setVisibility(View.GONE);
		  								 }
		  								 
		  							 }

		  						 }

		  					 }
		  					 else if(laylabel instanceof TextView)
		  					 {
		  						 final String s = ((TextView)laylabel).getText().toString();
		  					 }
		  					 
		    			
		  				}
		  			} 
		  			else if(child instanceof TextView)
		  			{
		  			}
		  		}
		  	
		  		// The application context is cast to GlobalClass; unlike the table pass, these
		  		// names are matched without lowercasing and a match is only printed.
		  		GlobalClass globalVariable = (GlobalClass) MainActivity.this.getApplicationContext();  		
		  		String TrackerNames[] = globalVariable.getTrackerNames();
		  	
		  		for(int i=0;i<TrackerNames.length; i++)
		  		{ 
		  		}
		  		for(int index  = 0;index < TrackerNames.length;index++)
		  		{  			
		  			if(TrackerNames[index].contains(userText))
		  			{
		  				System.out.println("Found on index "+index);
		  			}
		  			
		  		}
		  		
		  		trackersDisplay.cols.getId();
		  	} 
}

private ArrayList<View> getAllChildren(View v) {

	// A view that is not a group yields a list holding only itself.
	if (!(v instanceof ViewGroup)) {
		ArrayList<View> viewArrayList = new ArrayList<View>();
		viewArrayList.add(v);
		return viewArrayList;
	}

	ArrayList<View> result = new ArrayList<View>();

	ViewGroup vg = (ViewGroup) v;
	for (int i = 0; i < vg.getChildCount(); i++) {

		View child = vg.getChildAt(i);

		ArrayList<View> viewArrayList = new ArrayList<View>();
		// For each child the parent is added before that child's subtree, so a group G with leaves
		// a and b gives G, a, G, b, and an empty group gives an empty list.
		viewArrayList.add(v);
		viewArrayList.addAll(getAllChildren(child));

		result.addAll(viewArrayList);
	}
	return result;
}

private class getChatUsersAsync extends AsyncTask<String,String,String>{
	
	String response ="";
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Runs on the main thread before the request, covering the grid with the loading page
		// until a result arrives.
		MainActivity.this.parentActivity.findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
		MainActivity.this.parentActivity.findViewById(R.id.trackersGrid).setVisibility(View.INVISIBLE);
	}

	@Override
	protected String doInBackground(String... params) {

		// Create a new HttpClient and Post Header
		ResponseHandler<String> authResponse=new BasicResponseHandler();
		// Retries until success or EXIT_APP: each attempt posts to the users endpoint with the
		// shared FNSApplication.httpContext and returns the body as soon as one attempt succeeds.
		while(V5GlobalVariables.EXIT_APP != true) {			
		try {
			AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=messageUsersList");			     				
			try {
				ahttp.close();
				ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");                     				
				// BasicResponseHandler returns the body for a 2xx status and throws
				// HttpResponseException, a ClientProtocolException, for codes of 300 and above,
				// which sends the loop to the retry wait.
				this.response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);   				
				ahttp.close();
				
			    return response;
				
			} catch (ClientProtocolException e) {
				FNSV5Log.e("Error-1", e.getMessage());
			} catch (IllegalStateException ex) {
				FNSV5Log.e("Error-2", ex.getMessage());
			} catch (IOException xc) {
				FNSV5Log.e("Error-3", xc.getMessage());
			} 
			ahttp.close();
			// The wait is networkRefreshTime seconds in milliseconds, so "5" gives 5000; an unset
			// or non-positive value gives 10000.
			Integer waitTime = 0;
			if(V5GlobalVariables.Settings.networkRefreshTime != null)
				waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
			if(waitTime <= 0)
				waitTime = 10000;
			Thread.sleep(waitTime);
		} catch(InterruptedException ex) {
	          // An interrupted sleep is only printed and the loop carries on.
	          System.out.println("Interrupted Exception "+ex);
	          
	        }
	      }
		return null;
	}
		

	/**
	 * The result is null if the loop ended through EXIT_APP, and then nothing is shown.
	 */
	protected void onPostExecute(String result) {
	
	    if(result == null)
	    	return;
	    chatUserList = result;
	    // A non-empty body restores the grid and opens ChatUsersList with the raw text under the
	    // key "chatUserList"; an empty body only shows a Toast.
	    if(!chatUserList.isEmpty())
	    {
		    MainActivity.this.parentActivity.findViewById(R.id.loadingPage).setVisibility(View.INVISIBLE);
			MainActivity.this.parentActivity.findViewById(R.id.trackersGrid).setVisibility(View.VISIBLE);
	        Intent in = new Intent(MainActivity.iActivity, ChatUsersList.class);
	        in.putExtra("chatUserList", chatUserList);
	        startActivity(in);
	    }
	    else
	    {
	    	 Toast.makeText(MainActivity.iActivity, "Users are not available.Try Again !", Toast.LENGTH_LONG).show();
	    	 
	    }

	}		   
	   
}

/**
 * Static, so the task holds no activity reference and reaches the screen only through the static
 * CounterBadge; its loop and wait rule match those of getChatUsersAsync.
 */
private static class getChatCountAsync extends AsyncTask<String,String,String>{

	String response ="";

	@Override
	protected String doInBackground(String... params) {
		
		// Create a new HttpClient and Post Header
		ResponseHandler<String> authResponse=new BasicResponseHandler();
		while(V5GlobalVariables.EXIT_APP != true) {			
		try {
			AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
			HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=totalChatCount");			     				
			try {
				ahttp.close();
				ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");                     				
				this.response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);   				
				ahttp.close();
			    return response;
				
			} catch (ClientProtocolException e) {
				FNSV5Log.e("Error-4", e.getMessage());
			} catch (IllegalStateException ex) {
				FNSV5Log.e("Error-5", ex.getMessage());
			} catch (IOException xc) {
				FNSV5Log.e("Error-6", xc.getMessage());
			} 
			ahttp.close();
			Integer waitTime = 0;
			if(V5GlobalVariables.Settings.networkRefreshTime != null)
				waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
			if(waitTime <= 0)
				waitTime = 10000;
			Thread.sleep(waitTime);
		} catch(InterruptedException ex) {
	          System.out.println("Interrupted Exception "+ex);
	          
	        }
	      }
		return null;
	}
		

	protected void onPostExecute(String result) {
	
		// A null result, the literal "error" or an empty body leaves the badge untouched; a body
		// such as {"totalCount":"3"} shows 3, and a JSON error leaves it as it was.
		if (result != null && !result.equals("error") && !result.isEmpty())
		{
		try {
			JSONObject mainObj = new JSONObject(result);
			String count = mainObj.getString("totalCount");
			CounterBadge.setVisibility(View.VISIBLE);
			CounterBadge.setText(count);
		} catch (JSONException e) {
			
		}
		}
	}

	   
	}
	
	
	}
