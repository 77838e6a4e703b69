/*
 * Builds Country lists from JSON in two shapes: an already-parsed object holding a countries
 * array, or a full response string wrapped in result and info. Both hand the array back to Jackson
 * as text and return null on any error, and the Context constructor does not keep its argument.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//get countries

public class CountryGetter {

    private String TAG =  "CountryGetter" ;

    public CountryGetter() {
    }

    public CountryGetter(Context context) {
    }

    /**
     * Expects the countries array at the top level of jobj, with no result check; a missing key or
     * an element that will not map throws and yields null.
     */
    public ArrayList<Country> getCountry(JSONObject jobj){

        ArrayList<Country> ar_list =null;

        try {
            JSONArray jarry= jobj.getJSONArray("countries");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
            ar_list = new ArrayList<Country>();
            ar_list= objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Country.class));
            return ar_list;

        } catch (Exception e) {
            Log.d(TAG,"Error"+e.toString());
            ar_list = null;
        }
        return ar_list;
    }
    /**
     * Expects {"result":"success","info":{"countries":[...]}}; any other result value skips
     * parsing and returns null, the same as a malformed string.
     */
    public ArrayList<Country> getCountry(String data){
        try {
            JSONObject jobj = new JSONObject(data);
            if(jobj.getString("result").equals("success")){
            JSONArray jarry = jobj.getJSONObject("info").getJSONArray("countries");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG, "load");
            ArrayList<Country> ar_list = new ArrayList<Country>();
            ar_list = objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Country.class));
            return ar_list;
        }
        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());

        }
        return null;
    }


}
