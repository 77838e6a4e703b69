/*
 * Turns a server response string into a list of Category objects: org.json checks the result flag
 * and finds the categories array, then Jackson maps that array's text.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//get categories

public class CategoryGetter {
private String TAG =  "CategoryGetter" ;
    Context context;

    public CategoryGetter(Context context) {
        this.context=context;
    }

    public ArrayList<Category> getCategories(String data){

        try {
            JSONObject jobj = new JSONObject(data);
            // Only a "success" result is parsed, and other values fall through to the final null;
            // a missing result key makes getString throw, which also ends in null.
            if(jobj.getString("result").equals("success")){
            JSONArray jarry=jobj.getJSONObject("info").getJSONArray("categories");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG,"load");
            ArrayList<Category> ar_list = new ArrayList<Category>();
            ar_list= objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, Category.class));
            return ar_list;
                    }
        } catch (Exception e) {
            Log.d(TAG,"Error"+e.toString());

        }
        // Callers get null both for a non-success result and for any parse error, so null alone
        // does not tell them which happened.
        return null;

    }

}
