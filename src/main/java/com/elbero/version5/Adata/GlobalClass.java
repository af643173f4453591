/*
 * Holds process-wide shared state in the Android Application object: tracking id, map state, live,
 * log, sensor, alert and ETA data, route points, date range, tracker names, login credentials,
 * chat flag, vehicle position and a log map. There is one instance per process, reached by casting
 * getApplication(), as GetReports does to read the credentials. Every field starts as null and is
 * filled only through its setter. The setters store the reference they receive without copying, so
 * callers share arrays and lists with this object. Nothing shown here persists the values, so they
 * last only as long as the process.
 */
package com.elbero.version5.Adata;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalClass extends Application
{
     

	public String trackingId;
	/**
	 * Whether the map screen is showing; the boxed value may be null.
	 */
	public Boolean mapPresent;
	/**
	 * Getters return this same array, so changes made by a caller are visible to every other
	 * reader.
	 */
	public String[] LiveInfo;
	public String[] LogInfo;
	/**
	 * Map values are raw ArrayLists, so readers must cast the elements themselves.
	 */
	public ArrayList<HashMap<String, ArrayList>> SensorsInfo;
	public ArrayList<HashMap<String, String>> AlertInfo;
	public ArrayList<HashMap<String, String>> EtaInfo;
	public List<LatLng> allpoints;


	/**
	 * Typed as Object, so readers of getMyData must cast to whatever type setMyData was given.
	 */
	private Object historyData = null;
	public String sDate;
	public String eDate;
	public String[] trackernames;
	/**
	 * GetReports reads index 0 as the user name and index 1 as the password.
	 */
	public String[] credentials;
	public Boolean chatflag;
	public LatLng vehiclePosition;
	public Map<String, String> loginfomapglobal;
	
	@Override
    public void onCreate() {
        // Only calls super, so every field stays null until its setter runs.
        super.onCreate();
        
        
    }

    public String getTrackingId(){
      return trackingId;            
    }

    public void settrackingId(String trackingId){
          this.trackingId = trackingId;
    }
    
    public Boolean getmap(){
      return mapPresent;            
    }

    public void setMap(Boolean map){
          this.mapPresent = map;
    }

      
public String[] getLogInfo(){
	return LogInfo;            
}

public void setLogInfo(String[] myLogInfo){
      this.LogInfo = myLogInfo;
}
      
 public String[] getLiveInfo(){
   return LiveInfo;            
}

public void setLiveInfo(String[] myLiveInfo){
   this.LiveInfo = myLiveInfo;
}
  
  public ArrayList<HashMap<String, String>> getAlertInfo(){
     return AlertInfo;            
 }

 public void setAlertInfo(ArrayList<HashMap<String, String>> myAlertInfo){
    this.AlertInfo = myAlertInfo;
 }
 
 public ArrayList<HashMap<String, String>> getEtaInfo(){
     return EtaInfo;
 	}
 
 public void setEtaInfo(ArrayList<HashMap<String, String>> myEtaInfo){
     this.EtaInfo = myEtaInfo;
 }
 
 public ArrayList<HashMap<String, ArrayList>> getSensorsInfo(){
     return SensorsInfo;            
 }

 public void setSensorsInfo(ArrayList<HashMap<String, ArrayList>> mySensorsInfo){
    this.SensorsInfo = mySensorsInfo;
 }
  
 public List<LatLng> getAllPointsInfo(){
     return allpoints;            
 }

 public void setAllPointsInfo(List<LatLng> myallpoints){
    this.allpoints = myallpoints;
 }
   
 public String getsDate(){
     return sDate;            
 }

 public void setsDate(String string){
    this.sDate = string;
 }
  
 public String geteDate(){
     return eDate;            
 }

 public void seteDate(String string){
    this.eDate = string;
 }
 
 public String[] getTrackerNames(){
     return trackernames;            
 }

 public void setTrackerNames(String[] mytrackersname){
    this.trackernames = mytrackersname;
 }
 
 public String[] getCredentials(){
     return credentials;            
 }

 public void setCredentials(String[] mycredentials){
    this.credentials = mycredentials;
 }
 
 public Boolean getFlagChat(){
     return chatflag;            
 }

 public void setFlagChat(Boolean chatflag){
	 this.chatflag = chatflag;
 }
 
 public LatLng getvehiclePosition(){
     return vehiclePosition;            
 }

 public void setvehiclePosition(LatLng vehiclePosition){
	 this.vehiclePosition = vehiclePosition;
 }
 
 
 public Map<String, String> getLogMap(){
     return loginfomapglobal;            
 }

 public void setLogMap(Map<String, String> loginfomap){
	 this.loginfomapglobal = loginfomap;
 }
 

 public void setMyData(Object myData) {
     this.historyData = myData;
 }

 public Object getMyData() {
     return this.historyData;
 }
 
 
  
}
