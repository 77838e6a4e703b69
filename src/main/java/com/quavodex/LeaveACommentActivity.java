/*
 * Lets the user rate and review one catalogue item and posts the review to the shop API. Save
 * checks the form and calls doComment. The callbacks of doComment show and hide the progress
 * dialog, report the server's answer, and then have the NavigationDrawer host finish the fragment.
 * Cancel finishes it at once.
 */
package com.quavodex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LeaveACommentActivity extends Fragment implements View.OnClickListener {

    private static String TAG = LeaveACommentActivity.class.getSimpleName();

    private NavigationDrawer context;
    private ProgressDialog pDialog;
    private EditText edt_name, edt_comment, edt_let_us;
    private RatingBar ratin_product;
    private String ITEM_ID, sessionID = "";

    /**
     * Android uses this empty constructor when it re-creates the fragment. In that case the item
     * id comes only from the argument bundle that onCreateView reads back.
     */
    public LeaveACommentActivity() {
    }

    public LeaveACommentActivity(NavigationDrawer context, String ITEM_ID) {
        // The id is put into the arguments as well as the field, because a re-created fragment
        // gets only the bundle, not the fields set by this constructor.
        Bundle args = new Bundle();
        args.putString("ITEM_ID", ITEM_ID);
        setArguments(args);
        this.context = context;
        this.ITEM_ID = ITEM_ID;
        this.sessionID = context.sessionID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.leave_comment, container, false);
        // The host and the item id are read again here, so a fragment rebuilt through the empty
        // constructor still has both. The host must be a NavigationDrawer, or the cast throws.
        context = (NavigationDrawer) getActivity();
        ITEM_ID = getArguments().getString("ITEM_ID");

        edt_name = (EditText) v.findViewById(R.id.editText_Name);
        edt_comment = (EditText) v.findViewById(R.id.editText_comment);
        edt_let_us = (EditText) v.findViewById(R.id.editText_let_us_know);
        ratin_product = (RatingBar) v.findViewById(R.id.ratinProduct);

        v.findViewById(R.id.btnComment_cancel).setOnClickListener(this);
        v.findViewById(R.id.btnComment_save).setOnClickListener(this);

        pDialog = new ProgressDialog(context);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComment_cancel:
                context.finishCurrentFragment();
                break;

            case R.id.btnComment_save:
                // All three texts must be non-empty and a rating above zero must be chosen.
                // Whitespace-only text passes, since the code only tests for equality with the
                // empty string.
                if (!edt_comment.getText().toString().equals("") && !edt_name.getText().toString().equals("")
                        && !edt_let_us.getText().toString().equals("")
                        && ratin_product.getRating() > 0) {
                    doComment();
                } else {
                    new ErrorParser(context).showTextError("Your Name, Review or Rattings are Required...");
                }
                break;
        }

    }

    /******************
     * for do comment
     *******************/
    public void doComment() {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Review.Add");
        // Guests post without a session; a logged-in user's review carries the session key held in
        // AppController.
        if (AppController.getInstance().isLogin)
            params.put("session", AppController.getInstance().sessionKey);
        params.put("item_id", "" + ITEM_ID);
        // The three texts are joined in order with nothing between them: comment "Nice", name
        // "Ann" and note "Yes" give "NiceAnnYes".
        params.put("content",
                edt_comment.getText().toString() + edt_name.getText().toString() + edt_let_us.getText().toString());
        // The float rating is sent as text, so three and a half stars send "3.5".
        params.put("rating", "" + ratin_product.getRating());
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
                        Toast.makeText(context, " Review has been submitted to the webmaster for approval", 2000)
                                .show();

                    } else {
                        // A reply that is not "success" is read for info.err_msg. If either key is
                        // absent, the JSONException lands in the catch below and no message is
                        // shown.
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(context).showTextError(jobj.getString("err_msg"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This call sits outside the try, so the fragment closes after a success, a server
                // error or an unparsable reply alike.
                context.finishCurrentFragment();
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

}
