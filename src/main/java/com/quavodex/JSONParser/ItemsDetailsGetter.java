package com.quavodex.JSONParser;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.ItemDetails;

import org.json.JSONObject;

//GetItems details

public class ItemsDetailsGetter {
    private  String TAG =  "ItemsDetailsGetter" ;

    /**
     * Maps the nested "product" object; a missing key or mapping error gives null.
     */
    public   ItemDetails getItems(JSONObject jobj){

        ItemDetails id=null;
        try {

            JSONObject jobject= jobj.getJSONObject("product");

            ObjectMapper objectMapper = new ObjectMapper();

            Log.d(TAG,"load");

            id=new ItemDetails();

            id= objectMapper.readValue(jobject.toString(),ItemDetails.class);
            Log.d("data",id.toString());
        } catch (Exception e) {

            Log.d(TAG,"Error"+e.toString());
            id = null;
        }
        return id;
    }
    /**
     * Maps the whole string as ItemDetails with no unwrapping; failure gives null.
     */
    public  ItemDetails getItems1(String data)
    {
        ItemDetails id =null;
        try {

            ObjectMapper objectMapper = new ObjectMapper();

            Log.d(TAG,"load");

            id= new ItemDetails();

            id=objectMapper.readValue(data,ItemDetails.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            id = null;
        }
        return id;
    }
}
