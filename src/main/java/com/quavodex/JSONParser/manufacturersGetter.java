/*
 * Extracts the manufacturer list from a response shaped as an object whose "result" is "success"
 * and whose "info" object holds a "menu_item" array, mapping that array with Jackson. Any other
 * result value, a missing key or a mapping error gives null; an empty list comes back only when
 * "menu_item" is an empty array.
 */
package com.quavodex.JSONParser;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.manufacturers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class manufacturersGetter{
    private String TAG = manufacturersGetter.class.getSimpleName();

    public ArrayList<manufacturers> getManufacturers(String data) {
        String result = "";
        ArrayList<manufacturers> dataset = null;
        try {
            dataset = new ArrayList<manufacturers>();
            JSONObject jobj = new JSONObject(data);
            result = jobj.getString("result");
            // The status is checked before "info" is touched, so a response that is not "success"
            // is rejected without needing that object.
            if (result.equals("success")) {
                jobj = jobj.getJSONObject("info");
                ObjectMapper objectMapper = new ObjectMapper();
                JSONArray jarry = jobj.getJSONArray("menu_item");
                Log.d(TAG, "load");
                dataset = objectMapper.readValue(jarry.toString(), objectMapper.getTypeFactory()
                        .constructCollectionType(List.class, manufacturers.class));
                return dataset;
            } else {
                Log.d(TAG, "Error ");
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
