/*
 * Shows a privacy-policy web page in a WebView with a toolbar menu and sends the user on to
 * MainActivity. The accept button goes straight to startMainActivity, while setPrivacyOption first
 * sends the choice to the database service through the static mServiceMessenger, giving
 * lMessenger's binder as the reply address. Replies come back to IncomingHandler, which calls the
 * method carried in the returned ResultInvoker when isCallback is set. The static
 * mServiceMessenger and dbintent are never assigned here, so they must be set before
 * setPrivacyOption runs. Cookie syncing is created in onCreate, stopped while the activity is
 * resumed and flushed when it pauses.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;

public class PrivacyPolicy extends AppCompatActivity {
    public static Intent dbintent;
    public static Messenger mainMessenger;
    public static Messenger mServiceMessenger;
    /**
     * Each activity instance gets its own reply Messenger; its binder is what SQLQueries later
     * wraps to send results back into IncomingHandler.
     */
    public Messenger lMessenger = new Messenger(new IncomingHandler());
    WebView mWebView;
    private Toolbar mToolbar;
    Button acceptPrivacy;
    Button declinePrivacy;
    private MainActivity iActivity;

    public PrivacyPolicy privacyPolicy;
    public MainActivity parentActivity;
    public Login loginScheduler;
    public Context context;
    public Dialog muid;
    public int task;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        parentActivity = MainActivity.iActivity;
        privacyPolicy = this;
        // The instance must exist before onResume and onPause call
        // CookieSyncManager.getInstance(), which throws IllegalStateException if createInstance
        // was never called.
        CookieSyncManager.createInstance(this);

        /*****************TOOlBAR******************************/
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        /*****************End TOOlBAR**************************/

               /************************* WEBVIEW *******************************/
        mWebView = (WebView)findViewById(R.id.privacy_webView);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSaveFormData(true);
        // Without this client, link clicks would leave the WebView for an external browser;
        // MyWebViewClient keeps them in this view.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setDomStorageEnabled(true);

        String webUrl = "http://policy-page.example/index.htm";
        mWebView.loadUrl(webUrl);
        mWebView.requestFocus();

        // The loading view is hidden after a fixed 2000 ms, whether or not the page has finished
        // loading.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                findViewById(R.id.privacy_loading).setVisibility(View.GONE);
            }
        }, 2000);

        /*************************END WEBVIEW  ********************************/

        /*****************BUTTON*************************************/
        acceptPrivacy = (Button) findViewById(R.id.accept_privacy);

        acceptPrivacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startMainActivity();

            }

        });

    }

    /**
     * Static, so it holds no reference to the activity; everything it needs travels in the
     * message's ResultInvoker.
     */
    public static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                // result reply from the database service
                case 65533:
                    // For this reply code, obj is the same ResultInvoker the request carried, with
                    // arguments filled in by SQLQueries (for example a one-element array holding
                    // the result map).
                    MiscClasses.ResultInvoker m = (MiscClasses.ResultInvoker) msg.obj;
                    if(m.isCallback) {

                        try {
                            // The invoked method must accept exactly the arguments array; any
                            // exception it throws, or an access failure, is dropped silently.
                            m.method.invoke(m.methodObject, m.arguments);
                        } catch(InvocationTargetException | IllegalAccessException ite) {}
                    }
                    break;
                // Any other code, such as the 7 that SQLQueries.clearGlobals sends, falls through
                // to the default Handler, which does nothing with it.
                default: super.handleMessage(msg);
            }

        }
    }



    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL ourselves tells the WebView that the navigation
            // is handled, so every link opens in this same view.
            view.loadUrl(url);
            return true;
        }

}
    public void setPrivacyOption(String PAcceptance){
        MiscClasses.PrivacyParam gp = new MiscClasses.PrivacyParam();
        gp.privacyAcceptance = PAcceptance;
        try {
            Message msg = Message.obtain(null, SQLQueries.MSG_SET_PRIVACY);
            MiscClasses.ResultInvoker r = new MiscClasses.ResultInvoker();
            r.cIntent = dbintent;
            r.rMessenger = lMessenger.getBinder();
            // With isCallback false, the service's reply reaches IncomingHandler but no method is
            // invoked.
            r.isCallback = false;
            r.parameters = gp;
            msg.obj = r;
            // mServiceMessenger must already be non-null; a null here throws NullPointerException,
            // which the RemoteException catch does not cover.
            mServiceMessenger.send(msg);
        } catch(RemoteException re) {}
        // MainActivity starts whether or not the send succeeded.
        startMainActivity();
    }

    public void startMainActivity(){
        Intent i = new Intent(getBaseContext(),MainActivity.class);
        startActivity(i);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case  R.id.action_settings :
                Intent intent = new Intent(PrivacyPolicy.this, Settings.class);
                startActivity(intent);
                return true;
            case R.id.sign_out :
                // Sign-out rebuilds the menu and brings MainActivity back with
                // FLAG_ACTIVITY_CLEAR_TOP, which removes activities stacked above an existing
                // MainActivity, including this one.
                privacyPolicy.invalidateOptionsMenu();
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);

                return true;
            case R.id.exit :
                privacyPolicy.finish();
                return true;
            case R.id.Rating :
                // The market: scheme targets the store app for this package; if no app handles it,
                // the catch falls back to the web store page.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                return true;

            case R.id.uuid :
                // A new dialog is built on every selection, and muid always points to the latest
                // one so the save handler can pass it on.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

                uuid_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving goes through the static MainActivity instance, which reads the
                        // edited value from this dialog.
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

                EditText et = (EditText) muid.findViewById(R.id.uuidfield);
                // The field is prefilled with the current APP_UUID, so saving unchanged writes the
                // same value back.
                et.setText(V5GlobalVariables.APP_UUID);

                muid.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncing is stopped while the page is in the foreground and flushed in onPause, so
        // cookies are persisted when the user leaves.
        CookieSyncManager.getInstance().stopSync();
    }


    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().sync();
    }
}
