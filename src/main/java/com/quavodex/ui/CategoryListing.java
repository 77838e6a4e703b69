/*
 * Fetches the category list from the shop server and shows it in a grid. Each time the view is
 * created, getCategory posts a KanCart.Category.Get request through the app-wide HTTP client. On a
 * "success" result the whole response is parsed by CategoryGetter and fed to the grid adapter;
 * otherwise the server's err_msg is shown through ErrorParser. A progress bar is visible from the
 * request's start until its finish.
 */
package com.quavodex.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CategoryGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.adapter.CategoryGirdAdapter;
import com.quavodex.model.Category;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class CategoryListing extends Fragment
{
    /**
     * gvCategory
     */
    private GridView gvCategory;

    private ProgressBar progressBar;


    /**
     * pDialog
     */
    private ProgressDialog pDialog;

    private String sessionID = "";
    /**
     * NavigationDrawer
     */
    private NavigationDrawer context;

    private static String strCategory;

    public CategoryListing() {
    }

    /**
     * Needs a non-null activity, since the progress dialog and its loading text are built from it
     * here.
     */
    public CategoryListing(NavigationDrawer navigationDrawer)
    {
        /**gets object of NavigationDrawer*/
        context = navigationDrawer;
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        sessionID = navigationDrawer.sessionID;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The activity is taken again here, so an instance made with the no-arg constructor also
        // works.
        context = (NavigationDrawer) getActivity();
        context.setActionBarTitle(context.getResources().getString(R.string.app_name));
        context.setBackIcon(View.VISIBLE);
        View v = inflater.inflate(R.layout.category_listing_fragment, container, false);
        gvCategory = (GridView) v.findViewById(R.id.grid_category);
        progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
        // Runs on every view creation, so coming back to this screen fetches the list again.
        getCategory();
        return v;
    }

    private void getCategory()
    {
        /*Request params*/
        RequestParams params = new RequestParams();
        // Besides the method name, the request carries the language and currency held in Const and
        // asks for a JSON reply.
        params.put("method", "KanCart.Category.Get");
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);

        // The handler is created on the main thread, so its callbacks run there and can change
        // views directly.
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onStart()
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                try
                {
                    // Decodes the bytes with the platform's default charset.
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);


                    // A missing "result" key throws a JSONException, which is caught below and
                    // leaves the grid as it was.
                    if (jobj.getString("result").equals("success")){
                        progressBar.setVisibility(View.GONE);
                        // The returned value is not used, but the call throws if "info" is absent,
                        // which stops processing before the grid is filled.
                        jobj.getJSONObject("info");
                        Log.d("res", res);
                        CategoryGetter catgetter = new CategoryGetter(context);
                        // CategoryGetter is given the raw response text, not the already parsed
                        // object.
                        ArrayList<Category> catlist = catgetter.getCategories(res);

                        gvCategory.setAdapter(new CategoryGirdAdapter(context,catlist));

                    }else {
                        // On a non-success result, "info" must hold an err_msg string; otherwise
                        // the exception is only printed and no message appears.
                        JSONObject objErr = jobj.getJSONObject("info");
                        new ErrorParser(context).showTextError(objErr.getString("err_msg"));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Network and HTTP errors show nothing to the user; onFinish still hides the progress
            // bar.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
            }

            @Override
            public void onFinish()
            {
                // Called after either onSuccess or onFailure, so the bar is hidden after both
                // outcomes.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
