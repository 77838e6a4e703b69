/*
 * Maps the order object inside a JSON response string to one OrderDetails with Jackson; the stored
 * context takes no part in parsing.
 */
package com.quavodex.JSONParser;

import android.content.Context;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.OrderDetails;

import org.json.JSONObject;

//Get details of a single order

public class OrderHistoryDetailsGetter {

    String TAG = OrderHistoryDetailsGetter.class.getSimpleName();
    Context context;

    public OrderHistoryDetailsGetter(Context context) {
        this.context=context;
    }

    /**
     * Expects {"order":{...}}; a missing order key, bad JSON or a mapping error is logged and
     * returns null.
     */
    public OrderDetails getSingleOrderHistory(String data)
    {
        OrderDetails od=null;
        try {

            JSONObject jobject = new JSONObject(data);
            JSONObject jobj = jobject.getJSONObject("order");
            od =new OrderDetails();
            ObjectMapper objectMapper = new ObjectMapper();
            Log.d(TAG, "load");
            od = objectMapper.readValue(jobj.toString(), OrderDetails.class);

        } catch (Exception e) {
            Log.d(TAG, e.toString());
            od = null;
        }
        return od;

    }

}
