/*
 * Opens a server page inside a WebView, signs in automatically with the credentials stored in the
 * application object, and then shows the fleet reports page with the site's surrounding page parts
 * hidden. The WebView first loads the login page. When that page finishes loading, a script fills
 * in and submits the login form once. When the fleet display page is requested, the view is sent
 * to the reports page, whose header, menu, links and footer are hidden by injected scripts. The
 * loadingPage overlay covers these steps, and the loginSubmitted and count fields track how far
 * the flow has got. The options menu handles settings, rating, changing the ID, signing out and
 * exiting.
 */
package com.elbero.version5.Adata;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class GetReports extends AppCompatActivity {

    public	String[] Credentials;
    JavaScriptInterface JSInterface;
    public static Boolean flag = true;
	public GetReports getReports;
	public Context context;
	public MainActivity parentActivity;
	private Toolbar mToolbar;
	public Login loginScheduler;
	public static Messenger mainMessenger;
	public Boolean loggedin=true;
	public static IBinder dbService;
	public static IBinder locatorService;
	public Dialog muid;





	WebView mWebView;

	public int count=0;
	public boolean loginSubmitted;
	public String mode="fleet";
	/**
	 * Login page. url3 copies it, so both onLoadResource and onPageFinished compare against the
	 * same string.
	 */
	String url= V5GlobalVariables.SERVER_URL+"/php/getpage.php?mode=login&fx=display";

	/**
	 * Built once when the object is created. Field initializers run in order, so mode is already
	 * "fleet" and this becomes ...?mode=fleet&fx=reports. Changing mode later does not change this
	 * URL.
	 */
	String url2= V5GlobalVariables.SERVER_URL+"/php/getpage.php?mode="+mode+"&fx=reports";
	String url3=url;
	String url4= V5GlobalVariables.SERVER_URL+"/php/getpage.php?mode=fleet&fx=display";



	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reports);
		getReports = this;
		parentActivity = MainActivity.iActivity;
		getReports.loggedin=true;
		dbService = MainActivity.dbService;
		mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle("");

		getSupportActionBar().setLogo(R.drawable.my_logo);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		// Works only if the manifest names GlobalClass as the application class; otherwise the
		// cast throws ClassCastException.
		GlobalClass globalVariable3 = (GlobalClass) getApplication().getApplicationContext();
		// onPageFinished reads index 0 as the user name and index 1 as the password, so this must
		// be non-null with at least two entries before the login page finishes loading.
		Credentials = globalVariable3.getCredentials();


		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Must run before the CookieSyncManager.getInstance() calls in onPageFinished, onResume
		// and onPause.
		CookieSyncManager.createInstance(this);
		mWebView = (WebView) findViewById(R.id.webView1);

		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSaveFormData(true);

		// Anonymous subclass of the empty GeoWebViewClient that drives the login-to-reports flow.
		mWebView.setWebViewClient(new GeoWebViewClient() {

			@SuppressWarnings("deprecation")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				 // Any load error leaves this screen for the grid activity, and CLEAR_TOP removes
				 // the activities above that one.
				 Toast.makeText(getApplicationContext(), "Please check your internet connection. ", Toast.LENGTH_SHORT).show();
				 Intent intent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
				 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(intent);


			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				Log.v("TEST", url);
				findViewById(R.id.loadingPage).setVisibility(View.GONE);
				if (isServerOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.v("TEST", "No activity for " + url);
					}
				}
				
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.equals(url4)) {
				FNSV5Log.d("Web1",url2);
				// Requesting the fleet display page sends the view to the reports page instead.
				mWebView.loadUrl(url2);
				
				}else if(url.equals(url3)){
					FNSV5Log.d("Web2","");

					// The overlay hides the login page while the automatic sign-in runs.
					findViewById(R.id.loadingPage).setVisibility(View.VISIBLE);
					
				}else if (url.equals(url2)) {
				
				FNSV5Log.d("Web3",url2);
					// hide the page chrome so only the report body is shown
					mWebView.loadUrl("javascript:(function(){" +
							"z=document.getElementById('header').style.display = 'none';" +
									"y=document.getElementById('menu').style.display = 'none';" +
									"x=document.getElementsByClassName('links1')[0].style.display = 'none';" +
									"w=document.getElementsByClassName('centerBody')[0].style.margin = '15px auto 15px auto';" +
									"w=document.getElementsByTagName('body')[0].style.margin = '0px';" +
									"v=document.getElementById('footer').style.display = 'none';})()");

				}
				
			}

			public void onPageFinished(WebView view, String url) {

				CookieSyncManager.getInstance().sync();

				String cookie;
				URL url1 = null;
		
				System.out.println("pizza2  "+url);
				try {
					url1 = new URL(url);
					// Printed only when the URL could be parsed.
					System.out.println(" user Ref  "+url1.getRef());
					System.out.println("user host   "+url1.getHost());
					System.out.println(" user query  "+url1.getQuery());
					System.out.println(" user authority  "+url1.getAuthority());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				
				
				CookieManager cookieManager = CookieManager.getInstance();
				cookie = cookieManager.getCookie(url);

				// The login page finishes once on first load and again when the submitted login is
				// rejected, so loginSubmitted separates the two cases.
				if (url.equals(url3)) {
					// The form is submitted once; a second login page means the stored
					// credentials were refused, so the page is shown to the user instead.
					if (!loginSubmitted) {
						loginSubmitted = true;
						System.out.println("Username for report "+Credentials[0]);
						// fill in the login form and submit it
						mWebView.loadUrl("javascript:(function()" +
								"{u=document.getElementById('inputEmail').value = "+JSONObject.quote(Credentials[0])+";" +
								"p=document.getElementById('inputPassword').value = "+JSONObject.quote(Credentials[1])+";" +
								"l=document.getElementById('log').click();})()");

					}else{
						findViewById(R.id.loadingPage).setVisibility(View.GONE);

					}

				}else if (url.equals(url2)) {
					// Run again after the page finishes, since the early injection may come before
					// the elements exist. This call also disables the format element.
					mWebView.loadUrl("javascript:(function(){z=document.getElementById('header').style.display = 'none';" +
							"y=document.getElementById('menu').style.display = 'none';" +
							"x=document.getElementsByClassName('links1')[0].style.display = 'none';" +
							"w=document.getElementsByClassName('centerBody')[0].style.margin = '15px auto 15px auto';" +
							"w=document.getElementsByTagName('body')[0].style.margin = '0px';" +
							"v=document.getElementById('footer').style.display = 'none';" +
							"v=document.getElementById('format').disabled = true;" +
							"})()");

				// onPageFinished runs on the UI thread, so this Handler posts back to it. The
				// overlay stays up for 3000 ms after the page finishes so the injected styling can
				// apply first.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.loadingPage).setVisibility(View.GONE);

					}
				}, 3000);

					// Counts finished loads of the reports page. Pages other than the login page
					// hide the overlay only once this is above zero.
					count++;
				}
				else {
					if (count>0){
				findViewById(R.id.loadingPage).setVisibility(View.GONE);
					}

				}
				 
			
			}

			// decodes the query string of the given URL into name/value pairs
			public void splitQuery(URL url) throws UnsupportedEncodingException {
				Map<String, String> query_pairs = new LinkedHashMap<String, String>();
				String[] pairs = url.getQuery().split("&");
				for (String pair : pairs) {
					int idx = pair.indexOf("=");
					query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
							URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
				}
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// Returning null lets the WebView load every request normally.
				InputStream data = null;
				System.out.println("ajax url " + new WebResourceResponse("text/json", "utf-8", data));
				return null;
			}
		});
		// Settings are applied before loadUrl below, so the scripts injected during the first load
		// can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.setWebChromeClient(new GeoWebChromeClient());
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setDomStorageEnabled(true);
		JSInterface = new JavaScriptInterface(GetReports.this);
		mWebView.addJavascriptInterface(JSInterface, "JSInterface");
		mWebView.loadUrl(url);
		mWebView.requestFocus();
	}

	private static boolean isServerOrigin(String address) {
		if (address == null) {
			return false;
		}
		Uri target = Uri.parse(address);
		Uri server = Uri.parse(V5GlobalVariables.SERVER_URL);
		return target.getScheme() != null && target.getScheme().equalsIgnoreCase(server.getScheme())
				&& target.getHost() != null && target.getHost().equalsIgnoreCase(server.getHost())
				&& target.getPort() == server.getPort();
	}

	/**
	 * Appends "\n" after every line, so "a\nb" with no final newline becomes "a\nb\n", and an
	 * empty stream gives "". An IOException stops reading and returns the text read so far.
	 */
	public String convertToString(InputStream inputStream) {
		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			String line = "";
			while ((line = reader.readLine()) != null) {
				string.append(line + "\n");
			}
		} catch (IOException e) {

		}
		return string.toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		        getMenuInflater().inflate(R.menu.main_menu, menu);
		    return true;
			
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean ret;
        switch (item.getItemId()) {
		        case R.id.action_settings:
		            Intent i = new Intent(GetReports.this,
		                    Settings.class);
		            startActivity(i);
		            ret = true;
		            break;
					case R.id.Rating:
						// Tries the store app's market URI first and falls back to the web store
						// page when no activity handles it.
						Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
						System.out.println("URI " + uri);
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
						}
						ret = true;
						break;
				case R.id.uuid:

					muid = new Dialog(this);
					muid.setTitle(R.string.changeID);
					muid.setContentView(R.layout.changeid);
					Button uuid_save = (Button) muid
							.findViewById(R.id.saveButton);
					Button uuid_cancel = (Button) muid
							.findViewById(R.id.cancelButton);
					uuid_save.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog is passed to MainActivity.iActivity, which performs the
							// save.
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

					EditText et = (EditText) muid
							.findViewById(R.id.uuidfield);
					// The field starts with the current app UUID.
					et.setText(V5GlobalVariables.APP_UUID);
					muid.show();
					ret = true;
					break;
		        case R.id.sign_out:
		        	// The Login task is started on a worker thread only while the database service
		        	// binder is alive. The screen then returns to MainActivity with CLEAR_TOP in
		        	// either case.
		        	getReports.loggedin=false;
		        	if (dbService.isBinderAlive()) {
						  loginScheduler = new Login(parentActivity, 6);
						  new Thread(loginScheduler).start();
						  }
		        	getReports.invalidateOptionsMenu();
		        	Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent1);
		            ret = true;
		            break;
		        case R.id.exit:
		        	getReports.finish();
		            ret = true;
		            break;
		        default:
		            ret = super.onOptionsItemSelected(item);
		            break;

        }

        return ret;
    }
	
	
	 @Override
		public void onBackPressed() {
			if (mWebView.canGoBack()) {
						// Going back from the reports page would return to the login pages in
						// history, so this leaves for the grid activity instead.
						if(mWebView.getUrl().equals(url2))
						{
							Intent intent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
						else{
						mWebView.goBack();
		            }}
		           else{
			        	Intent intent = new Intent(getApplicationContext(), StaggeredGridMainActivity.class);
						 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(intent);
					
		           
		      }
		}
		
		
	/**
	 * Adds nothing to WebViewClient; the anonymous client set in onCreate extends it.
	 */
	public class GeoWebViewClient extends WebViewClient {

	}
	
	
		@Override
		protected void onResume() {
			super.onResume();
			
			// onPause calls sync() so cookies, including the login session, are flushed when the
			// screen leaves the foreground.
			CookieSyncManager.getInstance().stopSync();

		}

		@Override
		protected void onPause() {
			super.onPause();
			CookieSyncManager.getInstance().sync();
		}
		
		 public class JavaScriptInterface {
				 
		        Context mContext;
		 
		        /** Instantiate the interface and set the context */
		        JavaScriptInterface(Context c) {
		            mContext = c;
		        }

		        @JavascriptInterface
		        public void changeActivity() {
		        }
		    }
		 
		 
		 public class GeoWebChromeClient extends WebChromeClient {
				  
			    @Override
			    public void onGeolocationPermissionsShowPrompt(String origin,
			            GeolocationPermissions.Callback callback) {
			        // Grants geolocation only to the server's own origin. The last argument is
			        // false, so the choice is not remembered and the prompt is answered again on
			        // each request.
			        callback.invoke(origin, isServerOrigin(origin), false);
			    }
			}
}
