/*
 * Lets the user pick a display currency and language from lists fetched from the server, and saves
 * the choice. Tapping a settings row calls GetCurrency or GetLanguage. Each one either reuses the
 * JSON already cached in currenciesJson or languagesJson, or posts a request to Const.URL1 and
 * caches a successful reply. The cached JSON then goes to initCurrency or initLanguage, which
 * parse it with UserGetter and show a full-height dialog backed by LanguageAdapter. Picking an
 * item writes to the "mypref" preferences, updates the static fields in Const and sets
 * IsUpdateData. That flag decides how back navigation returns to NavigationDrawer.
 */
package com.quavodex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.model.Currency;
import com.quavodex.model.Language;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is also the click listener for the two settings rows and the toolbar back button.
 * One instance owns the cached JSON and the progress dialog shared by both fetches.
 */
public class Preference extends ActionBarActivity implements
		View.OnClickListener {

	private TextView tvCurrency;
	private TextView tvLanguage;
	/**
	 * Holds the server's currency "info" object as a JSON string. It stays null until the first
	 * successful fetch, then lasts for the activity's lifetime, so later taps skip the network.
	 */
	private String currenciesJson;
	private String languagesJson;

	static String TAG = Preference.class.getSimpleName();
	private ProgressDialog pDialog;
	private UserGetter parser;
	/**
	 * Set to true by either item-click handler and never reset here. onBackPressed reads it to
	 * choose between restarting NavigationDrawer and a plain back.
	 */
	private boolean IsUpdateData = false;

	private String languagename, currencyName, currencySymbol;
	public static final String CURRENCY = "strCurrency";
	public static final String LANGUGE = "strLanguage";
	/**
	 * Name of the private preferences file that onCreate reads and both item-click handlers write.
	 */
	public static final String MYPREFRANCE = "mypref";
	private String strCurrencycode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		parser = new UserGetter();

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		SetActionBar();

		tvCurrency = (TextView) findViewById(R.id.tv_currency);
		tvLanguage = (TextView) findViewById(R.id.tv_language);
		// Reads back what the dialog handlers saved, so an earlier choice shows on the next visit.
		// Reads and writes use the same string-resource keys, so those resource ids must stay in
		// sync.
		SharedPreferences sp = getSharedPreferences(MYPREFRANCE, Context.MODE_PRIVATE);

		// For Get Currency Symbol
		currencySymbol = sp.getString("" + getResources().getString(R.string.pre_currency), "");
		// When nothing is saved yet, the rows fall back to the literal prompts "Select Currency"
		// and "Select Language".
		currencyName = sp.getString("" + getResources().getString(R.string.pre_currency_name), "Select Currency");

		// For GET Language Data
		languagename = sp.getString("" + getResources().getString(R.string.pre_language_name), "Select Language");
		// On entry the currency row shows only the saved description, while right after a pick it
		// shows symbol plus description.
		tvCurrency.setText(currencyName);
		tvLanguage.setText(languagename);

		findViewById(R.id.ll_currency).setOnClickListener(this);
		findViewById(R.id.ll_language).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Without a change this behaves as a normal back press and returns to whatever screen lies
		// beneath.
		if (IsUpdateData) {
			Intent intent = new Intent(Preference.this, NavigationDrawer.class);
			// NEW_TASK with CLEAR_TASK clears the existing task, so NavigationDrawer starts as its
			// only activity and receives IsChanges = true.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("IsChanges", true);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The toolbar back button always restarts NavigationDrawer with IsChanges set, unlike the
		// system back key, which does so only after a change.
		case R.id.img_back:
			Intent intent = new Intent(Preference.this, NavigationDrawer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("IsChanges", true);
			startActivity(intent);
			finish();
			break;
		case R.id.ll_language:
			GetLanguage();
			break;
		case R.id.ll_currency:
			GetCurrency();
			break;
		default:
			break;
		}

	}
	private void initCurrency(){
		// Parses the cached JSON every time the dialog opens. It is called only after
		// currenciesJson holds a successful reply.
		final ArrayList<Currency> currencys = parser
				.getCurrency(currenciesJson);
		final Dialog dialogCurrency = new Dialog(Preference.this,
				R.style.FullHeightDialog);
		dialogCurrency.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#4184F3")));
		dialogCurrency.setContentView(R.layout.language_dailog_view);
		TextView textHead = (TextView) dialogCurrency
				.findViewById(R.id.tv_dialog_header);
		textHead.setText(getResources().getString(R.string.select_currency));
		ListView list = (ListView) dialogCurrency
				.findViewById(R.id.list_language);
		// The one-argument constructor puts the shared adapter into currency mode.
		list.setAdapter(new LanguageAdapter(currencys));

		// Touches outside the dialog don't close it. A pick in the list dismisses it.
		dialogCurrency.setCanceledOnTouchOutside(false);
		dialogCurrency.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				SharedPreferences preferences = getSharedPreferences(MYPREFRANCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = preferences.edit();
				IsUpdateData = true;	

				// The static Const fields change at once, so later requests use the new codes
				// without rereading preferences. The next currency fetch's "currency" parameter is
				// one example.
				Const.strCurrency = currencys.get(pos).currency_symbol;
				Const.strCurrencyCode = currencys.get(pos).currency_code;
				
				ed.putString(""+getResources().getString(R.string.pre_currency), currencys.get(pos).currency_symbol);
				ed.putString(""+getResources().getString(R.string.pre_currencyCode), currencys.get(pos).currency_code);
				ed.putString(""+getResources().getString(R.string.pre_currency_name), currencys.get(pos).description);
				// commit writes synchronously on the UI thread, so the saved values are in place
				// before NavigationDrawer can be restarted.
				ed.commit();

				// The text goes through Html.fromHtml, so a symbol that arrives as an HTML entity
				// is shown as its character.
				String text = currencys.get(pos).currency_symbol + " "
						+ currencys.get(pos).description;
				tvCurrency.setText(Html.fromHtml(text));
				currencySymbol = currencys.get(pos).currency_symbol;
				dialogCurrency.dismiss();

			}
		});
		
	}
	
	/**
	 * Swaps the default action bar for the custom actionbar_layout titled "Preference". It hides
	 * the menu and cart views and shows a back button wired to onClick.
	 */
	private void SetActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		View mCustomView;
		TextView mTitleTextView;
		LayoutInflater inflater;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mCustomView = inflater.inflate(R.layout.actionbar_layout, null);
		mCustomView.setLayoutParams(lp_inner);
		mTitleTextView = (TextView) mCustomView.findViewById(R.id.tv_app_name);
		mTitleTextView.setText("Preference");
		mCustomView.findViewById(R.id.img_navigation_menu).setVisibility(
				View.GONE);
		mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		mCustomView.findViewById(R.id.img_back).setOnClickListener(this);

		mCustomView.findViewById(R.id.rl_cart).setVisibility(View.GONE);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(mCustomView);
		// The custom view's parent is the support Toolbar. Zeroing its content insets lets the
		// layout span the full width with no default start gap.
		Toolbar parent = (Toolbar) mCustomView.getParent();
		parent.setContentInsetsAbsolute(0, 0);
	}

	private void GetCurrency() {
		boolean needsFetch = false;
		// currenciesJson caches the server's currency JSON: null or empty means
		// nothing is fetched yet, so a request is sent; otherwise the cached list is shown without
		// a network call.
		if (currenciesJson != null) {
			if (currenciesJson.equals("")) {
				needsFetch = true;
			}else {
				initCurrency();
			}
		} else {
			needsFetch = true;
		}

		if (needsFetch) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Currencies.Get");
			// The current currency and language codes travel with the request, so the server's
			// reply may depend on the current settings; the result is still cached under
			// currenciesJson regardless of them.
			params.put("currency", Const.strCurrencyCode);
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			// The handler is created on the UI thread and delivers its callbacks there, so they
			// can touch the dialogs and views directly.
			AppController
					.getInstance()
					.client
					.post(Const.URL1, params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] arg2, Throwable error) {

						}

						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								byte[] res) {

							try {
								String result = new String(res);
								JSONObject jobj = new JSONObject(result);
								Log.d(TAG, result);
								// Only result "success" fills the cache and opens the dialog. Any
								// other value shows info.err_msg through ErrorParser and leaves
								// currenciesJson unchanged, so the next tap sends the request
								// again.
								if (jobj.getString("result").equals("success")) {
									jobj = jobj.getJSONObject("info");
									// Only the "info" object is cached, and that object is the
									// input UserGetter.getCurrency receives.
									currenciesJson = jobj.toString();
									initCurrency();									
								} else {
									jobj = jobj.getJSONObject("info");
									ErrorParser errorParser = new ErrorParser(
											Preference.this);
									errorParser.showTextError(jobj
											.getString("err_msg"));
								}
							} catch (Exception e) {
								// A malformed body or a missing "result" or "info" key ends up
								// here. The trace is printed and no dialog opens.
								e.printStackTrace();
							}

						}

						@Override
						public void onStart() {
							// called before request is started
							pDialog.show();
						}

						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so the progress dialog
							// shown in onStart is hidden either way.
							pDialog.hide();
						}
					});
		}
	}
	
	private void initLanguage(){
		// Same precondition as initCurrency: languagesJson must already hold the cached "info"
		// object.
		final ArrayList<Language> languages = parser.getLanguages(languagesJson);
		final Dialog dialogLanguage = new Dialog(Preference.this,
				R.style.FullHeightDialog);
		// Unlike the currency dialog's blue, this background is fully transparent.
		dialogLanguage.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00000000")));
		dialogLanguage.setContentView(R.layout.language_dailog_view);
		TextView textHead = (TextView) dialogLanguage
				.findViewById(R.id.tv_dialog_header);
		textHead.setText(getResources().getString(R.string.select_language));
		ListView list = (ListView) dialogLanguage
				.findViewById(R.id.list_language);
		// The boolean argument only selects the language constructor. Its value is never read.
		list.setAdapter(new LanguageAdapter(languages, true));

		dialogLanguage.setCanceledOnTouchOutside(false);
		dialogLanguage.show();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				SharedPreferences preferences = getSharedPreferences(MYPREFRANCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = preferences.edit();
				IsUpdateData = true;
				// Only the language code goes into Const. The request parameters of later fetches
				// pick it up from there.
				Const.strLanguage = languages.get(pos).language_code;
				ed.putString(""+getResources().getString(R.string.pre_language), languages.get(pos).language_code);
				ed.putString(""+getResources().getString(R.string.pre_language_name), languages.get(pos).language_name);
				ed.commit();
				tvLanguage.setText(languages.get(pos).language_name);
				dialogLanguage.dismiss();

			}
		});
		
	}

	private void GetLanguage() {

		boolean needsFetch = false;
		// Same caching rule as for currency: languagesJson holds the server's language JSON once
		// fetched, and null or empty triggers a request.
		if (languagesJson != null) {
			if (languagesJson.equals("")) {
				needsFetch = true;
			}else {
				initLanguage();
			}
		} else {
			needsFetch = true;
		}

		if (needsFetch) {
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Languages.Get");
			// Unlike the currency request, this one sends no currency code, only the current
			// language.
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			AppController
					.getInstance()
					.client
					.post(Const.URL1, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] arg1,
								byte[] res) {

							try {
								String result = new String(res);
								Log.d(TAG, "lan " + result);
								JSONObject jobj = new JSONObject(result);

								// Same branching as the currency reply: success caches "info" and
								// opens the dialog, anything else shows err_msg and leaves
								// languagesJson as it was.
								if (jobj.getString("result").equals("success")) {
									jobj = jobj.getJSONObject("info");
									languagesJson = jobj.toString();
									initLanguage();									
								} else {
									jobj = jobj.getJSONObject("info");
									ErrorParser errorParser = new ErrorParser(
											Preference.this);
									errorParser.showTextError(jobj
											.getString("err_msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] arg2, Throwable error) {

						}

						@Override
						public void onStart() {
							// called before request is started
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
	 * Serves both dialogs. The constructor sets exactly one of currencys or languages, and
	 * IsLanguage tells getCount and getView which list to read.
	 */
	private class LanguageAdapter extends BaseAdapter {

		private Context context;

		ArrayList<Currency> currencys;
		ArrayList<Language> languages;
		boolean IsLanguage = true;

		public LanguageAdapter(ArrayList<Currency> currencys) {

			this.currencys = currencys;
			context = Preference.this;
			IsLanguage = false;
		}

		public LanguageAdapter(ArrayList<Language> languages,
				boolean flag) {
			this.languages = languages;
			context = Preference.this;
			IsLanguage = true;

		}

		@Override
		public int getCount() {

			// Only the list matching the mode is read, because the other one stays null. With five
			// currencies in currency mode this returns 5.
			return IsLanguage ? languages.size() : currencys.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The click handlers index their own final lists by position, so neither this nor
			// getItemId is used to find the picked entry.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_languge_item, null,
					false);
			TextView tv_name = (TextView) v.findViewById(R.id.tv_language);
			// Currency rows are formatted exactly as the currency row on screen after a pick:
			// symbol, a space, then the description, rendered as HTML.
			if (IsLanguage) {
				tv_name.setText(languages.get(position).language_name);
			} else {
				String text = currencys.get(position).currency_symbol + " "
						+ currencys.get(position).description;
				tv_name.setText(Html.fromHtml(text));
			}

			return v;
		}

	}
}
