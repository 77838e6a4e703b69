/*
 * Shows a sign-up form split into sections that fold open and shut, and turns a valid form into an
 * account through three server calls made in a row. On create it fills the country spinner from
 * the list cached in AppController, or fetches that list first when the cache is empty. Submitting
 * checks the required fields and the password match, then posts a registration. Only after that
 * succeeds does it log in with the same credentials, and only after login succeeds does it add the
 * address. The last step sets RESULT_OK and closes the screen. All requests share one progress
 * dialog, and the spinner and the countries list are kept in the same order.
 */
package com.quavodex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CountryGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.model.Country;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description  this is SignUp Screen and User may create its account by SignUp Form
 */
public class SignUp extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * Section headers: clicking one toggles the section below it between shown and gone.
	 */
	private TextView lable1, lable2, lable3;
	/**
	 * Form inputs, read trimmed in doRegistration; an empty required one is cleared and its hint
	 * turned red.
	 */
	private EditText editTextFname, editTextLName, editTextEmail,
			editTextTelphone, editTextFax, editTextCompany, editTextAdd1,
			editTextAdd2, editTextCity, editTextPinCode, editTextState,
			editTextpass1, editTextpass2;
	private Button btnCancel, btnSubmit;
	/**
	 * Items are the country names in the same order as countries, so the selected position doubles
	 * as an index into that list in AddAddress.
	 */
	private Spinner spCountry;
	private String TAG = SignUp.class.getSimpleName();

	/**
	 * Collapsible address and password sections, forced open when a field inside them is empty so
	 * the red hint can be seen.
	 */
	LinearLayout lv_address, lv_pass;

	private Switch swNewsLetter;
	/**
	 * Shared by every request here: shown in onStart, hidden in onFinish, and not cancelable so
	 * the user cannot act during a call.
	 */
	private ProgressDialog pDialog;

	/**
	 * Either the AppController cache or a freshly parsed list; countryArray holds the names at the
	 * same indices.
	 */
	ArrayList<Country> countries;
	String[] countryArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before doInitControl, because findViewById finds nothing
		// without the layout. The dialog is built before any request, since the handlers' onStart
		// uses it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		doInitControl();
		SetActionBar();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		
		//check if country array is null or not
		countries = AppController.getInstance().countries;
		// The country list is fetched only when nothing is cached; otherwise the spinner is filled
		// at once with no network call.
		if (countries == null) {
			Log.d(TAG, "country array null");
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Countries.Get");
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post(
					Const.URL1,	params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// The form needs a country for the address step, so a failed fetch
							// closes the screen rather than leaving an empty spinner.
							new ErrorParser(SignUp.this).showTextError("Countries could not be loaded!");
							finish();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							try {
								String response = new String(res);
								countries = new CountryGetter()
										.getCountry(response);
								// Caching the parsed list lets later openings of this screen skip
								// the fetch.
								AppController.getInstance().countries = countries;
								setAdapter();
							} catch (Exception e) {
								e.printStackTrace();
								new ErrorParser(SignUp.this).showTextError("Countries could not be loaded!");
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
			Log.d(TAG, "country array not null");
			setAdapter();
		}
	}
	
	/**
	 * @description  this is used to set data of country to spinner from array.
	 */
	public void setAdapter() {

		// Builds names parallel to countries, e.g. countries.get(2) gives countryArray[2], spinner
		// position 2, and back to countries.get(2).country_id on submit.
		countryArray = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			Country c = new Country();
			c = countries.get(i);
			countryArray[i] = c.country_name;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.textview_for_spinner, countryArray);
		spCountry.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Ids come from two places: img_back in the custom action bar view, and the labels and
		// buttons bound in doInitControl.
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			
			break;
		case R.id.tv_label1:
			LinearLayout lv_Personal = (LinearLayout) findViewById(R.id.lv_personal);
			// isShown is true only when the section and all its parents are visible, so a hidden
			// section is made visible and a visible one gone.
			if (lv_Personal.isShown()) {
				lv_Personal.setVisibility(View.GONE);
			} else {
				lv_Personal.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_cancel:
			// Cancel opens the Login screen before closing; the back image only closes.
			Intent i = new Intent(this,Login.class);
			startActivity(i);
			finish();
			break;

		case R.id.tv_label2:
			if (lv_address.isShown()) {
				lv_address.setVisibility(View.GONE);
			} else {
				lv_address.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.tv_label3:
			if (lv_pass.isShown()) {
				lv_pass.setVisibility(View.GONE);
			} else {
				lv_pass.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.btn_signup:
			doRegistration();
			break;

		default:
			
			break;
		}
	}

	
	/**
	 * @uses           to give customize layout in actionbar for activities 
	 */
	private void SetActionBar() {
		// Replaces the action bar with a custom view that keeps only the title and the back image,
		// the latter routed to onClick.
		final ActionBar mActionBar = getSupportActionBar();
		LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		View mCustomView = mInflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);
		TextView tvTitle = (TextView) mCustomView.findViewById(R.id.tv_app_name);
		tvTitle.setText("SignUp");
		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(
				View.GONE);
		mCustomView.findViewById(R.id.rl_cart).setOnClickListener(this);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(this);
		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		// The cast expects the custom view's parent to be a Toolbar; zeroing its insets lets the
		// view span the full width.
		Toolbar parent =(Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0,0);

	}

	/**
	 * @description user registration method
	 */
	private void doRegistration() {
		// Starts true, and any empty required field sets it false. No check returns early, so
		// every empty field is marked in one pass.
		boolean validation_flag = true;

		final String FNAME = editTextFname.getText().toString().trim();
		final String LNAME = editTextLName.getText().toString().trim();
		final String EMAIL = editTextEmail.getText().toString().trim();
		final String TELEPHONE = editTextTelphone.getText().toString().trim();
		final String FAX = editTextFax.getText().toString().trim();
		final String PASSWORD1 = editTextpass1.getText().toString().trim();
		final String PASSWORD2 = editTextpass2.getText().toString().trim();
		final String ADDRESS1 = editTextAdd1.getText().toString().trim();
		final String ADDRESS2 = editTextAdd2.getText().toString().trim();
		final String CITY = editTextCity.getText().toString().trim();
		final String POSTAL_CODE = editTextPinCode.getText().toString().trim();
		final String COMPANY = editTextCompany.getText().toString().trim();
		final String STATE = editTextState.getText().toString().trim();
		


		/**
		 * @description mark every empty required field and open its section.
		 */
		if (FNAME.equals("")) {
			appayValidation(editTextFname);
			validation_flag = false;
		}
		if (LNAME.equals("")) {
			appayValidation(editTextLName);
			validation_flag = false;
		}
		if (EMAIL.equals("")) {
			appayValidation(editTextEmail);
			validation_flag = false;
		}

		if (TELEPHONE.equals("")) {
			appayValidation(editTextTelphone);
			validation_flag = false;
		}
		// Address fields also open the address section, so a collapsed section cannot hide the red
		// hint.
		if (ADDRESS1.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextAdd1);
			validation_flag = false;
		}

		if (CITY.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextCity);
			validation_flag = false;
		}
		if (POSTAL_CODE.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextPinCode);
			validation_flag = false;
		}

		if (STATE.equals("")) {
			lv_address.setVisibility(View.VISIBLE);
			appayValidation(editTextState);
			validation_flag = false;
		}

		// Password fields likewise open the password section.
		if (PASSWORD1.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);
			appayValidation(editTextpass1);
			validation_flag = false;
		}

		if (PASSWORD2.equals("")) {
			lv_pass.setVisibility(View.VISIBLE);
			appayValidation(editTextpass2);
			validation_flag = false;
		}
		// One general message, however many fields were empty.
		if (!validation_flag) {
			new ErrorParser(this).showTextError("* A required field was not filled ! ");
		}

		// Passwords are compared only once every required field is filled; e.g. "abc" and "abd"
		// show the mismatch message and send nothing.
		if (validation_flag) {
			if (!PASSWORD1.equals(PASSWORD2)) {
				new ErrorParser(this).showTextError("Password confirmation does not match password!");
				validation_flag = false;
			}
		}

		if (validation_flag) {
			// Registration sends account data, phone, fax and postcode only. The full address goes
			// in a later AddAddress call, which needs the session from login.
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.User.Register");
			params.put("email", EMAIL);
			params.put("pwd", PASSWORD1);
			params.put("fax", FAX);
			params.put("telephone", TELEPHONE);
			params.put("firstname", FNAME);
			params.put("lastname", LNAME);
			// The newsletter switch is sent as "1" when on and "0" when off.
			if (swNewsLetter.isChecked()) {
				params.put("newsletter", "1");
			} else {
				params.put("newsletter", "0");
			}
			params.put("postcode", POSTAL_CODE);
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			AppController.getInstance().client.post(
					Const.URL1,
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] res) {
							try {
								String response = new String(res);
								Log.d("sign up", response);

								JSONObject jobj = new JSONObject(response);
								// A result of "success" starts login with the same email and
								// password. Any other result shows info.err_msg. A reply without
								// these keys throws JSONException, which is only logged.
								if (jobj.getString("result").equals("success")) {
									dologin(EMAIL, PASSWORD1, FNAME, LNAME,
											COMPANY, FAX, TELEPHONE,
											POSTAL_CODE, CITY, ADDRESS1,
											ADDRESS2, STATE);
								} else {
									jobj = jobj.getJSONObject("info");
									new ErrorParser(SignUp.this).showTextError(jobj.getString("err_msg"));
								}

							} catch (JSONException e) {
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
	}
	/**
	 * @param :  user email id and its pass.
	 * @description user login method
	 */
	private void dologin(final String email, final String password,
			final String Fname, final String Lname, final String company,
			final String fax, final String telephone, final String postcode,
			final String city, final String address1, final String address2,
			final String state) {
		// Logs in to obtain the session key that AddAddress needs, then stores the credentials.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Login");
		params.put("email", email);
		params.put("pwd", password);
		params.put("format", "JSON");
		params.put("language", Const.strLanguage);
		params.put("currency", Const.strCurrencyCode);
		AppController.getInstance().client.post(Const.URL1, params,	new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] res) {
						try {

							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							if (jobj.getString("result").equals("success")) {

								jobj = jobj.getJSONObject("info");
								// Sets the global login state: the isLogin flag, the static
								// sessionKey and UNAME, all taken from the reply's info object.
								AppController.getInstance().isLogin = true;
								AppController.sessionKey = jobj.getString("sessionkey");
								AppController.getInstance().UNAME = jobj.getString("username");
								//store user detail to sharedpreference
								SharedPreferences sp = getSharedPreferences(
										getResources().getString(
												R.string.login_Preference),
										Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = sp.edit();
								ed.putString(getResources().getString(
												R.string.pre_email), email);
								ed.putString(getResources().getString(
												R.string.pre_pass), password);
								ed.commit();
								// Called only here, after sessionKey is set, because its request
								// carries that key.
								AddAddress(Fname, Lname, company, fax,
										telephone, postcode, city, address1,
										address2, state);

							} else {

								jobj = jobj.getJSONObject("info");
								new ErrorParser(SignUp.this).showTextError(jobj.getString("err_msg"));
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

	/**
	 * @param :  User Shipping Detail
	 * @description this function is used to Add the user Address detail..
	 */
	private void AddAddress(String Fname, String Lname, String company,
			String fax, String telephone, String postcode, String city,
			String address1, String address2, String state) {
		// Posts the address with the current session; suffix and gender are always sent as the
		// fixed values below.
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Address.Add");
		params.put("session", AppController.sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		params.put("suffix", "mr");	//for mr
		params.put("gender", "m"); //for male
		params.put("firstname", Fname);
		params.put("lastname", Lname);
		params.put("company", company);
		params.put("fax", fax);
		params.put("telephone", telephone);
		params.put("postcode", postcode);
		params.put("city", city);
		params.put("address1", address1);
		params.put("address2", address2);
		params.put("state", state);
		// Turns the selected spinner position into a country id through the list order set in
		// setAdapter.
		int countryId =countries.get(spCountry.getSelectedItemPosition()).country_id;
		params.put("country_id", "" + countryId);

		AppController.getInstance().client.post(Const.URL1,	params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] res) {
						try {
							String response = new String(res);
							JSONObject jobj = new JSONObject(response);
							Log.d("Add Address", response);

							// On success an empty result Intent with RESULT_OK goes back to
							// whoever started this screen for a result. A failure shows the
							// server's err_msg and keeps the form open.
							if (jobj.getString("result").equals("success")) {
								
								Intent returnIntent = new Intent();
								
								SignUp.this.setResult(RESULT_OK,returnIntent);
								SignUp.this.finish();

							} else {

								jobj = jobj.getJSONObject("info");
								new ErrorParser(SignUp.this).showTextError(jobj.getString("err_msg"));

							}

						} catch (JSONException e) {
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

	
	/**
	 * @param editText  field on which error has to show
	 * @description clears the field and shows its hint in red.
	 */
	private void appayValidation(EditText editText) {
		// The hint only shows while the field is empty, so clearing the text is what makes the red
		// hint visible.
		editText.setText("");
		editText.setHintTextColor(Color.RED);
		editText.setFocusable(true);
		

	}

	
	/**
	 * @description this is used to init the controls of layout.
	 */
	private void doInitControl() {

		// Binds the views once; labels and buttons use this activity as their click listener, so
		// onClick handles them by id.
		lv_address = (LinearLayout) findViewById(R.id.lv_address);
		lv_pass = (LinearLayout) findViewById(R.id.lv_password);

		lable1 = (TextView) findViewById(R.id.tv_label1);
		lable1.setOnClickListener(this);
		lable2 = (TextView) findViewById(R.id.tv_label2);
		lable2.setOnClickListener(this);
		lable3 = (TextView) findViewById(R.id.tv_label3);
		lable3.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnSubmit = (Button) findViewById(R.id.btn_signup);
		btnCancel.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		editTextFname = (EditText) findViewById(R.id.et_fname);
		editTextLName = (EditText) findViewById(R.id.et_lname);
		editTextEmail = (EditText) findViewById(R.id.et_Email);
		editTextTelphone = (EditText) findViewById(R.id.et_tel);
		editTextFax = (EditText) findViewById(R.id.et_fax);

		editTextCompany = (EditText) findViewById(R.id.et_company);
		editTextAdd1 = (EditText) findViewById(R.id.et_address1);
		editTextAdd2 = (EditText) findViewById(R.id.et_Address2);
		editTextCity = (EditText) findViewById(R.id.et_city);
		editTextPinCode = (EditText) findViewById(R.id.et_pin);

		editTextpass1 = (EditText) findViewById(R.id.et_pass1);
		editTextpass2 = (EditText) findViewById(R.id.et_pass2);
		editTextState = (EditText) findViewById(R.id.et_state);
		// Read only in doRegistration to choose the newsletter value.
		swNewsLetter = (Switch) findViewById(R.id.switch_newsLetter);
		spCountry = (Spinner) findViewById(R.id.sp_country);
	}

}
