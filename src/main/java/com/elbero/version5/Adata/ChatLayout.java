/*
 * Runs a one-to-one chat screen with the user named in the launching intent, exchanging
 * form-encoded HTTP POSTs with a server. On creation it loads the history once and starts a
 * one-second timer that posts a fetch of new messages to the main thread. Sending echoes the text
 * locally only after the server answers "success". Each request task retries on network failure,
 * pausing for the configured refresh time, and returns JSON to the main thread for the shared
 * ChatArrayAdapter. The side flag sets bubble alignment and is flipped around each partner
 * message, so its value is unchanged afterwards.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the message list, the input field and the send icon, plus the timer task that
 * polls for new messages while the screen is alive.
 */
public class ChatLayout extends AppCompatActivity {

    private ChatArrayAdapter chatArrayAdapter;
    private ListView listView;
    private EditText chatText;
    private ImageView buttonSend;
    public Context context;
    /**
     * Alignment used for this device's own messages; partner messages are added with the opposite
     * value, and the flag is restored right after each add.
     */
    private boolean side = false;
    private static final String TAG = "ChatActivity";
    public String username;
    private Toolbar mToolbar;
    public Dialog muid;
    /**
     * Copied from MainActivity in onCreate; sign-out checks that its binder is still alive before
     * starting the logout work.
     */
    public static IBinder dbService;
    public static Messenger mainMessenger;
    public Login loginScheduler;
    public static MainActivity iActivity;
    public MainActivity parentActivity;
    public Boolean loggedin = true;
    public ChatLayout chatlayout;
    /**
     * The repeating poll task; every path that leaves or restarts the screen cancels it, because a
     * TimerTask keeps firing until cancelled.
     */
    public TimerTask doAsynchronousTask1;
    /**
     * Written by the history load with the formatted time of the last array element it processes,
     * which is index 0 because the loop runs backwards.
     */
    public String lastTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);

        buttonSend = (ImageView) findViewById(R.id.send);

        listView = (ListView) findViewById(R.id.msgview);
        chatlayout = this;
        // Shared references come from static fields of MainActivity, so that activity must have
        // been created before this one.
        parentActivity = MainActivity.iActivity;
        chatlayout.loggedin = true;
        ChatLayout.dbService = MainActivity.dbService;

        //RECREATING ACTION BAR
        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        Intent intent = getIntent();
        // The chat partner's name must be in the extras under "Username"; getExtras() returning
        // null or a missing key makes this line throw and the screen fails to open.
        username = intent.getExtras().get("Username").toString();
        // Both network calls are started before the adapter exists. Their results and the first
        // timer tick reach the main thread only after onCreate returns, and by then
        // chatArrayAdapter is set.
        loadChat();
        callAsynchronousTask();

        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right);
        listView.setAdapter(chatArrayAdapter);




        chatText = (EditText) findViewById(R.id.msg);
        chatText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter posts the typed text to the server, as the send button does.
                        if (chatText.length() > 0)
                            sendMessage();
                        // Returning true consumes Enter even when the field is empty, so no
                        // newline is ever inserted into the message field.
                        return true;
                    }
                }
                return false;
            }
        });
        chatText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // afterTextChanged runs after this callback for the same edit and sets the final icon,
            // so this choice is immediately replaced.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!chatText.getText().toString().equals("")){
                    buttonSend.setImageResource(R.drawable.ic_chat_send);
                }
            }
            public void afterTextChanged(Editable e) {
                // An emptied field reverts the icon and drops the click listener, so tapping
                // sends nothing.
                if (e.length() == 0){
                    buttonSend.setImageResource(R.drawable.ic_chat_send);
                    buttonSend.setOnClickListener(null);
                }else{
                    buttonSend.setImageResource(R.drawable.ic_chat_send_active);
                    buttonSend.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            sendMessage();
                        }
                    });
                }
            }
        });



        // ALWAYS_SCROLL together with the observer below keeps the newest message in view after
        // each add.
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);

        //to scroll the list view to bottom on data change
        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // onChanged fires after an add, so the count is at least 1 here and the index is
                // the last row.
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Stays false only when no branch sets it. Unknown items take the default branch, which
        // defers to the superclass.
        boolean ret = false;

        switch(id)
        {
            case R.id.action_settings:
                Intent intent = new Intent(this,Settings.class);
                startActivity(intent);
                ret = true;
                break;
            case R.id.Rating:
                // The poll task is cancelled before leaving for the store; onRestart starts it
                // again when the user returns to this screen.
                doAsynchronousTask1.cancel();
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI " + uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try
                {

                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e)
                {
                    // When no app handles the market scheme, the same package is opened on the web
                    // store page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                }
                ret = true;
                break;
            case R.id.uuid:
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);
                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);
                uuid_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is handed to MainActivity, whose saveUUID reads it, so the
                        // save works through that activity's state rather than this one's.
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
                // The field is prefilled with the current global UUID so the user edits the
                // existing value.
                et.setText(V5GlobalVariables.APP_UUID);
                muid.show();
                ret = true;
                break;
            case R.id.sign_out:
                doAsynchronousTask1.cancel();
                // loggedin is cleared before the menu is invalidated, so a menu rebuilt from this
                // flag sees the signed-out state.
                chatlayout.loggedin = false;
                if(dbService.isBinderAlive()) {

                    // The logout runs on a plain background thread using the parent activity, and
                    // only while the shared service binder is alive.
                    loginScheduler = new Login(parentActivity, 6);

                    Thread t = new Thread(loginScheduler);
                    t.start();

                }

                chatlayout.invalidateOptionsMenu();

                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and finishes activities stacked
                // above it, including this one.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);




                startActivity(intent1);


                ret = true;
                break;
            case R.id.exit:

                doAsynchronousTask1.cancel();
                chatlayout.finish();

                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }




  private boolean sendChatMessage(String message){
      // Own messages show only local hours and minutes, e.g. 14:05, while server messages use the
      // full MM/dd/yyyy HH:mm:ss form.
      String currentDateTimeString = new SimpleDateFormat("HH:mm").format(new java.util.Date());
      // Shows the sent text with the local HH:mm time and marks it as sent by "me".
      chatArrayAdapter.add(new ChatMessage(side, message,currentDateTimeString,"me"));


      // The field is cleared only if it still holds the sent text, so newer typing stays.
      if (chatText.getText().toString().equals(message))
          chatText.setText("");
      return true;
  }

    private boolean getChatMessage(){

        // Unlike the server paths, this flip is not undone, so each call switches the alignment
        // used by every later add.
        side = !side;
        chatArrayAdapter.add(new ChatMessage(side, chatText.getText().toString(),"",""));

        chatText.setText("");
        return true;
    }

    public void loadChat() {

            // A new AsyncTask is created per call because an AsyncTask instance can be executed
            // only once.
            loadChatAsync getUp = new loadChatAsync();
            getUp.execute("");

    }


    public void getMessage() {

        // Called from the timer once a second, so a new fetch is started at that rate whether or
        // not the previous one has finished.
        getMessageAsync getUp = new getMessageAsync();
        getUp.execute("");

    }

    public void sendMessage() {

        // The message text is taken when the task object is constructed here, on the main thread.
        sendMessageAsync getUp = new sendMessageAsync();
        getUp.execute("");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        doAsynchronousTask1.cancel();
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarting replaces the cancelled task with a fresh one, because a cancelled TimerTask
        // cannot be scheduled again.
        doAsynchronousTask1.cancel();
        callAsynchronousTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        doAsynchronousTask1.cancel();
    }

    public void callAsynchronousTask() {
        // The Handler is created on the main thread in onCreate or onRestart, so the posted
        // getMessage calls run there, where AsyncTask must be started.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask1 = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            getMessage();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Delay 0 means the first fetch is posted at once, then one every 1000 ms until the task
        // is cancelled.
        timer.schedule(doAsynchronousTask1, 0, 1000); //execute in every 1 sec
    }

    private class sendMessageAsync extends AsyncTask<String, String, String> {
        String response="";
        /**
         * Field initialisers run in the constructor, so this is the text at the moment of sending;
         * typing afterwards does not change what is posted.
         */
        String message = chatText.getText().toString();
        @Override
        protected String doInBackground(String... params) {

            ResponseHandler<String> authResponse = new BasicResponseHandler();
            // The loop ends only by returning a server body or by the global exit flag being set,
            // in which case the task returns null.
            while(!V5GlobalVariables.EXIT_APP)
            {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet"+"&"+"fx=sendMessage");

                    try {
                        ahttp.close();

                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("receiver", username));
                        nameValuePairs.add(new BasicNameValuePair("message", message));



                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // BasicResponseHandler returns the body as a string and throws an
                        // HttpResponseException, a ClientProtocolException, for non-2xx status
                        // codes, so a server error is logged and retried.
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);

                        ahttp.close();
                        return response;
                    }catch (ClientProtocolException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());

                    }
                    catch (IllegalStateException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    catch (IOException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    ahttp.close();

                    Integer waitTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime != null)
                    {
                        // networkRefreshTime is in seconds: "5" gives 5000 ms, while null, "0" or
                        // a negative value fall back to 10000 ms below.
                        waitTime=Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000;
                    }

                    if(waitTime<=0)
                    {
                        waitTime = 10000;
                    }
                    Thread.sleep(waitTime);

                }
                catch (InterruptedException e)
                {
                    // The interrupt is only printed, and because this catch is inside the loop,
                    // the request is tried again.
                    System.out.println("Interrupted Exception "+e);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Only the exact body "success" adds the sent message locally, and the field is
            // cleared then.
            if("success".equals(result))
            {
                sendChatMessage(message);
            }
        }
    }

    private class getMessageAsync extends AsyncTask<String, String, String> {
        /**
         * Holds the last body received; doInBackground returns it directly.
         */
        String response="";
        @Override
        protected String doInBackground(String... params) {

            ResponseHandler<String> authResponse = new BasicResponseHandler();
            // Same retry pattern as sending: each failure waits for the refresh time and tries
            // again until a body arrives or the app exits.
            while(!V5GlobalVariables.EXIT_APP)
            {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet"+"&"+"fx=getMessage");

                    try {
                        ahttp.close();

                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        // The partner's name is sent as "sender", so the server is asked for
                        // messages from that user.
                        nameValuePairs.add(new BasicNameValuePair("sender", username));
                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        response = ahttp.execute(postMethod, authResponse, FNSApplication.httpContext);

                        ahttp.close();
                        return response;
                    }catch (ClientProtocolException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());

                    }
                    catch (IllegalStateException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    catch (IOException e)
                    {
                        FNSV5Log.e("Error", e.getMessage());
                    }
                    ahttp.close();

                    Integer waitTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime != null)
                    {
                        waitTime=Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime)*1000;
                    }

                    if(waitTime<=0)
                    {
                        waitTime = 10000;
                    }
                    Thread.sleep(waitTime);

                }
                catch (InterruptedException e)
                {
                    System.out.println("Interrupted Exception "+e);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            String message;
            String timestamp;
            String sender;

            // The literal body "false" and a null result from exit both mean there is nothing to
            // show.
            if(result != null && !result.equals("false"))
            {
                try {
                    JSONArray jsonarray = new JSONArray(result);
                    // Iterating from the last element to the first adds index 0 last, so it
                    // appears at the bottom of the list.
                    for (int i = jsonarray.length()-1; i>=0; i--){
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        message = jsonobject.getString("message");
                        timestamp = jsonobject.getString("timestamp");
                        sender = jsonobject.getString("sender");
                        // The timestamp is in seconds since the epoch: "1500000000" becomes
                        // 1500000000000 ms before formatting.
                        Date time=new Date(Long.parseLong(timestamp)*1000);
                        String Timestamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(time);
                        // Only messages from the partner are added here; others in the array are
                        // skipped, so this device's own sends come only from the local echo.
                        if (sender.equals(username)){
                            // Flipping before and after the add places this message on the
                            // opposite side and leaves side unchanged for the next one.
                            side = !side;
                            chatArrayAdapter.add(new ChatMessage(side, message, Timestamp,sender));
                            side = !side;
                        }

                    }

                } catch (JSONException ignored) {
                }

            }

        }
    }
    private class loadChatAsync extends AsyncTask<String, String, String> {


        /**
         * Holds the history body once the request succeeds.
         */
        String response = "";


        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> authResponse = new BasicResponseHandler();
            while (!V5GlobalVariables.EXIT_APP) {
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet" + "&" + "fx=loadChat");

                    try {
                        ahttp.close();

                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        // The history request identifies the conversation by the partner's name
                        // under "user".
                        nameValuePairs.add(new BasicNameValuePair("user", username));

                        postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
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

                    Integer waitTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null) {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    }

                    if (waitTime <= 0) {
                        waitTime = 10000;
                    }
                    Thread.sleep(waitTime);

                } catch (InterruptedException e) {
                    System.out.println("Interrupted Exception " + e);
                }

            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            String message;
            String timestamp;
            String sender;
            // A null result means the loop ended because the app is exiting, so nothing is added.
            if (result == null) {
                return;
            }
            try {
                JSONArray jsonarray = new JSONArray(result);
                for (int i = jsonarray.length()-1; i>=0; i--){
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                     message = jsonobject.getString("message");
                     timestamp = jsonobject.getString("timestamp");
                     sender = jsonobject.getString("sender");
                    Date time=new Date(Long.parseLong(timestamp)*1000);
                    lastTimestamp = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(time);
                    // Partner messages get the opposite side, and other senders use the current
                    // side, so one pass rebuilds both sides of the history.
                    if (sender.equals(username)){
                        side = !side;
                        chatArrayAdapter.add(new ChatMessage(side, message, lastTimestamp,sender));
                        side = !side;
                    }else{
                        chatArrayAdapter.add(new ChatMessage(side, message, lastTimestamp,sender));
                    }

                }

            } catch (JSONException ignored) {
            }
        }
    }
}
