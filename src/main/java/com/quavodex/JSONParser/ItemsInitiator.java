/*
 * Parses product lists from several response shapes into Item lists with Jackson. Two of the
 * methods also leave raw filter JSON in the public StringFilterObject field, so callers read that
 * field after the matching getItems call; it keeps the last value written and the other methods
 * never clear it.
 */
package com.quavodex.JSONParser;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//GetItems List

public class ItemsInitiator {

    private String TAG=  ItemsInitiator.class.getSimpleName();
    /**
     * Holds JSON text: the filtergroups array from a category listing or the filter_list object
     * from getItems(String); starts as an empty string.
     */
    public String StringFilterObject="";

    /**
     * Reads data[label].products; for example label "category" on
     * {"category":{"products":[...],"filtergroups":[...]}} also stores filtergroups, while any
     * other label skips the filter step.
     */
    public ArrayList<Item> getItems(String data,String label){

        ArrayList<Item> ar_list =null;

        try {
            JSONObject jobject = new JSONObject(data);

            jobject = jobject.getJSONObject(label);

            JSONArray jarry = jobject.getJSONArray("products");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG, "load");
            ar_list = new ArrayList<Item>();
            ar_list = objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Item.class));
            // The filter is read after the products are mapped, so a mapping failure leaves the
            // previous filter in place, and a missing filtergroups key throws and returns null
            // even though the products parsed.
            if(label.equals("category"))
            {
                StringFilterObject=jobject.getJSONArray("filtergroups").toString();
            }
            return ar_list;
        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());
            ar_list = null;

        }
        return ar_list;

    }
    /**
     * Expects result "success" with info.items and info.filter_list; the filter is stored before
     * the items are mapped, so it changes even when item mapping then fails.
     */
    public ArrayList<Item> getItems(String data){

        try {
            JSONObject jobj=new JSONObject(data);
            if(jobj.getString("result").equals("success")) {
                jobj=jobj.getJSONObject("info");
                JSONArray jarry = jobj.getJSONArray("items");
                StringFilterObject = jobj.getJSONObject("filter_list").toString();
                ObjectMapper objectMapper = new ObjectMapper();
                Log.d(TAG, "load");
                ArrayList<Item> ar_list = new ArrayList<Item>();
                ar_list = objectMapper.readValue(jarry.toString(),
                        objectMapper.getTypeFactory().constructCollectionType(List.class, Item.class));
                return ar_list;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads a top-level products array with no result check.
     */
    public ArrayList<Item> getSearchItems(String data){

        ArrayList<Item> ar_list =null;

        try {

            JSONObject jobject = new JSONObject(data);

            JSONArray jarry = jobject.getJSONArray("products");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG, "load");
            ar_list = new ArrayList<Item>();
            ar_list = objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Item.class));

            return ar_list;
        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());
            ar_list = null;

        }
        return ar_list;

    }

    /**
     * Here info is itself the product array rather than an object; any non-success result returns
     * null.
     */
    public ArrayList<Item> getSpecialProduct(String data){
        try {
            JSONObject jobj=new JSONObject(data);
            if(jobj.getString("result").equals("success")) {
                JSONArray jarry = jobj.getJSONArray("info");
                ObjectMapper objectMapper = new ObjectMapper();
                Log.d(TAG, "special Load");
                ArrayList<Item> ar_list = new ArrayList<Item>();
                ar_list = objectMapper.readValue(jarry.toString(),
                        objectMapper.getTypeFactory().constructCollectionType(List.class, Item.class));
                return ar_list;
            }

        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());
        }
        return null;
    }






}
