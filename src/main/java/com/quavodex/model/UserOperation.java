/*
 * Logs the user out on the server and, only if the server answers success, wipes local login state
 * and restarts the app at NavigationDrawer. The request is a form post to Const.URL1 through the
 * client shared via AppController, and it includes a session key only when the user is marked as
 * logged in. A non-cancelable progress dialog covers the request from start to finish. A
 * non-success result or a parse error leaves all local state as it was.
 */
package com.quavodex.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obrivio.simplenosql.NoSQL;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UserOperation {

    private String TAG = "Logout";
    private ProgressDialog pDialog;
    Context context;
    /**
     * Login preferences file, named by the login_Preference string resource and opened private to
     * the app; it is cleared on logout.
     */
    SharedPreferences sp;

    public UserOperation(Context c) {
        context = c;
        pDialog = new ProgressDialog(c);
        pDialog.setMessage(c.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        sp = context.getSharedPreferences(context.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);

    }

    public void doLogout() {

        RequestParams params = new RequestParams();
        params.put("method", "KanCart.User.Logout");
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        AppController.getInstance().client.post(Const.URL1, params,
                new AsyncHttpResponseHandler() {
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
                            JSONObject jResRoot = new JSONObject(res);
                            // The local cleanup below runs only after the server confirms; any
                            // other result skips it silently.
                            if (jResRoot.getString("result").equals("success")) {

                                Toast.makeText(context, "Sussesfully logout", 2000).show();
                                // Deletes the user record stored in the User bucket.
                                NoSQL.with(context).using(user.class)
                                        .bucketId("User")
                                        .delete();
                                // Resets the in-memory cart count and login flag, so later cart
                                // requests stop sending the session key.
                                AppController.getInstance().cartItem = 0;
                                AppController.getInstance().isLogin = false;
                                SharedPreferences.Editor ed = sp.edit();
                                ed.clear();
                                // commit writes synchronously, so the cleared preferences are on
                                // disk before the restart below.
                                ed.commit();

                                TinyDB tinydb = new TinyDB(context);
                                tinydb.clear();

                                Intent i = new Intent(context, NavigationDrawer.class);
                                // NEW_TASK lets a context that is not an Activity start the
                                // activity, and CLEAR_TASK drops the existing back stack so Back
                                // cannot return to signed-in screens.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(i);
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
