/*
 * A form screen for entering a billing address, with a country spinner, local persistence and, for
 * logged-in users, an upload to the cart. onCreate takes the country list from the AppController
 * cache or fetches it and caches it. setAdapter fills the spinner and only then calls loadAddress,
 * because restoring the saved country needs the list. loadAddress prefills the fields from the
 * local NoSQL entity "Billing" in bucket "shipping". Save builds a Place from the fields and
 * stores it under that same key. If the user is logged in, save also posts the address, and on
 * success the screen returns RESULT_OK with the server's info JSON to the caller.
 */
package com.quavodex.checkout;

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

public class BillingAdddress11 extends ActionBarActivity {
	static String TAG = BillingAdddress.class.getSimpleName();
	private EditText etFName, etLName, etEmail, etPhoneNumber, etFax, etCompany, etAddress1, etAddress2, etState, etCity, etZip;
	private Spinner spCountry;
	private Button bSave, bCancel;
	private ProgressDialog pDialog;
	/**
	 * Same order as countryArray and the spinner entries, so a spinner position indexes this list
	 * directly.
	 */
	private ArrayList<Country> countries;
	private String[] countryArray;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.checkout);
		SetActionBar();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etFName = (EditText) findViewById(R.id.etCheckOut_Fname);
		etLName = (EditText) findViewById(R.id.etCheckOut_Lname);
		etEmail = (EditText) findViewById(R.id.etCheckOut_email);
		etPhoneNumber = (EditText) findViewById(R.id.etCheckOut_telphone);
		etFax = (EditText) findViewById(R.id.etCheckOut_fax);
		// These fields are hidden for logged-in users but are still read and stored locally in
		// doSave; the uploaded JSON omits them either way.
		if (AppController.getInstance().isLogin) {
			etEmail.setVisibility(View.GONE);
			etPhoneNumber.setVisibility(View.GONE);
			etFax.setVisibility(View.GONE);
		}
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
		// Only the first open in the process fetches countries; later opens reuse the cached list
		// with no request.
		if (countries == null) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Countries.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);

			AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					// The form is closed when countries cannot be loaded, since the spinner stays
					// empty and doSave needs the list.
					new ErrorParser(BillingAdddress11.this).showTextError("Countries could not be loaded!");
					finish();
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] res) {
					try {
						String response = new String(res);
						CountryGetter countryGetter = new CountryGetter(BillingAdddress11.this);
						countries = countryGetter.getCountry(response);
						// The list is cached before setAdapter, so a later instance of this screen
						// skips the request.
						AppController.getInstance().countries = countries;
						setAdapter();
					} catch (Exception e) {
						e.printStackTrace();
						new ErrorParser(BillingAdddress11.this).showTextError("Countries could not be loaded!");
						finish();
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
		} else {
			setAdapter();
		}

		bSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSave();
			}
		});

		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Choosing yes finishes without setResult, so the caller gets RESULT_CANCELED;
				// choosing no just closes the dialog.
				new AlertDialog.Builder(BillingAdddress11.this).setMessage("Are you sure you want to discard an changes?")
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						}).show();
			}
		});
	}

	/**
	 * Replaces the action bar content with a custom view that has a title and a back arrow, hides
	 * the menu icon and the cart, and makes the arrow finish the screen.
	 */
	private void SetActionBar() {

		ActionBar mActionBar = getSupportActionBar();

		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);

		((TextView) mCustomView.findViewById(R.id.tv_app_name)).setText("ADD Address");
		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(View.GONE);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);

		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		Toolbar parent = (Toolbar) mCustomView.getParent();
		// Zero insets let the custom view span the whole width of its Toolbar parent.
		parent.setContentInsetsAbsolute(0, 0);
	}

	/**
	 * Example: countries with ids 5 and 9 give an array of their two names, and spinner position 1
	 * then maps back to id 9.
	 */
	private void setAdapter() {
		countryArray = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.country_name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.textview_for_spinner, countryArray);
		spCountry.setAdapter(adapter);
		// Runs after the adapter is set, so the spinner selection made while restoring the saved
		// address points at a real entry.
		loadAddress();
	}

	/**
	 * The address is always saved locally, under the key that loadAddress reads. For a guest
	 * nothing else happens and the screen stays open.
	 */
	private void doSave() {
		Place place = new Place();
		place.firstname = etFName.getText().toString().trim();
		place.lastname = etLName.getText().toString().trim();
		place.email = etEmail.getText().toString().trim();
		place.telephone = etPhoneNumber.getText().toString().trim();
		place.fax = etFax.getText().toString().trim();
		place.address1 = etAddress1.getText().toString().trim();
		place.address2 = etAddress2.getText().toString().trim();
		place.postcode = etZip.getText().toString().trim();
		place.city = etCity.getText().toString().trim();
		place.company = etCompany.getText().toString().trim();
		// This relies on the spinner order matching countries; the selected position is turned
		// back into an id.
		place.country_id = countries.get(spCountry.getSelectedItemPosition()).country_id;
		place.state = etState.getText().toString().trim();
		NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping", "Billing");
		entity.setData(place);
		NoSQL.with(this).using(Place.class).save(entity);
		if (AppController.getInstance().isLogin) {
			sendPaymentAdderssRegiser(place);
		}
	}

	private void loadAddress() {
		// Retrieval is asynchronous; when several entities come back, only the first one fills the
		// form.
		NoSQL.with(this).using(Place.class).bucketId("shipping").entityId("Billing").retrieve(new RetrievalCallback<Place>() {
			@Override
			public void retrievedResults(List<NoSQLEntity<Place>> entities) {
				if (entities.size() > 0) {
					Place tplace = entities.get(0).getData();
					etFName.setText(tplace.firstname);
					etLName.setText(tplace.lastname);
					etEmail.setText(tplace.email);
					etPhoneNumber.setText(tplace.telephone);
					etFax.setText(tplace.fax);
					etCompany.setText(tplace.company);
					etAddress1.setText(tplace.address1);
					etAddress2.setText(tplace.address2);
					etZip.setText(tplace.postcode);
					etCity.setText(tplace.city);
					etState.setText(tplace.state);
					int j = 0;
					// Example: saved id 9 with ids [5, 9] stops at j = 1; when nothing matches, j
					// ends equal to the size and the spinner keeps its default entry.
					for (j = 0; j < countries.size(); j++) {
						if (countries.get(j).country_id == tplace.country_id) {
							break;
						}
					}
					if (j < countries.size())
						spCountry.setSelection(j);
				}
			}
		});
	}

	/**
	 * Builds the address JSON with nine fields and no email, phone or fax; if building it throws,
	 * an empty string is sent as billing_address.
	 */
	private void sendPaymentAdderssRegiser(Place p) {
		String strBillingAddress = "";
		try {
			JSONObject jobjMain = new JSONObject();
			jobjMain.put("firstname", p.firstname);
			jobjMain.put("lastname", p.lastname);
			jobjMain.put("company", p.company);
			jobjMain.put("postcode", p.postcode);
			jobjMain.put("city", p.city);
			jobjMain.put("address1", p.address1);
			jobjMain.put("address2", p.address2);
			jobjMain.put("state", p.state);
			jobjMain.put("country_id", p.country_id);
			strBillingAddress = jobjMain.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.d(TAG, "JSON : " + strBillingAddress);
		params.put("billing_address", strBillingAddress);
		params.put("method", "KanCart.ShoppingCart.Addresses.Update");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				try {
					String res = new String(responseBody);
					Log.d(TAG, "response" + res);
					JSONObject jobj = new JSONObject(res);
					String result = jobj.getString("result");
					if (result.equals("success")) {
						jobj = jobj.getJSONObject("info");

						// The info object goes back under "CheckoutJson". The calling fragment
						// reloads on request code 15 alone and does not read this data.
						Intent intent = new Intent();
						intent.putExtra("CheckoutJson", jobj.toString());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						jobj = jobj.getJSONObject("info");
						// On a non-success result the server's err_msg is shown and the form stays
						// open for corrections.
						new ErrorParser(BillingAdddress11.this).showTextError(jobj.getString("err_msg"));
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

}
