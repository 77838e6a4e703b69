/*
 * Maps the top-level orders array of a response string to a list of OrderList with Jackson,
 * returning null on any failure.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.OrderList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//Get orderlist

public class OrdersGetter {
    String TAG = "OrdersGetter";
    Context c;

    public OrdersGetter(Context c) {
        this.c = c;
    }


    /**
     * Only the orders key is needed, with no result check; the catch block records nothing, so a
     * null return is the only sign that parsing failed.
     */
    public ArrayList<OrderList> GetOrders(String data) {
        try {
            ArrayList<OrderList> OrdersList = new ArrayList<>();
            JSONObject jobject = new JSONObject(data);

            JSONArray jarry=jobject.getJSONArray("orders");
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG, "load");
            OrdersList = objectMapper.readValue(jarry.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(List.class, OrderList.class));
            return OrdersList;
        } catch (Exception e) {

        }
        return null;
    }


}
