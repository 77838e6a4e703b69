/*
 * Sends cart requests to remove a line, change a quantity or fetch the cart, as form posts to
 * Const.URL1 through the HTTP client shared via AppController. Each request carries the language
 * and currency from Const, and adds the session key only when AppController marks the user as
 * logged in. A non-cancelable progress dialog is shown when a request starts and dismissed when it
 * finishes. On a success result, the response's info object goes to the ICartOperation listener as
 * JSON text; otherwise info's err_msg is shown through ErrorParser. setCartListener must be called
 * before any response arrives.
 */
package com.quavodex.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.interfaces.ICartOperation;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartOperation {

    /**
     * This field is static, so every CartOperation instance reports to whichever listener was set
     * last. If none was set, the callback call throws inside the try block and only a stack trace
     * is printed.
     */
    static ICartOperation cartListener;
    public ArrayList<CartItems> cartItems;
    ArrayList<Option> cartOption;
    boolean flag;
    private String TAG = CartOperation.class.getSimpleName();
    /**
     * The dialog is built once per instance and reused by every request, so overlapping requests
     * from one instance share the same dialog.
     */
    private ProgressDialog pDialog;
    /**
     * The context is kept so ErrorParser can show server error messages against it.
     */
    private Context context;

    public CartOperation(Context c){
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        context= c;
    }

    /**
     * This writes the shared static field, so it replaces the listener for all instances, not only
     * this one.
     */
    public void setCartListener(ICartOperation cartListenr) {
        this.cartListener = cartListenr;
    }

    /**
     * Removes the cart line identified by key, sent as cart_item_id; on success the listener
     * receives the response's info object.
     */
    public void RemoveCart(String key) {

        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Remove");
        // Guests send no session parameter at all; logged-in users send AppController's session
        // key.
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("cart_item_id", key);
        params.put("language", Const.strLanguage);
        params.put("currency", Const.strCurrencyCode);
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    // Only a result of exactly "success" counts; any other value, including a
                    // different case, goes to the error branch. A missing result or info key
                    // throws JSONException, which the catch only prints.
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        cartListener.onCartChanged(jobj.toString());
                    } else {
                        jobj = jobj.getJSONObject("info");
                        // If info or err_msg is absent, the exception is printed and the user sees
                        // no message.
                        new ErrorParser(context).showTextError(jobj.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            // onStart runs before the post and onFinish runs after success or failure, so the
            // dialog closes either way.
            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

        });
    }

    /**
     * Sets the line's quantity to an absolute value; the response handling is the same as in
     * RemoveCart.
     */
    public void doChangeQuantity(String key, int quantity) {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Update");
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("cart_item_id", key);
        // String concatenation turns the int into text, so a quantity of 3 is sent as "3". No
        // range check is made here, so zero or negative values go to the server unchanged.
        params.put("qty", "" + quantity);
        params.put("language", Const.strLanguage);
        params.put("currency", Const.strCurrencyCode);
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        cartListener.onCartChanged(jobj.toString());
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(context).showTextError(jobj.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

        });
    }

    /**
     * Fetches the whole cart. Unlike the other two calls, it also requests JSON format and logs
     * the raw response.
     */
    public void getCart() {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Get");
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    // The full raw body is logged before the result is checked, so error responses
                    // are logged too.
                    Log.d(TAG, "response: " + res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        cartListener.onCartChanged(jobj.toString());
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(context).showTextError(jobj.getString("err_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }
}
