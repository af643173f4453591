/*
 * Shows a list of chat users in a RecyclerView and polls the server for chat data. onCreate parses
 * a JSON array from the launching Intent into ChatInfoObject rows via getDataSet, and
 * getChatUsersAsync can later fetch a new array and rebuild the adapter the same way.
 * getChatCountAsync fetches per-user counts and last messages into static fields (myHash,
 * numberCount, lastMessage, lastTimestamp), which getDataSet1 merges with the user array. Each
 * AsyncTask retries its POST until it gets a response or V5GlobalVariables.EXIT_APP turns true;
 * onCreate resets that flag to false. The options menu offers settings, rating, ID change,
 * sign-out and exit.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUsersList extends AppCompatActivity {
    private static String LOG_TAG = "RecyclerViewActivity";
    /**
     * Copied from MainActivity.dbService in onCreate; sign-out checks isBinderAlive on it before
     * starting the Login thread.
     */
    public static IBinder dbService;
    /**
     * Set to this in onCreate; the menu handlers read loggedin and call finish and
     * invalidateOptionsMenu through it.
     */
    public ChatUsersList chatuserslist;
    public static IBinder locatorService;
    public Context context;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Toolbar mToolbar;
    public Dialog muid;
    public Login loginScheduler;
    public TimerTask doAsynchronousTask;
    public static ChatInfoRecyclerViewAdapter chatadapter;
    /**
     * Drives onPrepareOptionsMenu: true keeps or restores the main menu, and false, set on
     * sign-out, clears it.
     */
    public Boolean loggedin = true;
    /**
     * Keys of the last newChatCount response in iteration order, filled from index 0 by
     * getChatCountAsync; sized for 10000 keys.
     */
    public static String[] keyissue;
    /**
     * Holds the object of the last key visited in the newChatCount response.
     */
    public static JSONObject issue;
    public MainActivity parentActivity;
    /**
     * After a newChatCount response, the number of keys it had; bounds the second loop in
     * onPostExecute.
     */
    public static int count2=0;
    public static Messenger mainMessenger;
   /**
    * Values of the last entry processed by getChatCountAsync, with lastTimestamp already
    * formatted; getDataSet1 applies these same three values to whichever user matches.
    */
   public static String numberCount,lastMessage,lastTimestamp;
    public Boolean FLAG_CHAT;
   /**
    * One map per user from the newChatCount response, with keys id, Username, Count, LastMessage
    * and LastTimeStamp; replaced by a new list on every completed poll.
    */
   public static ArrayList<HashMap<String, String>> myHash;

        // Swipe Controller
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Parsed form of chatUserLists, rebuilt each time getDataSet or getDataSet1 runs.
     */
    public JSONArray chatUsersArray;
    /**
     * JSON array text of users: first taken from the "chatUserList" Intent extra, later replaced
     * by a messageUsersList response.
     */
    public String chatUserLists;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatinfo);
        // Set before the menu callbacks can run, because they go through chatuserslist rather than
        // this.
        chatuserslist=this;

        // Taken from MainActivity's static instance; the sign-out Login thread is built with it.
        parentActivity=MainActivity.iActivity;
        chatuserslist.loggedin=true;

        dbService=MainActivity.dbService;

        mToolbar = (Toolbar)findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setLogo(R.drawable.my_logo);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        final TextView headertext;
        headertext=(TextView) findViewById(R.id.headerText);
        headertext.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        Intent intent = getIntent();
        // Must be read before getDataSet below, which parses this string.
        chatUserLists = intent.getStringExtra("chatUserList");
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshItems();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The initial rows come from the Intent extra alone; no server fetch happens here.
        mAdapter = new ChatInfoRecyclerViewAdapter(getDataSet());
        mRecyclerView.setAdapter(mAdapter);

        RecyclerView.ItemDecoration itemDecoration = new
                DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);


        FNSV5Log.i(FNSV5Log.Tags.INFO,"FNS MainActivity started");
        // Resetting the flag lets the polling loops in the AsyncTasks run; they stop only once it
        // turns true again.
        V5GlobalVariables.EXIT_APP=false;

    }
    /**
     * Starts one fetch of the users list; its onPostExecute rebuilds the adapter when the body is
     * non-empty.
     */
    public void getChatUsers(){
        getChatUsersAsync getUp=new getChatUsersAsync();
        getUp.execute("");
    }

    /**
     * Every 2000 ms, starting at once, posts a call to the Handler's thread that launches a new
     * getChatCountAsync. The Handler binds to the calling thread's Looper, so this must be called
     * from a thread that has one, such as the UI thread. Exceptions from getChatCount are caught
     * and ignored. onDestroy cancels the task kept in doAsynchronousTask.
     */
    public  void callAsynchronousTask() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            getChatCount();

                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsynchronousTask, 0, 2000); //execute in every 2000 ms
    }

    /**
     * Builds one ChatInfoObject per element of chatUserLists, in array order. Each element needs
     * the string fields username, message and timestamp. The timestamp is in epoch seconds and is
     * multiplied by 1000 for Date, so "90" becomes 90000 ms, shown as MM/dd/yyyy HH:mm:ss in the
     * device time zone. An empty timestamp gives an empty string. On a JSONException, the rows
     * built so far are returned.
     */
    private ArrayList<ChatInfoObject> getDataSet() {
        ArrayList<ChatInfoObject> results = new ArrayList<ChatInfoObject>();
        String chatusername = null;
        String chatmessage = null;
        String chattimestamp = null;
        ChatInfoObject obj;
        try {
            chatUsersArray = new JSONArray(chatUserLists);
            for(int i=0;i<chatUsersArray.length();i++)
            {
                chatusername=chatUsersArray.getJSONObject(i).getString("username");
                chatmessage=chatUsersArray.getJSONObject(i).getString("message");
                String timestamp = chatUsersArray.getJSONObject(i).getString("timestamp");
                if(!timestamp.isEmpty())
                {
                    Date time = new Date(Long.parseLong(timestamp)*1000);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                    chattimestamp = sdf.format(time);
                }
                else
                {
                    chattimestamp="";
                }
                // The second and fifth arguments stay empty here; getDataSet1 is what puts
                // numberCount in the second slot.
                obj = new ChatInfoObject(chatusername,"",chatmessage,chattimestamp,"");
                results.add(i,obj);
            }

        } catch (JSONException e) {
            System.out.println("Json exception " + e);

        }

        return results;
    }

    /**
     * Pull-to-refresh reloads nothing; it only stops the spinner through onItemsLoadComplete.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_settings:

                Intent i = new Intent(this, Settings.class);
                startActivity(i);
                break;

            case R.id.Rating:
                // Tries the store app's market URI for this package first; if no activity handles
                // it, the catch opens the web store page instead.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                System.out.println("URI "+uri);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        uri);
                // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it as a separate task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName())));
                }

                break;

            case R.id.uuid:

                // A new ID dialog is built on each selection, prefilled below with
                // V5GlobalVariables.APP_UUID.
                muid = new Dialog(this);
                muid.setTitle(R.string.changeID);
                muid.setContentView(R.layout.changeid);

                Button uuid_save = (Button) muid.findViewById(R.id.saveButton);
                Button uuid_cancel = (Button) muid.findViewById(R.id.cancelButton);

                uuid_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores this dialog in MainActivity.iActivity.muid first, then calls
                        // saveUUID on that activity; the dialog is not dismissed here.
                        MainActivity.iActivity.muid = muid;
                        MainActivity.iActivity.saveUUID();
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
                break;

            case R.id.sign_out:

                // Clearing loggedin first means the invalidateOptionsMenu call below leads
                // onPrepareOptionsMenu to clear the menu.
                chatuserslist.loggedin = false;
                // The Login runnable starts on its own thread only while the database service's
                // binder is alive; either way, the screen returns to MainActivity.
                if (dbService.isBinderAlive()) {
                    loginScheduler = new Login(parentActivity, 6);
                    Thread t = new Thread(loginScheduler);
                    t.start();
                }
                chatuserslist.invalidateOptionsMenu();
                Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and finishes the activities
                // above it, including this one.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);

                break;


            case R.id.exit:
                // Finishes only this screen; EXIT_APP is not set here.
                chatuserslist.finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed(){
        // Returns to MainActivity with CLEAR_TOP, and then the super call finishes this activity.
        Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // Keeps the menu in step with loggedin. It inflates main_menu only into an empty menu, so
        // repeated calls don't duplicate items, and it clears a populated menu after sign-out.
        if (m.size() == 0 && chatuserslist.loggedin) {
            getMenuInflater().inflate(R.menu.main_menu, m);
        }
        if (m.size() > 0 && !chatuserslist.loggedin) {
            m.clear();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        ((ChatInfoRecyclerViewAdapter) mAdapter).setOnItemClickListener
                (new ChatInfoRecyclerViewAdapter
                             .MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                        // Clicks only log the row position. The listener goes on whichever adapter
                        // is current at resume time; an adapter built later by getChatUsersAsync
                        // has none until the next onResume.
                        Log.i(LOG_TAG, " Clicked on Item " + position);

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the chat-count timer task and the adapter's own TimerTask, if either was created;
        // an AsyncTask that is already running is not cancelled by this.
        if (doAsynchronousTask != null)
            doAsynchronousTask.cancel();
        TimerTask adapterTask = ((ChatInfoRecyclerViewAdapter) mAdapter).doAsynchronousTask;
        if (adapterTask != null)
            adapterTask.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the existing rows on return to this screen; the underlying list is not rebuilt.
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds the rows from chatUserLists, merging in the newChatCount data from myHash. For
     * every map's Username entry, each user row is built again at the same index. The matching
     * user gets numberCount, lastMessage and lastTimestamp, and the others get empty fields. For
     * example, one map with Username u2 and the array [u1,u2] gives an empty u1 row and a filled
     * u2 row. myHash must be non-null, so getChatCountAsync must have finished at least once.
     */
    private ArrayList<ChatInfoObject> getDataSet1() {
        String chatusername;
        ArrayList<ChatInfoObject> results = new ArrayList<ChatInfoObject>();
        try {
            chatUsersArray = new JSONArray(chatUserLists);
            for (HashMap<String, String> map : myHash)
                for (Map.Entry<String, String> mapEntry : map.entrySet()) {
                    String key = mapEntry.getKey();
                    String value = mapEntry.getValue();
                    if(key.equals("Username")) {
                        for(int i=0;i<chatUsersArray.length();i++)
                        {
                            ChatInfoObject obj;
                            chatusername=chatUsersArray.getJSONObject(i).getString("username");
                            if(value.equals(chatusername))
                            {
                                obj = new ChatInfoObject(chatusername,numberCount,lastMessage,lastTimestamp,"");
                            }
                            else
                            {
                                obj = new ChatInfoObject(chatusername,"","","","");
                            }
                            results.add(i,obj);
                        }
                    }

        }

        } catch (JSONException e) {
            System.out.println("Json exception " + e);

        }

        return results;
    }

    /**
     * Starts one newChatCount poll; callAsynchronousTask calls this on its timer.
     */
    public void getChatCount(){
        getChatCountAsync getUp=new getChatCountAsync();
        getUp.execute("");
    }
    /**
     * Fetches per-user chat counts in the background and parses them on the UI thread in
     * onPostExecute, which rebuilds myHash and the static last-message fields.
     */
    private class getChatCountAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> authResponse = new BasicResponseHandler();
            // Retries until a response arrives or EXIT_APP turns true. Each pass opens a client,
            // closes and reopens it, and returns the body on success. On a protocol, state or I/O
            // error, it logs, closes the client and sleeps before the next pass.
            // BasicResponseHandler throws for a status of 300 or above, which is handled here as a
            // protocol error.
            while(!V5GlobalVariables.EXIT_APP){
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    final StringBuffer sb = new StringBuffer(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=newChatCount");
                    final HttpPost postMethod = new HttpPost(sb.toString());
                    try {
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");

                        response = ahttp.execute(postMethod, authResponse,FNSApplication.httpContext);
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
                    // Sleep is networkRefreshTime seconds, e.g. "5" gives 5000 ms, or 10000 ms
                    // when the setting is null or gives zero or less.
                    Integer waitTime = 0;
                    if(V5GlobalVariables.Settings.networkRefreshTime == null){
                        if(waitTime <= 0){
                            waitTime = 10*1000;
                        }
                    }
                    else {
                        // networkRefreshTime is a count of seconds and must be a decimal integer
                        // string for parseInt.
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                        if (waitTime <= 0) {
                            waitTime = 10 * 1000;
                        }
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
            // Add chat counts in hash array
            myHash = new ArrayList<HashMap<String, String>>();
            // When EXIT_APP ends the loop, result is null; the server answers "false" when there is
            // nothing new.
            if(result != null && !result.equals("false"))
            {
                try {
                    // The response is an object keyed by username, each value holding nm, message
                    // and timestamp strings. For example,
                    // {"u1":{"nm":"2","message":"hi","timestamp":"60"}} yields one map with
                    // Username u1, Count 2 and 60000 ms formatted as the time.
                    JSONObject jsn = new JSONObject(result);
                    int count = 0;
                    keyissue = new String[10000];

                    // The first pass records the keys in order; count2 ends as the key count, and
                    // issue as the last key's object.
                    for (Iterator<String> iter = jsn.keys(); iter.hasNext(); ) {
                        keyissue[count] = iter.next();
                        issue = jsn.getJSONObject(keyissue[count]);
                        count++;
                        count2 = count;

                    }
                    // The second pass builds one map per key; the static numberCount, lastMessage
                    // and lastTimestamp end up holding the last key's values.
                    for (int index = 0; index < count2; index++) {

                        HashMap<String, String> hm = new HashMap<String, String>();
                        JSONObject jsnchild = jsn.getJSONObject(keyissue[index]);
                        numberCount=jsnchild.getString("nm");
                        lastMessage=jsnchild.getString("message");
                        lastTimestamp=jsnchild.getString("timestamp");

                        // Timestamps are epoch seconds, scaled to milliseconds for Date.
                        Date time = new Date(Long.parseLong(lastTimestamp)*1000);
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        lastTimestamp = sdf.format(time);
                        hm.put("id", String.valueOf(index));
                        hm.put("Username", keyissue[index]);
                        hm.put("Count",numberCount);
                        hm.put("LastMessage",lastMessage);
                        hm.put("LastTimeStamp",lastTimestamp);

                        myHash.add(hm);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A bad entry stops the loop, leaving myHash with the maps built before it.
                    FNSV5Log.e("Error", e.getMessage());
                }
            }


        }
    }

    public void getMessage(){
        getMessageAsync getUp=new getMessageAsync();
        getUp.execute("");
    }
    /**
     * Polls the getMessage endpoint with the same retry loop and wait rules as getChatCountAsync;
     * the response reaches onPostExecute, which does nothing with it.
     */
    private class getMessageAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            while(!V5GlobalVariables.EXIT_APP){
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    final StringBuffer sb = new StringBuffer(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=getMessage");
                    final HttpPost postMethod = new HttpPost(sb.toString());
                    try {
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = ahttp.execute(postMethod, responseHandler,FNSApplication.httpContext);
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
                    if(V5GlobalVariables.Settings.networkRefreshTime == null){
                        if(waitTime <= 0){
                            waitTime = 10*1000;
                        }
                    }
                    else {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                        if (waitTime <= 0) {
                            waitTime = 10 * 1000;
                        }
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
        }
    }


    // executes post command to retrieve the chat users list

    private class getChatUsersAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... params) {
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // Same retry loop and wait rules as getChatCountAsync, against the messageUsersList
            // endpoint.
            while(!V5GlobalVariables.EXIT_APP){
                try {
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    final StringBuffer sb = new StringBuffer(V5GlobalVariables.SERVER_URL+"/php/mob_getpage.php?mode=fleet&fx=messageUsersList");
                    final HttpPost postMethod = new HttpPost(sb.toString());
                    try {
                        ahttp.close();
                        ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                        response = ahttp.execute(postMethod, responseHandler,FNSApplication.httpContext);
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
                    if(V5GlobalVariables.Settings.networkRefreshTime == null){
                        if(waitTime <= 0){
                            waitTime = 10*1000;
                        }
                    }
                    else {
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                        if (waitTime <= 0) {
                            waitTime = 10 * 1000;
                        }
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
            // A null result, which happens after an exit, or an empty body leaves the current list
            // unchanged.
            if(result != null && !result.isEmpty()) {
                // Replaces the user text, then builds a fresh adapter from it with getDataSet, so
                // the rows reflect only this response; myHash counts are not merged here.
                chatUserLists=result;
                mRecyclerView.setHasFixedSize(true);
                mLayoutManager = new LinearLayoutManager(getApplicationContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mAdapter = new ChatInfoRecyclerViewAdapter(getDataSet());
                mRecyclerView.setAdapter(mAdapter);

                RecyclerView.ItemDecoration itemDecoration = new
                        DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL);
                mRecyclerView.addItemDecoration(itemDecoration);
            }
        }
    }
}
