/*
 * Signs a user in with email and password, then loads that user's cart and wishlist before closing
 * with RESULT_OK. doLogin, getCart and getwishlist run as a chain of asynchronous POSTs to the
 * same endpoint, each starting the next from its success callback. The session key that doLogin
 * stores in the AppController singleton is what the later two requests send. The onFinish of the
 * wishlist request hands the cart JSON back to the caller as "strCart" and ends the activity. A
 * successful sign-up through SignUp joins the chain at getCart and skips the login request. All
 * three requests share one progress dialog.
 */
package com.quavodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Login extends ActionBarActivity implements View.OnClickListener {
    EditText et_email, et_pass;
    TextView tv_forgetpass;
    Button btnlogin, btnsignup;
    String TAG = Login.class.getSimpleName();
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SetActionBar();

        // One dialog serves every request of this screen. The back key and touches outside cannot
        // cancel it, so the user waits until each step of the chain ends.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        tv_forgetpass = (TextView) findViewById(R.id.textview_forgot_password);
        btnlogin = (Button) findViewById(R.id.button_login);
        btnsignup = (Button) findViewById(R.id.button_sign_up);
        et_email = (EditText) findViewById(R.id.edittext_email);
        et_pass = (EditText) findViewById(R.id.edittext_password);

        btnlogin.setOnClickListener(this);
        btnsignup.setOnClickListener(this);
        tv_forgetpass.setOnClickListener(this);

        pDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the action bar with the shared custom layout, titled "Login". The menu and cart
     * icons are hidden, the back icon is shown, and its clicks go to onClick.
     */
    private void SetActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
        mCustomView.setLayoutParams(lp_inner);
        TextView title = (TextView) mCustomView.findViewById(R.id.tv_app_name);
        title.setText("Login");
        mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.rl_cart).setOnClickListener(this);

        mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        mCustomView.findViewById(R.id.img_back).setOnClickListener(this);
        mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);

        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mCustomView);
        // The custom view has a parent only after setCustomView, so this line must follow it. The
        // cast assumes the support action bar hosts the view in a Toolbar, and zero insets let the
        // view span the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Leaving this way sets no result, so the caller sees RESULT_CANCELED.
                finish();
                break;

            case R.id.textview_forgot_password:
                Intent i1 = new Intent(Login.this, ForgetPassword.class);
                startActivity(i1);
                break;
            case R.id.button_sign_up:
                Intent i = new Intent(Login.this, SignUp.class);
                // Request code 1 is not read back. onActivityResult reacts to resultCode alone,
                // and SignUp is the only activity this screen starts for a result.
                startActivityForResult(i, 1);
                break;

            case R.id.button_login:
                String strEmail = et_email.getText().toString();
                String strPass = et_pass.getText().toString();
                // Only the email is required here; an empty password is still sent as is.
                if (!strEmail.equals(""))
                    doLogin(strEmail, strPass);
                else
                    new ErrorParser(Login.this).showTextError("Warning: No match for E-Mail Address and/or Password.");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SignUp has registered and logged the new user in: end as after a log-in
        if (resultCode == RESULT_OK)
            getCart();
    }

    /*************************
     * for do login.
     *
     * @param email
     * @param password
     ************************/
    private void doLogin(final String email, final String password) {
        // The credentials travel as form fields of a POST, together with the language, format and
        // currency settings from Const that every request of this screen sends.
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.User.Login");
        params.put("email", email);
        params.put("pwd", password);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        AppController.getInstance().client.post(
                Const.URL1, params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res;
                // Any exception from decoding or parsing the reply is printed and dropped, and the
                // dialog closes with nothing shown.
                try {
                    res = new String(response);
                    Log.d(TAG, "login response received");
                    // The reply is trimmed first, so leading or trailing whitespace around the
                    // JSON does not stop parsing.
                    JSONObject jobj = new JSONObject(res.trim());
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        // These singleton fields are the app-wide login state. getCart and
                        // getwishlist read isLogin and sessionKey to decide whether to send a
                        // session.
                        AppController.getInstance().isLogin = true;
                        AppController.getInstance().sessionKey = jobj.getString("sessionkey");
                        AppController.getInstance().UNAME = jobj.getString("username");

                        SharedPreferences sp = getSharedPreferences(
                                getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putString(getResources().getString(R.string.pre_email), email);
                        ed.putString(getResources().getString(R.string.pre_pass), password);
                        // commit writes synchronously, so the preferences are stored before the
                        // cart request starts.
                        ed.commit();
                        // A failed login or an unparsable reply never reaches this call, so the
                        // activity stays open with the error shown.
                        getCart();
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(Login.this).showTextError(jobj.getString("err_msg"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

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

    /*******************************
     * get the user cart   after login
     *******************************/
    private void getCart() {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Get");
        // On the sign-up path this relies on SignUp having set isLogin and sessionKey; without
        // them, the cart request goes out with no session.
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post(
                Const.URL1, params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        // Only the item count is kept app-wide. The raw info JSON is passed on so
                        // it can be returned to the caller once the wishlist has loaded.
                        Cart cart = new CartGetter().getCartItems(jobj.toString());
                        AppController.getInstance().cartItem = cart.cart_items_count;
                        getwishlist(jobj.toString());

                    } else {
                        // A server error stops the chain here: the wishlist is not requested, so
                        // the activity neither sets a result nor finishes.
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(Login.this).showTextError(jobj.getString("err_msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                pDialog.hide();

            }

        });

    }

    /*******************************
     * get the user wishlist after the login
     *******************************/
    private void getwishlist(final String strCart) {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Wishlist.View");
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post(
                Const.URL1, params,
                new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    if (jobj.getString("result").equals("success")) {
                        jobj = jobj.getJSONObject("info");
                        ArrayList<wishlist> wishlist = new UserGetter().getWishlist(jobj);
                        TinyDB tinydb = new TinyDB(Login.this);
                        // The wishlist entries are reduced to their product ids in list order. For
                        // example, items 12 and 40 give [12, 40], which is stored through TinyDB
                        // under "love_ids".
                        ArrayList<Integer> loveArray = new ArrayList<Integer>();
                        for (wishlist model : wishlist) {
                            loveArray.add(Integer.valueOf(model.product_id));
                        }
                        tinydb.putListInt("love_ids", loveArray, Login.this);

                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(Login.this).showTextError(jobj.getString("err_msg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                pDialog.show();
            }

            // onFinish runs after success and failure alike. So once the wishlist request ends,
            // the caller gets RESULT_OK with the cart JSON, even if the wishlist itself failed to
            // load.
            @Override
            public void onFinish() {
                pDialog.dismiss();

                Intent returnIntent = new Intent();
                // strCart is the info object from the cart reply, rendered as a JSON string.
                returnIntent.putExtra("strCart", strCart);
                setResult(RESULT_OK, returnIntent);
                finish();

            }

        });

    }
}
