package com.elbero.version5.Adata;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ChatInfoRecyclerViewAdapter extends RecyclerView.Adapter<ChatInfoRecyclerViewAdapter.DataObjectHolder> {



    /** VARIABLES ------------------------------------------------------------------*/
    /*
    	Global and internal variables used in this class.
     */
    private static String LOG_TAG = "MyRecyclerViewAdapter";                                                                                // Defines log tag value
    private ArrayList<ChatInfoObject> mDataset;                                                                                                 // Array to store the updated data
    public static ArrayList<HashMap<String,String>> myHash;                                                                                     // Array list to store new users list sent from server
    private static MyClickListener myClickListener;                                                                                             // Click listener

    public JSONArray chatUsersArray;                                                                                                    // For chat users list
    public static String[] keyissue;                                                                                                            // To store key strings
    public static JSONObject issue;                                                                                                             // JSON object for server response
    public static String numberCount;                                                                                                           // Messages count
    public static String lastMessage;                                                                                                           // Last message
    public static String lastTimestamp;                                                                                                         // Last time stamp as sent by the server
    public TimerTask doAsynchronousTask;                                                                                                        // Timer task for async execution
    public  static DataObjectHolder dataObjectHolder;                                                                                           // Data object holder
    public  static int count1=0;                                                                                                                // For count of the objects
    public  static int count2=0;                                                                                                                // For count of the objects

    public static  long timestamp = 20;                                                                                                         // For timestamp
    public  Boolean first = true;
    boolean first2 = true;
    /** --------------------------------------------------------------------------- */


    /** CLASS DATA OBJECT HOLDER AND ITS FUNCTIONS----------------------------------*/
    /*
        This class  identifies the UI views from the layout file, views what the UI will do
        to the operation such as click.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView label;
        TextView dateTime;
        TextView Lastmessage;
        TextView lastTime;

        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textView);
            dateTime = (TextView) itemView.findViewById(R.id.textView2);
            Lastmessage = (TextView) itemView.findViewById(R.id.textView3);
            lastTime = (TextView) itemView.findViewById(R.id.textView4);
            Log.i(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            myClickListener.onItemClick(getPosition(), v);
        }
    }
    /** --------------------------------------------------------------------------- */


    /** INTERFACE ------------------------------------------------------------------*/
    /*
        Interface to interact with click listener.
     */
    public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
    /** --------------------------------------------------------------------------- */


    /** CLASS CONSTRUCTOR----------------------------------------------------------*/
    /*
        For class constructor.
     */
    public ChatInfoRecyclerViewAdapter(ArrayList<ChatInfoObject> myDataset) {
        mDataset = myDataset;
    }
    /** --------------------------------------------------------------------------- */


    /** CLICK LISTENER SET FUNCTION ------------------------------------------------*/
    /*
        Function set that interacts with onItemClick() to store click data.
     */
    public void setOnItemClickListener(MyClickListener myClickListener) {
        ChatInfoRecyclerViewAdapter.myClickListener = myClickListener;
    }
    /** --------------------------------------------------------------------------- */


    /** OTHER INTERFACES-----------------------------------------------------------*/
    /*
        Other interfaces to create and wire UI elements.
     */
    @Override
    public ChatInfoRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chatinfo_item, parent, false);
        dataObjectHolder = new DataObjectHolder(view);

        return dataObjectHolder;
    }
    /** --------------------------------------------------------------------------- */


    /** ASYNC TASK CALL FUNCTIONS--------------------------------------------------*/
    /*
        Async task for call scheduling.
     */
    public void callAsynchronousTask() {
        final Handler handler = new Handler();
        Timer timer = new Timer();
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        try {
                            getChatCount();
                        } catch (Exception ex) {
                        }
                    }
                });

            }

        };

        timer.schedule(doAsynchronousTask, 0, 2000); //execute every 2 seconds
    }
    /** --------------------------------------------------------------------------- */

    /** BIND DATAVIEW TO ITEM DATA AND INITIATE CLICK LISTENER---------------------*/
    /*
        After inflate the XML values one can bind the data set to those that are inflated
        and arrived through online API.
     */
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {


        if(first)
        {
            callAsynchronousTask();
            first=!first;
        }

        holder.label.setText(mDataset.get(position).getmText1());
        holder.dateTime.setText(mDataset.get(position).getmText2());
        holder.Lastmessage.setText(mDataset.get(position).getmText3());
        holder.lastTime.setText(mDataset.get(position).getmText4());

        if(!(mDataset.get(position).getmText2().isEmpty())){

            holder.dateTime.setBackgroundColor(Color.parseColor("#34bf49"));
        }
        else{
            holder.dateTime.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String username = holder.label.getText().toString();

                ChatInfoObject newUser = new ChatInfoObject(
                        (username),
                        "",
                         mDataset.get(position).getmText3(),
                        mDataset.get(position).getmText4(),
                        ""
                );


                deleteItem(position);
                addItem(newUser, position);
                doAsynchronousTask.cancel();

                Intent intent = new Intent(v.getContext(), ChatLayout.class);
                intent.putExtra("Username", username);
                v.getContext().startActivity(intent);

            }
        });
    }
    /** --------------------------------------------------------------------------- */


    /** ADD AND DELETE ITEMS FUNCTIONS----------------------------------------------*/
    /*
	    Functions that add and delete items.
	 */
    public void addItem(ChatInfoObject dataObj, int index) {
        mDataset.add(0, dataObj);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }
    /** --------------------------------------------------------------------------- */


    /** OTHER INTERFACES-----------------------------------------------------------*/
    /*
        Other interface for getting value of items.
     */
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
    /** --------------------------------------------------------------------------- */


    /** VIEW UPDATE FUNCTION-------------------------------------------------------*/
    /*
		Function to update data in real-time as per PHP server response.
	 */
    public void myViewUpdate(){

        int counter1 = 0;
        for (HashMap<String, String> hash : myHash) {
            for (Map.Entry<String, String> hashEntry : hash.entrySet()) {

                String key = hashEntry.getKey();
                String val = hashEntry.getValue();

                if ( key.equals("Username")) {

                    for (int counter = 0; counter < mDataset.size(); counter++) {
                        String Unm = mDataset.get(counter).getmText1();
                        String Count = mDataset.get(counter).getmText2();
                        String Last = mDataset.get(counter).getmText3();
                        String prevtime = mDataset.get(counter).getmText5();

                        if(prevtime.equals("")){
                            prevtime = "10";
                        }

                        if ((val.equals(Unm)) && Long.parseLong(myHash.get(counter1).get("LastTime")) > Long.parseLong(prevtime)) {

                            String count = myHash.get(counter1).get("Count");
                            String Last1 = myHash.get(counter1).get("LastMessage");
                            String LastTime = myHash.get(counter1).get("LastTimeStamp");
                            timestamp = Long.parseLong(myHash.get(counter1).get("LastTime"));
                            ChatInfoObject newUser = new ChatInfoObject(
                                    Unm,
                                    count,
                                    Last1,
                                    LastTime,
                                    myHash.get(counter1).get("LastTime")
                            );
                            deleteItem(counter);
                            addItem(newUser, counter);

                        }
                    }
                }
            }
            counter1++;
        }
    }
    /** --------------------------------------------------------------------------- */


    /** ONVIEW RECYCLED FUNCTION---------------------------------------------------*/
    /*
	    Called when a view is recycled.
	 */
    @Override
    public void onViewRecycled(DataObjectHolder holder) {
        super.onViewRecycled(holder);
    }
    /** -----------------------------------------------------------------------------*/


    /** CHAT COUNT AND UPDATE FUNCTION-----------------------------------------------*/
    /*
	    Function to get the newly updated chat count.
	 */
    public void getChatCount() {
        getChatCountAsync getUp = new getChatCountAsync();
        getUp.execute("");
    }


    private class getChatCountAsync extends AsyncTask<String, String, String> {
        String response = "";
        @Override
        protected String doInBackground(String... params) {

            ResponseHandler<String> authResponse = new BasicResponseHandler();

            while (!V5GlobalVariables.EXIT_APP) {

                try {
                    //Create http connection
                    AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
                    HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=newChatCount");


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

                    int waitTime = 0;
                    if (V5GlobalVariables.Settings.networkRefreshTime != null)
                        waitTime = Integer.parseInt(V5GlobalVariables.Settings.networkRefreshTime) * 1000;
                    if (waitTime <= 0) waitTime = 10000;

                    Thread.sleep(waitTime);

                } catch (InterruptedException ex) {
                    System.out.println("Interrupted Exception " + ex);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            myHash = new ArrayList<HashMap<String, String>>();
            if (result == null || result.equals("false")) {
            } else {
                try {
                    JSONObject jsn = new JSONObject(result);
                    JSONObject jsnchild;
                    keyissue = new String[10000];
                    Iterator<String> keys = jsn.keys();
                    int count = 0;
                    while (keys.hasNext()) {

                        keyissue[count] = keys.next();
                        issue = jsn.getJSONObject(keyissue[count]);
                        count++;
                        count2 = count;

                    }
                    for (int count1 = 0; count1 < count2; count1++) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        jsnchild = jsn.getJSONObject(keyissue[count1]);

                        numberCount = jsnchild.getString("nm");
                        lastMessage = jsnchild.getString("message");
                        lastTimestamp = jsnchild.getString("timestamp");

                        Date date = new Date(Long.parseLong(lastTimestamp) * 1000L);
                        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        String formateddate = spf.format(date);
                        hm.put("id", String.valueOf(count1));

                        hm.put("Username", keyissue[count1]);
                        hm.put("Count", numberCount);
                        hm.put("LastMessage", lastMessage);
                        hm.put("LastTimeStamp", formateddate);
                        hm.put("LastTime", lastTimestamp);

                        myHash.add(hm);


                    }

                    myViewUpdate();
                } catch (JSONException e) {

                }


            }
        }


    }
    /** --------------------------------------------------------------------------- */

}
