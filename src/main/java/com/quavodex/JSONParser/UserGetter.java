/*
 * Turns server JSON into the app's model objects by handing a JSON fragment, as text, to the one
 * shared Jackson ObjectMapper. The methods that take a JSONObject first pull out a named child
 * ("user", "list", "addresses", "address", "orders") and read its toString form; getPlace1 maps
 * the given object itself. getShippingMethods, getPaymentMethods, getCartItems and getCartTotal
 * read the whole response as a JSON array and getPaymentMethod as one object, while getLanguages
 * and getCurrency first wrap it in a JSONObject to reach their array. Failures never reach the
 * caller as exceptions, but the fallback differs: getUser, GetOrders and every String method give
 * null, getWishlist and getPlaces give an empty list, and getPlace and getPlace1 give a new empty
 * Place.
 */
package com.quavodex.JSONParser;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quavodex.model.CartItems;
import com.quavodex.model.Currency;
import com.quavodex.model.Language;
import com.quavodex.model.OrderDetails;
import com.quavodex.model.PaymentMethodModel;
import com.quavodex.model.Place;
import com.quavodex.model.ShippingMethod;
import com.quavodex.model.Total;
import com.quavodex.model.user;
import com.quavodex.model.wishlist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserGetter {

    private String TAG = "UserGetter";
    /**
     * One mapper serves every method and none of them changes its settings, so all reads use
     * Jackson's defaults, under which a JSON property the model class does not accept fails the
     * read.
     */
    ObjectMapper objectMapper = new ObjectMapper();

    public user getUser(JSONObject jobj) {
        //entering json object and parsing with jackson
        user user1 = null;
        try {
            // getJSONObject throws if "user" is missing or is not an object; the catch turns that
            // into a null result, the same as a mapping failure.
            JSONObject js = jobj.getJSONObject("user");
            Log.d(TAG, "load");
            user1 = objectMapper.readValue(js.toString(), user.class);

        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());
            user1 = null;
        }
        return user1;

    }

    public ArrayList<wishlist> getWishlist(JSONObject jobj) {
        //entering json array and parsing with jackson
        ArrayList<wishlist> ar_list = new ArrayList<wishlist>();
        try {
            // If "list" is absent or any element fails to map, the exception is only printed and
            // the empty list made above is returned, so callers cannot tell an error from an empty
            // wishlist.
            JSONArray js = jobj.getJSONArray("list");
            // Jackson fills an abstract List target with an ArrayList, which is what lets the
            // result sit in an ArrayList variable.
            ar_list = objectMapper.readValue(js.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(
                            List.class, wishlist.class));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ar_list;

    }
    public ArrayList<Place> getPlaces(JSONObject jobj) {
        //entering json array and parsing with jackson
        ArrayList<Place> ar_list = new ArrayList<Place>();
        try {
            JSONArray js = jobj.getJSONArray("addresses");
            ar_list = objectMapper.readValue(js.toString(),
                    objectMapper.getTypeFactory().constructCollectionType(
                            List.class, Place.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ar_list;
    }

    public Place getPlace(JSONObject jobj) {
        //entering json object and parsing with jackson
        Place place = new Place();
        try {
            // On a missing "address" key or a mapping error the default-constructed Place above is
            // returned, never null.
            JSONObject js = jobj.getJSONObject("address");
            place = objectMapper.readValue(js.toString(),
                    Place.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return place;
    }
    public Place getPlace1(JSONObject jobj) {
        //parsing the json object itself with jackson
        Place place = new Place();
        try {
            // Unlike getPlace, the whole incoming object is mapped as the Place, with no wrapping
            // key.
            place = objectMapper.readValue(jobj.toString(),
                    Place.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return place;
    }


    public ArrayList<OrderDetails> GetOrders(JSONObject jobj) {

        ArrayList<OrderDetails> dataset = null;
        try {
            dataset = new ArrayList<OrderDetails>();
            // A missing "orders" array or a bad element sends control to the catch, which replaces
            // the list with null.
            JSONArray jarray = jobj.getJSONArray("orders");
            dataset = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, OrderDetails.class));

        } catch (Exception e) {
            e.printStackTrace();
            dataset = null;
        }

        return dataset;
    }
    public ArrayList<ShippingMethod> getShippingMethods(String response) {
        ArrayList<ShippingMethod> dataset = null;
        try {
            dataset = new ArrayList<ShippingMethod>();
            // The response text itself must be a JSON array; a top-level object, or null text,
            // fails the read and the method returns null.
            dataset = objectMapper.readValue(response, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, ShippingMethod.class));
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }
    public ArrayList<PaymentMethodModel> getPaymentMethods(String response) {
        ArrayList<PaymentMethodModel> dataset = null;
        try {
            dataset = new ArrayList<PaymentMethodModel>();
            dataset = objectMapper.readValue(response, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, PaymentMethodModel.class));
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }

    public PaymentMethodModel getPaymentMethod(String response){
        PaymentMethodModel dataset = null;
        try {
            dataset = new PaymentMethodModel();
            // Reads the response as a single object rather than a list; any parse or mapping
            // failure is logged and gives null.
            dataset = objectMapper.readValue(response, PaymentMethodModel.class);
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }
    public ArrayList<CartItems> getCartItems(String response) {
        ArrayList<CartItems> dataset = null;
        try {
            dataset = new ArrayList<CartItems>();
            dataset = objectMapper.readValue(response, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, CartItems.class));
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }

    public ArrayList<Total> getCartTotal(String response) {
        ArrayList<Total> dataset = null;
        try {
            dataset = new ArrayList<Total>();

            dataset = objectMapper.readValue(response, objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, Total.class));
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }



    public ArrayList<Language> getLanguages(String response) {
        ArrayList<Language> dataset = null;
        try {
            // The response must be an object holding a "languages" array; it is parsed by org.json
            // to reach that array and then again by Jackson from the array's text.
            JSONObject js = new JSONObject(response);
            JSONArray jarry = js.getJSONArray("languages");

            Log.d(TAG, "load");
            dataset = new ArrayList<Language>();
            dataset = objectMapper.readValue(jarry.toString(), objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, Language.class));
            }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }
    public ArrayList<Currency> getCurrency(String response) {
        ArrayList<Currency> dataset = null;
        try {
            JSONObject js = new JSONObject(response);
            // Same two-step read as getLanguages, keyed on "currencies"; a missing key or
            // non-object response yields null.
            JSONArray jarry = js.getJSONArray("currencies");

            Log.d(TAG, "load");
            dataset = new ArrayList<Currency>();
            dataset = objectMapper.readValue(jarry.toString(), objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, Currency.class));
        }
        catch(Exception e){
            Log.d(TAG, "Error" + e.toString());
            dataset = null;
        }
        return dataset;
    }

}
