/*
 * Shows a form for entering a delivery address, keeps the last address on the device, and sends it
 * to the checkout server when the user is logged in. Start-up runs in a fixed order: the action
 * bar, then the fields, then the country list. The country list is reused from the copy cached on
 * AppController, or fetched once and cached there. The list fills the spinner before the stored
 * address is loaded, because the saved country is matched by its position in that list. Saving
 * always writes the form to local storage. When logged in, a successful server update returns the
 * server's "info" JSON to the caller and closes the screen.
 */
package com.quavodex.checkout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.obrivio.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CountryGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.R;
import com.quavodex.model.Country;
import com.quavodex.model.Place;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Only the server-update path sets a result, as RESULT_OK with the extra "CheckoutJson". Leaving
 * by back or cancel finishes without setting one.
 */
public class DeliveryAddress extends ActionBarActivity{
	
	// UI controls
	private EditText
	etFName,etLName,etEmail, etPhoneNumber, etFax, etCompany,etAddress1,etAddress2,etCity,etState,etZip;
	
	private Spinner
	spCountry;
	
	private Button
	bSave,bCancel;
	
	static String
	TAG=DeliveryAddress.class.getSimpleName();
	
	// country variable
	private String[] 
	countryArray;
	
	/**
	 * Spinner position i and index i of this list always refer to the same country, since
	 * setAdapter builds the labels in list order. doSave and loadAddress both rely on that.
	 */
	private ArrayList<Country>
	countries;
	
	// progress dialog
	private ProgressDialog
	pDialog;
	private String 
	tag_json_obj = "jobj_req";
	
		
	/**
	 * initControl must run before countrySpinnerInit, which reads countries and shows pDialog,
	 * both of which initControl sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG,"load");
		setContentView(R.layout.checkout);
		SetActionBar();
		initControl();
		countrySpinnerInit();
	}
	
	/**
	 * Replaces the standard title with a custom layout that shows a back arrow but hides the menu
	 * and cart icons. The back arrow finishes without saving.
	 */
	private void SetActionBar() {
		final ActionBar mActionBar=getSupportActionBar();
		LayoutInflater mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final LinearLayout.LayoutParams lp_inner=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		final View mCustomView=mInflater.inflate(R.layout.actionbar_layout,null);
		mCustomView.setLayoutParams(lp_inner);
		((TextView)mCustomView.findViewById(R.id.tv_app_name)).setText("Delivery Informatio");
		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(View.GONE);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
		
		mCustomView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
		
			}
		});
		
		// With only DISPLAY_SHOW_CUSTOM set, the default title and home views are hidden and the
		// custom view alone is shown.
		mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		// The custom view gets its parent only after setCustomView, so this lookup must follow it.
		// Zero insets let the view span the full toolbar width.
		Toolbar parent=(Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}
	private void initControl() {
		// Not cancelable, so the user cannot dismiss the dialog while a request is running.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		etFName=(EditText)findViewById(R.id.etCheckOut_Fname);
		etLName=(EditText)findViewById(R.id.etCheckOut_Lname);
		etEmail=(EditText)findViewById(R.id.etCheckOut_email);
		etPhoneNumber=(EditText)findViewById(R.id.etCheckOut_telphone);
		etFax=(EditText)findViewById(R.id.etCheckOut_fax);
		// Email, phone and fax are hidden, and doSave never reads them.
		etEmail.setVisibility(View.GONE);
		etPhoneNumber.setVisibility(View.GONE);
		etFax.setVisibility(View.GONE);
		etCompany=(EditText)findViewById(R.id.etCheckOut_company);
		etAddress1=(EditText)findViewById(R.id.etCheckOut_address1);
		etAddress2=(EditText)findViewById(R.id.etCheckOut_address2);
		etCity=(EditText)findViewById(R.id.etCheckOut_city);
		etZip=(EditText)findViewById(R.id.etCheckOut_pin);
		spCountry=(Spinner)findViewById(R.id.spCheckOut_country);
		etState=(EditText)findViewById(R.id.et_state);
		bSave=(Button)findViewById(R.id.bCheckOut_save);
		bCancel=(Button)findViewById(R.id.bCheckOut_cancel);
		
		// This is null when no list has been cached yet, which makes countrySpinnerInit fetch one.
		countries=AppController.getInstance().countries;
		
		bSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			doSave();
			}
		});
		bCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) 
			{		
					// The positive answer closes the screen without saving. The negative one only
					// dismisses the dialog.
					new AlertDialog.Builder(DeliveryAddress.this)
					.setMessage("Are you sure you want to discard an changes?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							finish();
						}})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
							}}).show();	
						
			}
		});
	}
	private void countrySpinnerInit() 
	{
		// The request is asynchronous, so the spinner stays empty until onSuccess calls
		// setAdapter.
		if (countries==null) 
		{
			// sending request to server for country list
			RequestParams params = new RequestParams();
			params.put("method","KanCart.Countries.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() 
			{

				// Without a country list no address can be saved, so a failed request closes the
				// screen.
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					new ErrorParser(DeliveryAddress.this).showTextError("Countries could not be loaded!");
					finish();
				}
	
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] res) 
				{
					try 
					{
						String response = new String(res);
						countries=new CountryGetter(DeliveryAddress.this).getCountry(response);
						// Caching the list on AppController lets later openings skip the request
						// and use the else branch.
						AppController.getInstance().countries=countries;
						setAdapter();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						// A response that cannot be parsed is treated the same way as a failed
						// request.
						new ErrorParser(DeliveryAddress.this).showTextError("Countries could not be loaded!");
						finish();
					}
				}
	
				@Override
				public void onStart() 
				{
					pDialog.show();
				}
	
				@Override
				public void onFinish() 
				{
					pDialog.hide();
				}
	
			});
		} 
		else 
		{
			Log.d(TAG, "country array not null");
			setAdapter();
		}

	}
	/**
	 * For example, countries [A with id 5, B with id 9] give the labels ["A", "B"], and position 1
	 * later maps back to id 9. loadAddress is called only once the adapter is set, so a stored
	 * country can be selected.
	 */
	private void setAdapter() 
	{
		
			countryArray=new String[countries.size()];
			Log.d(TAG, "country size "+countries.size());
			for(int i=0;i<countries.size();i++)
			{
				// The new Country is replaced at once by the list element; only its name is
				// copied.
				Country c=new Country();
				c=countries.get(i);
				countryArray[i]=c.country_name;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>
		     (this, R.layout.textview_for_spinner,countryArray);
		    spCountry.setAdapter(adapter);
		    loadAddress();
	}
	/**
	 * Reads the trimmed form fields into a Place. The country comes from the spinner's position.
	 * The Place is stored under bucket "shipping", entity "Delivery", so only one address is kept
	 * locally and each save replaces the last.
	 */
	private void doSave() 
	{
		Place place=new Place();
		place.firstname=etFName.getText().toString().trim();
		place.lastname=etLName.getText().toString().trim();
		place.address1=etAddress1.getText().toString().trim();
		place.address2=etAddress2.getText().toString().trim();
		place.postcode=etZip.getText().toString().trim();
		place.city=etCity.getText().toString().trim();
		place.company=etCompany.getText().toString().trim();
		// For example, a selected position of 1 takes countries.get(1).country_id.
		int pos=spCountry.getSelectedItemPosition();
		place.country_id=countries.get(pos).country_id;
		place.state=etState.getText().toString().trim();
		NoSQLEntity<Place> entity=new NoSQLEntity<Place>("shipping", "Delivery");
		entity.setData(place);		
		NoSQL.with(DeliveryAddress.this).using(Place.class).save(entity);		
		// When the user is not logged in, the address is saved locally only and the screen stays
		// open.
		if (AppController.getInstance().isLogin) {
			sendShippingAddress(place);
			
		}
	}
	/**
	 * Fills the form from the single stored entity. When nothing has been saved, every field keeps
	 * its current text.
	 */
	private void loadAddress() 
	{
		NoSQL.with(this).using(Place.class).bucketId("shipping").entityId("Delivery").retrieve(new RetrievalCallback<Place>() 
		{
			
			@Override
			public void retrievedResults(List<NoSQLEntity<Place>> entities) 
			{
				// Only the first result is used, since the bucket and entity ids name one record.
				if(entities.size()>0)
				{
					Place tplace=entities.get(0).getData();
					etFName.setText(tplace.firstname);
					etLName.setText(tplace.lastname);
					etCompany.setText(tplace.company);
					etAddress1.setText(tplace.address1);
					etAddress2.setText(tplace.address2);
					etZip.setText(tplace.postcode);
					etCity.setText(tplace.city);
					etState.setText(tplace.state);
					int j;
					// The loop stops at the first country whose id equals the stored one, and j is
					// then that country's spinner position; a country no longer listed selects none.
					for(j=0;j<countries.size();j++)
					{
						if(countries.get(j).country_id==tplace.country_id)
						{
							break;
						}
					}
					if(j<countries.size())
						spCountry.setSelection(j);
				}
				
			}
		});
			
	}
	/**
	 * Serializes the address into one JSON string, sent as the "shipping_address" parameter
	 * together with the session key from AppController.
	 */
	private void sendShippingAddress(Place p)
	{
		String 
		strShippingAddress="";
		try 
		{
			JSONObject jobjMain = new JSONObject();
			jobjMain.put("firstname", p.firstname);
			jobjMain.put("lastname",p.lastname);
			jobjMain.put("company",p.company);
			jobjMain.put("postcode",p.postcode);
			jobjMain.put("city",p.city);
			jobjMain.put("address1",p.address1);
			jobjMain.put("address2",p.address2);
			jobjMain.put("state",p.state);
			jobjMain.put("country_id", p.country_id);	
			// If building the JSON throws, strShippingAddress stays "" and the request is still
			// sent with that value.
			strShippingAddress=jobjMain.toString();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		Log.d(TAG, "JSON : "+strShippingAddress);
		params.put("shipping_address",strShippingAddress);  
		params.put("method","KanCart.ShoppingCart.Addresses.Update");		
		params.put("session",AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(Const.URL1, params,new AsyncHttpResponseHandler() 
				{

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) 
			{
				Log.d(TAG,"onFailure");				
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) 
			{		
				try 
				{			
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					// On "success", the "info" object goes back to the caller and the screen
					// closes. Otherwise the server's err_msg from "info" is shown and the form
					// stays open for changes.
					if (jobj.getString("result").equals("success"))
					{							
							jobj = jobj.getJSONObject("info");		
							Intent intent= new Intent();
							intent.putExtra("CheckoutJson",jobj.toString());
							setResult(RESULT_OK,intent);
							finish();	
					}
						else
						{
							jobj = jobj.getJSONObject("info");						
							new ErrorParser(DeliveryAddress.this).showTextError(jobj.getString("err_msg"));						
						}
						
				}
				catch (Exception e) {
					// A response that is not valid JSON, or that lacks these keys, is only
					// printed, and the screen stays open.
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

}
