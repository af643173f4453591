/*
 * Shows each GeofenceInfo as a card and handles two gestures on it: a tap opens GetGeofence with
 * that row's id, and a long press opens a bottom sheet whose delete entry asks for confirmation.
 * On Yes, deleteGeofence starts deleteGeofenceAsync with the id saved by the long press, and the
 * row is removed from the list at once without waiting for the server. If the server's answer is
 * not "success", onPostExecute asks the hosting GeofenceList to reload. The long press, the bottom
 * sheet and the confirm dialog share state through geofence_id and position1, so the sheet only
 * makes sense after a long press has set them.
 */
package com.elbero.version5.Adata;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;

public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.ContactViewHolder> {
	
	private List<GeofenceInfo> contactList;	
	private Context mContext;
	/**
	 * Set to the bound row's id by a tap or a long press; deleteGeofence reads it at the moment it
	 * starts the task.
	 */
	public String geofence_id;
	/**
	 * Adapter index of the row last long-pressed; the Yes handler removes the list element at this
	 * index.
	 */
	public int position1;
	/**
	 * The Context must be a GeofenceList, because the delete task's onPostExecute casts it to call
	 * getGeofence.
	 */
	public GeofenceAdapter(Context mContext, List<GeofenceInfo> contactList) {
		this.contactList = contactList;
		this.mContext = mContext;
	}

	@Override
	public int getItemCount() {
		return contactList.size();
	}

	@Override
	public void onBindViewHolder(ContactViewHolder contactViewHolder, final int i) {
		final GeofenceInfo ci = contactList.get(i);
		contactViewHolder.username.setText(ci.username);
		contactViewHolder.fencename.setText(ci.fencename);
		// The radius string is shown as stored with a km suffix, e.g. "2.5" becomes "2.5 km.".
		contactViewHolder.radius.setText(ci.radius+" km.");
		// Type "0" gets the polygon icon; every other value, an empty one included, gets the
		// circle icon.
		if(ci.geofence_type.equals("0"))
		{
		contactViewHolder.fenceimg.setImageResource(R.drawable.poly_icon);
	    }
		else{
			contactViewHolder.fenceimg.setImageResource(R.drawable.geofence_circle);
		}
		// The position tag is what the holder's own onClick reads.
		contactViewHolder.mCardView.setTag(i);	
		// Replaces the listener the holder set in its constructor, so a card tap runs this handler
		// instead.
		contactViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				geofence_id=ci.geofence_id;
				   Intent intent=new Intent(v.getContext(),GetGeofence.class);
					 intent.putExtra("geofenceId", geofence_id);
				      v.getContext().startActivity(intent);		    
				}
			});
		contactViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
		    public boolean onLongClick(View v) {
				// i is the position captured at bind time; notifyDataSetChanged after a delete
				// rebinds the rows, so later long presses capture their new indices.
				position1=i;
				geofence_id=ci.geofence_id;
				openBottomSheet();
		        // Returning false leaves the long click unconsumed.
		        return false;
		    }
		  });
	}

	@Override
	public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.geofence_card_layout, viewGroup, false);
        return new ContactViewHolder(itemView);
	}

	public static class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		protected TextView username;
		protected TextView fencename;
		protected TextView radius;
		protected ImageView fenceimg;
		public CardView mCardView;

		public ContactViewHolder(View v) {
			 super(v);
			 username = (TextView) v.findViewById(R.id.username);
			 fencename = (TextView) v.findViewById(R.id.fencename);
			 radius = (TextView) v.findViewById(R.id.radius);
			 fenceimg= (ImageView) v.findViewById(R.id.fenceImage);
			 mCardView = (CardView) v.findViewById(R.id.card_view);        
			 mCardView.setOnClickListener(this);
		}
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
		}
	}

	 /**
	  * Builds a full-width dialog pinned to the bottom of the window from image_delete, with a
	  * handler only on txt_uninstall. The sheet is dismissed as soon as the confirm dialog
	  * appears, so No just closes the confirm dialog and leaves the row in place.
	  */
	 public void openBottomSheet() {
		    View view = LayoutInflater.from(mContext).inflate(R.layout.image_delete, null);
		
		    TextView txtUninstall = (TextView) view.findViewById(R.id.txt_uninstall); 
		    final Dialog mBottomSheetDialog = new Dialog (mContext, R.style.MaterialDialogSheet);
		    mBottomSheetDialog.setContentView(view);
		    mBottomSheetDialog.setCancelable(true);
		    mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
		    mBottomSheetDialog.show();
		    txtUninstall.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  AlertDialog.Builder builder=new AlertDialog.Builder(v.getContext(),R.style.AppCompatAlertDialogStyle);
					builder.setMessage("Do you really want to delete this Geofence?");
				 builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
				   {  
										    
					 deleteGeofence();
					 // Removes by object: the first element equal to the one at position1.
					 // GeofenceInfo does not override equals, so this is that same instance. The
					 // card disappears before the server has answered.
					 contactList.remove(contactList.get(position1));
					 notifyDataSetChanged();			    
				   }
				  });
			    
				 builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int id)
				  {
				    
				  }
				  });
				 builder.show();
				 mBottomSheetDialog.dismiss();
		      }
		    });
		}
	 
		public void deleteGeofence() {
			 // AsyncTask<TaskParams, Progress, Result>
			deleteGeofenceAsync getUp = new deleteGeofenceAsync();
			// Takes the adapter's geofence_id when the task is started, so later taps do not change
			// it.
			getUp.execute(geofence_id);
		}


		private class deleteGeofenceAsync extends AsyncTask<String, String, String> {
			String response = "";

			/**
			 * Retries until a request returns or V5GlobalVariables.EXIT_APP becomes true, in which
			 * case it returns null. params[0] is the geofence id, sent as the form field data[].
			 */
			protected String doInBackground(String... params) {
				ResponseHandler<String> authResponse = new BasicResponseHandler();
				while (!V5GlobalVariables.EXIT_APP) {
					try {
						AndroidHttpClient ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
						HttpPost postMethod = new HttpPost(V5GlobalVariables.SERVER_URL + "/php/mob_getpage.php?mode=fleet&fx=deleteGeofence");
						try {
							// The client created above is closed and a fresh one is made here, so
							// each attempt posts with a new client.
							ahttp.close();
							ahttp = AndroidHttpClient.newInstance("Android/1.0/FNS+Client");
							List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
							nameValuePairs.add(new BasicNameValuePair("data[]", params[0]));
							postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							// BasicResponseHandler returns the body as text; a status of 300 or
							// more throws instead, which is logged and followed by a retry.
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
						// Retry delay is networkRefreshTime seconds in milliseconds: "5" gives
						// 5000. A null, zero or negative setting gives 10000.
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
				// A null result comes from app exit. A rejected delete loads the list again, so the
				// removed row comes back.
				if (result != null && !result.equals("success")) {
					((GeofenceList) mContext).getGeofence();
				}
			}
		}
}
