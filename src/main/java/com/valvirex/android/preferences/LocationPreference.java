/*
 * Saves the last known coordinates and place names in the "nemo.preference.app.location" file and
 * reads them back as strings. saveLocation writes all seven values in one editor, so they are
 * applied together, while each getter reads its own key.
 */
package com.valvirex.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationPreference {
   
    private SharedPreferences preferences;
     
    private final String PREFERENCE_NAME = "nemo.preference.app.location";
    
    private String LONGITUDE = "longitude";
    
    private String LATITUDE  = "latitude";
    
    private String COUNTRY_CODE = "countryCode";
    
    private String COUNTRY = "country";
    
    private String PROVINCE = "province";
    
    private String CITY_CODE = "cityCode";
    
    private String CITY= "city";
    
    public LocationPreference ( Context context ){
        
        preferences = context.getSharedPreferences( PREFERENCE_NAME , Context.MODE_PRIVATE );
    }
    
    public void saveLocation( double longitude , double latitude , 
            String countryCode , String country , String province , String cityCode , String city ){
        
        // Coordinates are stored as their Double.toString text, so the getters return strings such
        // as "116.4", or "0" when nothing was saved.
        preferences.edit()
        .putString( LONGITUDE, Double.toString( longitude ))
        .putString(LATITUDE, Double.toString( latitude ))
        .putString( COUNTRY_CODE , countryCode )
        .putString( COUNTRY , country )
        .putString( PROVINCE , province )
        .putString( CITY_CODE , cityCode )
        .putString( CITY , city )
        .apply();
    }
    
    public String getLongitude(){
        
        return preferences.getString(LONGITUDE, "0" );
    }
    
    public String getLatitude(){
        
        return preferences.getString(LATITUDE, "0" );
    }
    
    public String getFullAddress(){
        
        // Returns "" when the country is empty or missing. Passing a null country to saveLocation
        // removes that key, so it also yields "". Otherwise the method joins country, province and
        // city with "_"; for example "A", "" and "B" give "A__B".
        if( !preferences.getString(COUNTRY, "").isEmpty() ){
            return preferences.getString(COUNTRY, "" ) + "_" + preferences.getString(PROVINCE, "" ) + "_" + preferences.getString(CITY, "" );
        } else {
            return "";
        }
        
    }
}
