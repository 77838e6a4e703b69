/*
 * Maps address JSON to Place objects with Jackson in three ways: the first entry of an addresses
 * array in a parsed object, the whole addresses array from a string, or a single address object
 * from a string. Every method returns null on error.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.Place;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Get Places use for Delivery Address

public class PlaceGetter {
    private String TAG =  "PlaceGetter" ;

    Context context;

    public PlaceGetter(Context context){
        this.context = context;
    }


    /**
     * Returns only the first address; an empty addresses array also gives null, the same as a
     * parse failure.
     */
    public Place getPlace(JSONObject jobj){

        try {
            JSONArray jarry= jobj.getJSONArray("addresses");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
            ArrayList<Place> ar_list = new ArrayList<Place>();
            ar_list= objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Place.class));
            if(ar_list.size()>0) {
                return ar_list.get(0);
            }
        } catch (Exception e) {
            Log.d(TAG,"Error"+e.toString());

        }
        return null;

    }

    //get all address

    public ArrayList<Place> getPlaces(String data){

        // Unlike getPlace, this returns the full list, so an empty addresses array gives an empty
        // list rather than null.
        ArrayList<Place> ar_list =null;

        try{

            JSONArray jarry= new JSONObject(data).getJSONArray("addresses");
                ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
                ar_list = new ArrayList<Place>();
                ar_list=objectMapper.readValue(jarry.toString(),
                        objectMapper.getTypeFactory().constructCollectionType(List.class,Place.class));
            return ar_list;
        }catch (Exception e){
            Log.d(TAG,"Error"+e.toString());
            ar_list = null;
        }

        return ar_list;
    }

    //Get Place using id

    public Place getPlaceusingID(String data){

        // Expects {"address":{...}}, a single object rather than an array.
        Place place=null;

        try{

            JSONObject jobj= new JSONObject(data).getJSONObject("address");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
            place= new Place();
            place=objectMapper.readValue(jobj.toString(),Place.class);
        }catch (Exception e){
           Log.d(TAG,"Error"+e.toString());
           place = null;
        }
        return place;
    }

}
