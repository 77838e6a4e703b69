/*
 * Lets the user add a new address or edit a stored one, depending on the "operation" extra ("Add"
 * or "Edit") and the "address_id" extra. On create it binds the form and gets the country list,
 * either from the AppController cache or with a countries request. Once the list is ready,
 * setAdapter fills the spinner and, in Edit mode, calls loadAddress to fill the fields from the
 * server. Save posts the form with a method chosen by operation; a "success" result returns
 * RESULT_OK and closes the screen. The countries list, countryArray and the spinner share
 * positions, so spinner position i stands for countries.get(i).
 */
package com.quavodex.Fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CountryGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.R;
import com.quavodex.model.Country;
import com.quavodex.model.Place;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class changeUserAddress extends ActionBarActivity {
    static String TAG = changeUserAddress.class.getSimpleName();
    Button bSave,bCancel;
    private String tag_json_obj = "jobj_req";
    private ProgressDialog pDialog;
    EditText etFName,etLName,etEmail,etPhoneNumber,etCompany,etAddress1,etAddress2,etCity,etZip,etState,etFax;
    Spinner spCountry;
    /**
     * Same list object as AppController's cached countries; its order defines the spinner
     * positions used by doSave and loadAddress.
     */
    ArrayList<Country> countries;
    /**
     * Built as "" + extra, so a missing extra becomes the string "null" and the equals checks
     * against "Add" and "Edit" never throw.
     */
    String operation;
    /**
     * Country names in the same order as countries, used as the spinner's items.
     */
    String[] countryArray;
    /**
     * Address book id from the "address_id" extra, defaulting to 0; it is only sent by the Edit
     * save and by loadAddress.
     */
    int id;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.checkout);
        Intent intent = getIntent();
        // Must be set before SetActionBar runs, because the title is built from it.
        operation = "" + intent.getStringExtra("operation");
        Log.d(TAG,"operation value is :" + operation);
        id = intent.getIntExtra("address_id",0);
        SetActionBar();
        // One dialog is shared by the countries, save and load requests.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
        etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
        etEmail = (EditText) findViewById(R.id.etCheckOut_email);
        etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
        etFax = (EditText) findViewById(R.id.etCheckOut_fax);
        // These three fields are hidden and doSave never reads them, so only name, company and
        // address data are sent.
        etEmail.setVisibility(View.GONE);
        etPhoneNumber.setVisibility(View.GONE);
        etFax.setVisibility(View.GONE);
        etCompany = (EditText) findViewById(R.id.etCheckOut_company);
        etAddress1 = (EditText) findViewById(R.id.etCheckOut_address1);
        etAddress2 = (EditText) findViewById(R.id.etCheckOut_address2);
        etCity = (EditText) findViewById(R.id.etCheckOut_city);
        etZip = (EditText) findViewById(R.id.etCheckOut_pin);
        spCountry = (Spinner) findViewById(R.id.spCheckOut_country);
        etState = (EditText) findViewById(R.id.et_state);
        bSave = (Button) findViewById(R.id.bCheckOut_save);
        bCancel = (Button) findViewById(R.id.bCheckOut_cancel);
        countries = AppController.getInstance().countries;
        // A null cache means the countries have not been fetched yet in this process; otherwise
        // the cached list is reused with no request.
        if(countries == null){
            RequestParams params = new RequestParams();
            params.put("method", "KanCart.Countries.Get");
            params.put("language", Const.strLanguage);
            params.put("format","JSON");
            params.put("currency",Const.strCurrencyCode);
            // Asynchronous post; the spinner stays empty until onSuccess calls setAdapter.
            AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    pDialog.show();
                }

                @Override
                public void onFinish() {
                    pDialog.hide();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The screen closes, because the country spinner cannot be filled without the
                    // list.
                    new ErrorParser(changeUserAddress.this).showTextError("Countries could not be loaded!");
                    finish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                    try{
                        String response = new String(res);
                        CountryGetter parser = new CountryGetter(changeUserAddress.this);
                        countries = parser.getCountry(response);
                        // Cached so that later screens take the non-null branch and skip this
                        // request.
                        AppController.getInstance().countries = countries;
                        setAdapter();
                    }catch(Exception ex){
                        ex.printStackTrace();
                        new ErrorParser(changeUserAddress.this).showTextError("Countries could not be loaded!");
                        finish();
                    }
                }
            });
        }else{
            Log.d(TAG,"country array not null");
            // With a cached list the adapter is set at once, so in Edit mode loadAddress starts
            // straight away.
            setAdapter();
        }
        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; choosing "no" leaves the form untouched.
                new AlertDialog.Builder(changeUserAddress.this)
                        .setMessage("Are you sure you want to discard an changes?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Replaces the action bar with a custom view titled from operation, e.g. "Edit Address". The
     * menu icon and cart area are hidden, and the back icon closes the screen without the
     * confirmation that Cancel shows.
     */
    private void SetActionBar() {
        final ActionBar mActionBar = getSupportActionBar();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams ld_inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        @SuppressLint("InflateParams")
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
        mCustomView.setLayoutParams(ld_inner);
        final TextView ltv_comman_header = (TextView) mCustomView
                .findViewById(R.id.tv_app_name);
        ltv_comman_header.setText(operation+" Address");
        mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(View.GONE);
        mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        mCustomView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mCustomView);
        // The custom view's parent is cast to Toolbar and its insets are set to zero, so the
        // custom view is not offset from the start and end edges.
        Toolbar parent =(Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0,0);
    }
    /**
     * Builds countryArray in the same order as countries, so positions match. Loading the address
     * only happens here, after the list exists, because loadAddress matches the stored country_id
     * against it.
     */
    private void setAdapter(){
        countryArray = new String[countries.size()];
        for(int i = 0;i<countries.size();i++){
            Country c = new Country();
            c = countries.get(i);
            countryArray[i] = c.country_name;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(changeUserAddress.this,R.layout.textview_for_spinner,countryArray);
        spCountry.setAdapter(adapter);
        if(operation.equals("Edit")){
            loadAddress();
        }
    }
    /**
     * Sends the form as an add or an update. In Edit mode it also sends the address id and fixed
     * suffix and gender values.
     */
    private void doSave(){
        RequestParams params = new RequestParams();
        if(operation.equals("Add")){
            params.put("method","KanCart.User.Address.Add");
        }else if(operation.equals("Edit")){
            params.put("method","KanCart.User.Address.Update");
            params.put("address_book_id",id);
            Log.d(TAG, "id" + id);
            params.put("suffix","mr");
            params.put("gender","m");
        }
        // These session, language, format and currency parameters are sent in both modes.
        params.put("session", AppController.getInstance().sessionKey);
        Log.d(TAG,"Session "+AppController.sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format","JSON");
        params.put("currency",Const.strCurrencyCode);
        // Values are trimmed and sent as they are; empty fields are not checked on the client.
        params.put("firstname", etFName.getText().toString().trim());
        params.put("lastname",etLName.getText().toString().trim());
        params.put("company",etCompany.getText().toString().trim());
        params.put("postcode",etZip.getText().toString().trim());
        params.put("city", etCity.getText().toString().trim());
        params.put("address1",etAddress1.getText().toString().trim());
        params.put("address2",etAddress2.getText().toString().trim());
        params.put("state",etState.getText().toString().trim());
        // The selected spinner position indexes countries directly, e.g. position 3 sends "" +
        // countries.get(3).country_id as a string.
        params.put("country_id",""+countries.get(spCountry.getSelectedItemPosition()).country_id);
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFinish() {
                pDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                try{
                    String response = new String(res);
                    JSONObject jobj = new JSONObject(response);
                    Log.d(TAG, "response : " + response);
                    // Only a "success" result closes the screen. Otherwise info.err_msg is shown
                    // and the form stays open so it can be corrected.
                    if (jobj.getString("result").equals("success")) {
                        Toast.makeText(changeUserAddress.this, "Successfully Address Operation Completed", Toast.LENGTH_SHORT).show();
                        Intent returnIntent = new Intent();
                        // RESULT_OK with an empty intent tells the calling screen that the address
                        // operation succeeded.
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        jobj = jobj.getJSONObject("info");
                        ErrorParser err = new ErrorParser(changeUserAddress.this);
                        String message = jobj.getString("err_msg");
                        err.showTextError(message);
                        return;
                    }
                }catch(JSONException je){
                    je.printStackTrace();
                }
            }
        });
    }
    /**
     * Fetches the stored address for id and copies its fields into the form. It assumes countries
     * and the spinner adapter are already set.
     */
    private void loadAddress(){
        RequestParams params = new RequestParams();
        params.put("method","KanCart.User.Address.Get");
        params.put("address_book_id",id);
        params.put("session", AppController.getInstance().sessionKey);
        params.put("language", Const.strLanguage);
        params.put("format","JSON");
        params.put("currency",Const.strCurrencyCode);
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            @Override
            public void onStart() {
                pDialog.show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try{
                    String res = new String(response);
                    Log.d(TAG,"response"+res);
                    JSONObject jobj = new JSONObject(res);
                    if(jobj.getString("result").equals("success")){
                        // The address data sits under "info"; UserGetter turns it into a Place
                        // whose fields map one to one onto the inputs.
                        jobj = jobj.getJSONObject("info");
                        UserGetter parser = new UserGetter();
                        Place tplace = parser.getPlace(jobj);
                        etFName.setText(tplace.firstname);
                        etLName.setText(tplace.lastname);
                        etCompany.setText(tplace.company);
                        etAddress1.setText(tplace.address1);
                        etAddress2.setText(tplace.address2);
                        etZip.setText(tplace.postcode);
                        etCity.setText(tplace.city);
                        etState.setText(tplace.state);
                        // Linear search for the spinner position whose country_id matches the
                        // address. If countries.get(5) matches, the loop breaks with j = 5 and
                        // position 5 is selected. With no match, j ends equal to countries.size()
                        // and the spinner keeps its current selection.
                        int j=0;
                        for(j=0;j<countries.size();j++){
                            if(countries.get(j).country_id == tplace.country_id)
                                break;
                        }
                        if(j<countries.size())
                            spCountry.setSelection(j);
                    }else{
                        // On a non-success result, the server's error message under info.err_msg
                        // is shown; the fields stay as they are.
                        jobj = jobj.getJSONObject("info");
                        ErrorParser err = new ErrorParser(changeUserAddress.this);
                        String message = jobj.getString("err_msg");
                        err.showTextError(message);
                        return;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

}
