package com.quavodex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CartGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.model.Cart;
import com.quavodex.model.wishlist;
import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class FirstActivity extends Activity{

    private String TAG = FirstActivity.class.getSimpleName();
    private SharedPreferences sp;
    private String UEmail, UPass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_activity);
		Log.d(TAG,"onCreate");
        sp = getSharedPreferences (getResources().getString(R.string.login_Preference), Activity.MODE_PRIVATE);

        String strLanguage = sp.getString(getResources().getString(R.string.pre_language),"");
        String strCurrency = sp.getString(getResources().getString(R.string.pre_currency), "");
        String strCurrencyCode = sp.getString(getResources().getString(R.string.pre_currencyCode), "");

        Log.d(TAG,"strLanguage " + strLanguage);
        Log.d(TAG,"strCurrency " + strCurrency);
        Log.d(TAG,"strCurrencycode " + strCurrencyCode);

        if (!strLanguage.equals(""))
        {
            Const.strLanguage = strLanguage;
            Const.strCurrency = strCurrency;
            Const.strCurrencyCode = strCurrencyCode;

            //----------- call next activity ----------
            getCartStatus(true);
        }
        else {
            getCurrency();
        }

	}

    /**
     * Runs only when no language is saved yet. It fetches the shop's default language and
     * currency, saves them, then moves on without trying a stored login.
     */
    private void getCurrency() {

        Log.d(TAG,"getCurrency");
        RequestParams params = new RequestParams();
        // The language is fixed to "en" here because no language has been chosen yet. Later
        // requests send Const.strLanguage instead.
        params.put("method", "KanCart.Default.Language.Currency.Get");
        params.put("language","en");
        params.put("format","JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post( Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    String res = new String(response);

                    JSONObject jobj = new JSONObject(res);

                    if(jobj.getString("result").equals("success")){

                        jobj = jobj.getJSONObject("info");

                        Log.d("firsttymgetcurrency",res);

                        // Only the first entry of each array is used. An empty array throws, which
                        // lands in the catch below and closes the screen.
                        String strLanguage = jobj.getJSONArray("Selected_language").getJSONObject(0).getString("language_code");
                        String strCurrency = jobj.getJSONArray("Select_Currency").getJSONObject(0).getString("currency_symbol");
                        String strCurrencyCode = jobj.getJSONArray("Select_Currency").getJSONObject(0).getString("currency_code");
                        String strCurrencyname = jobj.getJSONArray("Select_Currency").getJSONObject(0).getString("description");

                        Log.d(TAG,"strCurrency : " + strCurrency);
                        Log.d(TAG,"strLanguage : " + strLanguage);
                        Log.d(TAG,"strCurrencycode " + strCurrencyCode);
                        Log.d(TAG,"strCurrencycode " + strCurrencyname);

                        // Const must be set before getCartStatus runs, because every later request
                        // reads language and currency from it.
                        Const.strLanguage = strLanguage;
                        Const.strCurrency = strCurrency;
                        Const.strCurrencyCode = strCurrencyCode;


                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(getResources().getString(R.string.pre_currency),strCurrency);
                        ed.putString(getResources().getString(R.string.pre_language),strLanguage);
                        ed.putString(getResources().getString(R.string.pre_currencyCode),strCurrencyCode);
                        ed.putString(getResources().getString(R.string.pre_currency_name),strCurrencyname);
                        Log.d("neera",getString(R.string.pre_currency_name));
                        ed.putString(getResources().getString(R.string.pre_language_name),jobj.getJSONArray("Selected_language").getJSONObject(0).getString("language_name"));
                        // commit() writes synchronously. The language is therefore stored before
                        // the next step, so the next launch takes the saved-settings path in
                        // onCreate.
                        ed.commit();

                        AppController.getInstance().cartItem=0;

                        //----------- call next activity ----------
                        getCartStatus(false);

                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(FirstActivity.this).showTextError(jobj.getString("err_msg"));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorParser(FirstActivity.this).showTextError("The shop could not be loaded!");
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure closes the screen without showing a message.
                Log.d(TAG,"onFailure");
                finish();
            }
        });

    }


    /**
     * This is the only exit that leaves for NavigationDrawer. finish() removes this screen, so
     * Back from the drawer does not return here.
     */
    private void callNextActivity() {
        Intent intent;
        Intent GetIntent = getIntent();
        if(GetIntent.getExtras()!= null){

            String linkType = GetIntent.getExtras().getString("link_type");

            Log.d(TAG,"ActivityCode  :" + linkType);

            // For link_type "1", "link" must hold a decimal product id, because Integer.parseInt
            // throws on anything else. The id and title travel as one-element arrays with page 0
            // selected.
            if(linkType.equals("1")){
                String productId = GetIntent.getExtras().getString("link");
                String productName = GetIntent.getExtras().getString("title");

                int[] ProductIdArray = new int[1];
                ProductIdArray[0] = Integer.parseInt(productId);

                String[] ProductNameArray = new String[1];
                ProductNameArray[0] = productName;

                intent = new Intent(this,NavigationDrawer.class);
                Bundle b = new Bundle();
                b.putInt("ACTIVITY_CODE", Const.REQUEST_NOTIFICATION);
                b.putInt("SelectedProductPage", 0);
                b.putIntArray("ProductIdArray", ProductIdArray);
                b.putStringArray("ProductNameArray", ProductNameArray);
                intent.putExtras(b);
            }
            else if(linkType.equals("2")) {
                Log.d(TAG,"OnCategory");
                String StrCategoryId = GetIntent.getExtras().getString("id");
                // The category screen gets the app name as its title rather than a name taken from
                // the intent.
                String StrCategoryName = getResources().getString(R.string.app_name);

                intent = new Intent(this, NavigationDrawer.class);
                Bundle b = new Bundle();
                b.putInt("ACTIVITY_CODE", Const.REQUEST_CODE_SHOP_ACTIVITY);
                b.putString("id", StrCategoryId);
                b.putString("name", StrCategoryName);
                intent.putExtras(b);
            }
            else{
                // An unrecognised link_type opens the drawer with no extras, just as a launch
                // without extras does.
                intent = new Intent(this,NavigationDrawer.class);
            }
        }
        else{
            Log.d(TAG,"false");
            intent = new Intent(this,NavigationDrawer.class);
        }


        startActivity(intent);
        finish();
    }

    /**
     * The login chain continues to the next screen whatever the outcome. A failed or unparsable
     * login skips the cart and wishlist requests.
     */
    private void doLogin(final String email, final String password){
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.User.Login");
        params.put("email", email);
        params.put("pwd", password);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post( Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    // Login state and session key are set before getCart, which sends the session
                    // only when isLogin is true.
                    if(jobj.getString("result").equals("success")){
                        jobj = jobj.getJSONObject("info");
                        AppController.getInstance().isLogin = true;
                        AppController.sessionKey = jobj.getString("sessionkey");
                        AppController.getInstance().UNAME = jobj.getString("username");
                        SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.login_Preference), Activity.MODE_PRIVATE);
                        SharedPreferences.Editor ed=sp.edit();
                        // The same credentials are saved again, so a later launch will try them
                        // once more.
                        ed.putString(getResources().getString(R.string.pre_email),email);
                        ed.putString(getResources().getString(R.string.pre_pass),password);
                        ed.commit();
                        getCart();
                    }else {
                        AppController.getInstance().cartItem=0;
                        callNextActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callNextActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callNextActivity();
            }
        });
    }

    /**
     * Whatever this returns, getwishlist always runs next. cartItem changes only on a successful
     * reply and otherwise keeps its earlier value.
     */
    private void getCart() {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Get");

        if(AppController.getInstance().isLogin) {
            params.put("session", AppController.sessionKey);
        }

        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post( Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {

                    String res = new String(response);

                    Log.d(TAG, "cart res" + res);

                    JSONObject jobj = new JSONObject(res);

                    if (jobj.getString("result").equals("success")) {

                        jobj = jobj.getJSONObject("info");
                        Cart cart = new CartGetter().getCartItems(jobj.toString());

                        AppController.getInstance().cartItem = cart.cart_items_count;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the wishlist comes next, whatever the cart's answer
                getwishlist();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                getwishlist();
            }
        });
    }

    /**
     * The flag is true only when settings were already saved at startup. After a first-run
     * currency fetch it is false, and no login is attempted.
     */
    private void getCartStatus(final boolean tryStoredLogin) {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Store.mode");
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post( Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    String res = new String(response);
                    Log.d(TAG, "Response: " + res);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        String status = jobj.getString("store_status");
                        // store_status is stored before branching, so every successful reply
                        // records it whether or not a login follows.
                        AppController.getInstance().Status_code = status;

                        Log.d("status", status);

                        if(tryStoredLogin) {

                            UEmail = sp.getString(getResources().getString(R.string.pre_email), "");
                            UPass = sp.getString(getResources().getString(R.string.pre_pass), "");

                            // Both the email and the password must be non-empty. If either is
                            // missing, the cart count is reset and the user continues logged out.
                            if (!UEmail.equals("") && !UPass.equals("")) {
                                // log in with the saved credentials before moving on
                                doLogin(UEmail, UPass);
                            } else {
                                AppController.getInstance().cartItem = 0;
                                Log.d(TAG, "callNextActivity");
                                callNextActivity();
                            }

                        }else {
                            Log.d(TAG, "callNextActivity elese part");
                            callNextActivity();
                        }

                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(FirstActivity.this).showTextError(jobj.getString("err_msg"));
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ErrorParser(FirstActivity.this).showTextError("The shop could not be loaded!");
                    finish();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If the store status cannot be fetched, the screen closes silently.
                finish();
            }
        });
    }

    private void getwishlist() {
        RequestParams params = new RequestParams();    //Crearing Parameters for request
        params.put("method", "KanCart.Wishlist.View");
		// The session is sent only when the login in doLogin succeeded.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.sessionKey);
		}
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post( Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {

                        jobj = jobj.getJSONObject("info");

                        ArrayList<wishlist> wishlist = new UserGetter().getWishlist(jobj);

                        TinyDB tinydb = new TinyDB(FirstActivity.this);

                        // Ids are collected first and written once after the loop. If one
                        // product_id is not numeric, Integer.valueOf throws and nothing is stored.
                        // An empty wishlist stores an empty list.
                        ArrayList<Integer> loveArray=new ArrayList<>();

                        for(wishlist w:wishlist){
                            loveArray.add(Integer.valueOf(w.product_id));
                        }

                        tinydb.putListInt("love_ids", loveArray, FirstActivity.this);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // the next screen comes next, whatever the wishlist's answer
                callNextActivity();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callNextActivity();
            }
        });
    }
}
