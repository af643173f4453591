/*
 * Dialog that asks whether a new geofence is a polygon or a circle and records the answer in the
 * static getgeo. onCreateDialog inflates geofencetype, and ViewHolder finds the radio views and
 * sets getgeo from the initial check. It then builds an AlertDialog whose Add button is wired in
 * onShow. Tapping Add sets getgeo from the polygon radio, copies it to geofenceType on a newly
 * built GetGeofence and dismisses the dialog.
 */
package com.elbero.version5.Adata;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;

public class GeofenceTypeFragment extends DialogFragment{
    public static String Latitude1= "empty",Longitude1= "empty";
    public Context mContext;
    public  static LatLng newLatLng;    
    public static String name1;
    public static String radiusString1;
    public static JSONArray polyLocations;
    public static String polyLocationsString;
    
    public static String getgeo;
    private ViewHolder viewHolder;

    private ViewHolder getViewHolder() {
         return viewHolder;
     }

     public interface  GeofenceTypeFragmentListener 
     {     
    	public void  onDialogPositiveClick(DialogFragment dialog,NamedGeofence getgeo)	;  
		public void  onDialogNegativeClick(DialogFragment dialog);
     }
   
     /**
      * Stores the listener in the package-private listener field; onCreateDialog does not call it.
      */
     public void setListener(GeofenceTypeFragmentListener listener) {	  
	    this.listener = listener;
	   }
     
     GeofenceTypeFragmentListener listener;
  
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) { 
	//Use the Builder class for convenient dialog construction
	   View view = this.getActivity().getLayoutInflater().inflate(R.layout.geofencetype, null);
	   viewHolder= new ViewHolder();
	   viewHolder.populate(view);
	   mContext=this.getActivity().getApplicationContext();
	   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	   // Passing a null listener still creates the Add button; its real handler is attached once
	   // the dialog is showing.
	   builder.setView(view).setPositiveButton(R.string.Add, null);	   
	   final AlertDialog dialog = builder.create(); 
	   dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		   @Override
		   public void onShow(DialogInterface dialogInterface) {
		   // getButton can return the button only after show. Replacing its click listener also
		   // removes AlertDialog's automatic dismiss, so the dialog closes only through the
		   // explicit dismiss below.
		   Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		       positiveButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View view) {
		    
		    	  if(getViewHolder().polyradio.isChecked()){
		    		  getgeo="Polygon";
		    	  }else{
		    		  getgeo="Circle";
		    	  }		    	 
		    	  GetGeofence geo=new GetGeofence();
		    	  geo.geofenceType=getgeo;
		    	  getDialog().dismiss();
		      }
		    });
		  }
	  });
   return dialog;
 }
 static class ViewHolder {
 	
		RadioGroup radiotype;
		RadioButton polyradio;
		

		/**
		 * Sets getgeo to "Polygon" or a lowercase "circle" from the polygon radio's initial state;
		 * the Add handler later writes "Circle" with a capital C.
		 */
		public void populate(View v) {		
			radiotype = (RadioGroup) v.findViewById(R.id.type);
			int id =radiotype.getCheckedRadioButtonId();
			polyradio = (RadioButton) v.findViewById(R.id.polygon);
			if(polyradio.isChecked()){
	    		  getgeo="Polygon";
	    	  }else{
	    		  getgeo="circle";
	    	  }
			System.out.println("getgeo.geofenceType1   "+getgeo);
		}
	}

}
