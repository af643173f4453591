/*
 * Activity that loads the geofence list from the server and shows it as cards. onCreate sets up
 * the toolbar, the RecyclerView with its scroll-up and scroll-down buttons, and the create button,
 * then calls getGeofence. That method's AsyncTask posts to the listGeofence endpoint and retries
 * after failures. On the UI thread it parses the JSON array into GeofenceInfo rows and installs a
 * new GeofenceAdapter. The adapter calls getGeofence again after a rejected delete, so every
 * reload replaces the adapter together with its state. The options menu opens settings, the store
 * page, a device id editor, sign-out and exit.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;

public class GeofenceList extends AppCompatActivity implements GeofenceTypeFragment.GeofenceTypeFragmentListener {
	/**
	 * Rows from the latest successful load, null until the first one arrives; each reload replaces
	 * the list rather than changing it.
	 */
	public List<GeofenceInfo> result1;
	/**
	 * This field and the next three are scratch values for the row being parsed in onPostExecute,
	 * and keep the last row's values afterward.
	 */
	public String username;
    public String fencename;
    public String radius;
    public String geofence_id;
	public Context context;
    /**
     * Static; AlertDialogView's choice list writes "Polygon" or "Circle" here.
     */
    public static String geofenceType;
    public  String TrackerIDSelectedFromMap;
    public JSONArray ja;
    public Login loginScheduler;
    public Dialog muid;
    public Boolean loggedin = true;
    public static MainActivity iActivity;
    public MainActivity parentActivity;
    public RecyclerView recList;

    private Toolbar mToolbar;
    public FloatingActionButton CreateGeofence;
    public FloatingActionButton scrollDown;
    public FloatingActionButton scrollUp;
    public GeofenceList geofenceListActivity;
    public static Messenger mainMessenger;
    public static IBinder dbService;


   


    @Override
   protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.geofencelist);
    geofenceListActivity=this;
    // Copies MainActivity's static references; the sign-out menu entry uses parentActivity and
    // dbService.
    parentActivity=MainActivity.iActivity;
    geofenceListActivity.loggedin=true;
    dbService=MainActivity.dbService;
    
    mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(mToolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setTitle("");
    getSupportActionBar().setLogo(R.drawable.my_logo);
    getSupportActionBar().setDisplayUseLogoEnabled(true);
     
    recList = (RecyclerView) findViewById(R.id.cardList);
    // The list's own size does not change with its contents.
    recList.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recList.setLayoutManager(llm);
    // This listener reads scrollUp and scrollDown, which are assigned further down. That works
    // because it only runs on scroll events, after onCreate has finished.
    recList.setOnScrollListener(new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
           switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:

                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
               super.onScrollStateChanged(recyclerView, newState);
           }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

          // A negative dy is an upward scroll, so the up button shows; a positive dy shows the
          // down button. A zero dy leaves both as they are.
          if (dy < 0) {
              scrollUp.setVisibility(View.VISIBLE);
              scrollDown.setVisibility(View.GONE);
          }
          if (dy >0) {
              scrollUp.setVisibility(View.GONE);
              scrollDown.setVisibility(View.VISIBLE);
          }
          super.onScrolled(recyclerView, dx, dy);
      }
    });

    // Opens GetGeofence without a geofenceId extra, unlike a card tap in GeofenceAdapter.
    CreateGeofence=(FloatingActionButton) findViewById(R.id.imageButton);
    CreateGeofence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(v.getContext(),GetGeofence.class);
				v.getContext().startActivity(intent);
			}
		});
    scrollDown=(FloatingActionButton) findViewById(R.id.down);
    scrollUp=(FloatingActionButton) findViewById(R.id.up);
	// The list starts at the top, so at first only the down button is visible.
	scrollUp.setVisibility(View.GONE);
    scrollDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollUp.setVisibility(View.VISIBLE);
					scrollDown.setVisibility(View.GONE);
					// result1 is set only after the list loads; a tap before that does not scroll.
					if (result1 != null)
						recList.scrollToPosition(result1.size()-1);
				}
			});
	scrollUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					recList.scrollToPosition(0);
					scrollUp.setVisibility(View.GONE);
					scrollDown.setVisibility(View.VISIBLE);
				}
			});
    // Loading starts last, so the views and buttons above exist by the time the result arrives.
    getGeofence();
   }
    
public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    public void onDialogPositiveClick(DialogFragment dialog,NamedGeofence namedGeofence) {
    	
    }
    

    public void onDialogNegativeClick(DialogFragment dialog) {
       
    }
    
 public boolean onOptionsItemSelected(MenuItem item) {
	 
        	
        	
        	 boolean toReturn = true;
        	 switch (item.getItemId()) {
                 case R.id.action_settings:
                 	 Intent intent=new Intent(this,Settings.class);
        			 startActivity(intent);
                     break;
                     
                 case R.id.Rating:
                	 // Tries the store app URI first; if no activity handles it, the catch opens
                	 // the web store page for the same package id.
                	 Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                     System.out.println("URI "+uri);
                     Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                         uri);
                    // NO_HISTORY keeps the store screen out of the back stack, and MULTIPLE_TASK
                    // with NEW_DOCUMENT opens it as a separate task.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                    startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                    }
                    break;
                     
                 case R.id.uuid:
                	 // A new dialog is built on each selection and kept in muid, with its text
                	 // field prefilled from V5GlobalVariables.APP_UUID.
                	 muid=new Dialog(this);
					 muid.setTitle(R.string.changeID);
					 muid.setContentView(R.layout.changeid);
					 Button uuid_save=(Button)muid.findViewById(R.id.saveButton);
					 Button uuid_cancel=(Button)muid.findViewById(R.id.cancelButton);
					 
					 uuid_save.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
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
					 EditText et=(EditText)muid.findViewById(R.id.uuidfield);		    	
			    	 et.setText(V5GlobalVariables.APP_UUID);			    		
			    	 muid.show();			    		
				         
        			 break;
        			 
                 case R.id.sign_out:
                	 // loggedin goes false first. The Login runnable starts on its own thread only
                	 // while the database service binder is alive. MainActivity is then brought to
                	 // the front with CLEAR_TOP, which finishes the activities above it.
                	 geofenceListActivity.loggedin=false;
        			 if (dbService.isBinderAlive()) {
          					loginScheduler = new Login(parentActivity, 6);
          					new Thread(loginScheduler).start();
          				}
          				geofenceListActivity.invalidateOptionsMenu();
          				Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
          				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          				startActivity(intent1);		
        			 
        			 break;
        			  
                 case R.id.exit:
                	 geofenceListActivity.finish();    			      			 
                     break;
                      
                 default:
                     toReturn = super.onOptionsItemSelected(item);
                     break;
             }
             return toReturn;
        }
 
 /**
  * Does not call super, so Back does not simply finish this screen. It starts
  * StaggeredGridMainActivity with CLEAR_TOP, which finishes everything above that activity, this
  * screen included, when it is already in the task.
  */
 public void onBackPressed() { 
 
     Intent intent=new Intent(this, StaggeredGridMainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);          
 }
 
 /**
  * Single-choice dialog with no item preselected (-1). A tap stores the chosen label in the static
  * geofenceType and toasts it; Yes and No only show a toast.
  */
 private void AlertDialogView() {
		 
    final CharSequence[] items={ "Polygon", "Circle"};
 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		  
		builder.setTitle("Alert Dialog with ListView and Radio button");  
		
		    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					Toast.makeText(getApplicationContext(),items[item], Toast.LENGTH_SHORT).show();
	                		    geofenceType=items[item].toString();
	        }
	    });
	     
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
		  public void onClick(DialogInterface dialog, int id)
		  {  
			  Toast.makeText(GeofenceList.this,"Success",Toast.LENGTH_SHORT).show();  		    
		  }
		});
	    
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id)
		     {
		    	 Toast.makeText(GeofenceList.this,"Fail",Toast.LENGTH_SHORT).show();
		     }
		});
		AlertDialog alert = builder.create();
		    alert.show();  
	} 


	// Calling ASYNC task to list Geofences
		public void getGeofence() {
			 // AsyncTask<TaskParams, Progress, Result>
			getGeofenceAsync getUp = new getGeofenceAsync();
			// doInBackground never reads the empty-string parameter.
			getUp.execute("");
		}


		private class getGeofenceAsync extends AsyncTask<String, String, String> {
			String response = "";

			/**
			 * Loops until a request returns or EXIT_APP is set, and returns null in that second
			 * case. The POST has no body. The tracking id read from GlobalClass on each attempt is
			 * only stored in the activity field.
			 */
			protected String doInBackground(String... params) {
				ResponseHandler<String> authResponse = new BasicResponseHandler();
				while (!V5GlobalVariables.EXIT_APP) {
					try {
						AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
						GlobalClass globalVariable = (GlobalClass) getApplicationContext();
				        TrackerIDSelectedFromMap = globalVariable.getTrackingId();
						HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=listGeofence");
						try {
							ahttp.close();
							ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
							response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);
							ahttp.close();
							return response;
						} catch (ClientProtocolException e) {
							FNSV5Log.e("Error", e.getMessage());
						} catch (IllegalStateException e) {
							FNSV5Log.e("Error", e.getMessage());
						} catch (IOException e) {
							FNSV5Log.e("Error", e.getMessage());
						}
						ahttp.close();
						// Same retry delay as the delete task: networkRefreshTime seconds times
						// 1000, or 10000 ms when it is unset or not positive.
						Integer waitTime = 0;
						if (V5GlobalVariables.Settings.networkRefreshTime != null)
							waitTime = (Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000);
						if (waitTime <= 0)
							waitTime = 10000;
						Thread.sleep(waitTime);
					} catch (InterruptedException e) {
						System.out.println("Interrupted Exception " + e);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result, which happens when the loop ends on app exit, shows nothing.
				// "error" from the server shows the empty message.
				if (result == null)
					return;
				if (!result.equals("error")) {

					 try {	
						 // A fresh list each time, so the adapter built below never shares rows
						 // with an earlier load.
						 result1 = new ArrayList<GeofenceInfo>();
						 ja = new JSONArray(result);
					     // Each object must have username, fencename, radius, id and type. The
					     // first missing key throws, the empty catch swallows it, and the rows
					     // already added are still shown. For example, if the third object lacks
					     // type, the list shows two cards.
					     for(int i=0;i<ja.length();i++)
						  {
					    	    username=ja.getJSONObject(i).getString("username");
							 fencename=ja.getJSONObject(i).getString("fencename");
							 radius=ja.getJSONObject(i).getString("radius");
							 geofence_id=ja.getJSONObject(i).getString("id");
							 GeofenceInfo ci = new GeofenceInfo();
					    	 ci.username = username;
							 ci.fencename = fencename ;
					    	 ci.radius = radius;
					    	 ci.geofence_id=geofence_id;
					    	 ci.geofence_type=ja.getJSONObject(i).getString("type");
						      
						     result1.add(ci);	
							  }
						    }catch(Exception e){}
						 // A new adapter on each load, given GeofenceList.this so its delete task
						 // can call getGeofence.
						 final GeofenceAdapter ga = new GeofenceAdapter(GeofenceList.this, result1);		       
					     recList.setAdapter(ga);
						 
			         }else {
						
						Toast.makeText(getApplicationContext(), "Geofences are not present.", Toast.LENGTH_LONG).show();
					}
				}
			}
       

	}
