/*
 * Maps the zones array nested under country in a parsed JSON object to a list of States with
 * Jackson, logging the count and returning null on failure.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.States;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//get States

public class StateGetter {

    private String TAG =  "StateGetter" ;
    Context context;

    public StateGetter(Context context){
        this.context = context;
    }
    /**
     * Needs jobj.country.zones; a missing country or zones key throws and returns null.
     */
    public ArrayList<States> getStates(JSONObject jobj){
        ArrayList<States> ar_list = null;
        try {
            JSONArray jarry=jobj.getJSONObject("country").getJSONArray("zones");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
            ar_list= new ArrayList<States>();
            ar_list=objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class,States.class));
            Log.d(TAG,""+ar_list.size());
            return ar_list;
        } catch (Exception e) {
            Log.d(TAG,"Error"+e.toString());
            ar_list = null;
        }

        return ar_list;
    }
}
