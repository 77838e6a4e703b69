/*
 * Maps JSON into one ItemDetails with Jackson, either from the product member of an already-parsed
 * object or from a raw string that is itself the item; both return null on failure.
 */
package com.quavodex.JSONParser;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.ItemDetails;

import org.json.JSONObject;

//GetItems details

public class ItemsDetailsGetter {
    private  String TAG =  "ItemsDetailsGetter" ;

    /**
     * Requires a product key in jobj; on success the result is also logged through its toString
     * under the "data" tag.
     */
    public   ItemDetails getItems(JSONObject jobj){

        ItemDetails itemDetails=null;
        try {

            JSONObject jobject= jobj.getJSONObject("product");

            ObjectMapper objectMapper = new ObjectMapper();

            Log.d(TAG,"load");

            itemDetails=new ItemDetails();

            itemDetails= objectMapper.readValue(jobject.toString(),ItemDetails.class);
            Log.d("data",itemDetails.toString());
        } catch (Exception e) {

            Log.d(TAG,"Error"+e.toString());
            itemDetails = null;
        }
        return itemDetails;
    }
    /**
     * Unlike getItems, no wrapper key is unwrapped here: data must be the ItemDetails object
     * itself.
     */
    public  ItemDetails getItems1(String data)
    {
        ItemDetails itemDetails =null;
        try {

            ObjectMapper objectMapper = new ObjectMapper();

            Log.d(TAG,"load");

            itemDetails= new ItemDetails();

            itemDetails=objectMapper.readValue(data,ItemDetails.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            itemDetails = null;
        }
        return itemDetails;
    }
}
