/*
 * A checkout step that shows a logged-in user's saved addresses as a single-choice list and sends
 * the chosen one to the server as the cart's billing address. onCreateView loads the list, and the
 * response fills the shared place list and a new adapter together, so doSave can use
 * adapter.selectRadio as an index into place. The add-new button opens the BillingAdddress11 form
 * with request code 15, and the result of that form reloads the list. When the update succeeds,
 * the host CheckoutPager moves on to ShippingAddressList. A shared progress dialog is shown for
 * the length of each request.
 */
package com.quavodex.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.R;
import com.quavodex.model.Place;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Checkout step that lets the user pick the billing address
 * from the address book of a logged-in user.
 */
public class BillingAdddress extends Fragment implements View.OnClickListener {

	private ListView lvAddress;
	private String sessionID;
	private ProgressDialog pDialog;
	private String TAG = BillingAdddress.class.getSimpleName();
	/**
	 * Host pager that supplies the session id and the header step, and receives the next step; it
	 * is null after the no-argument constructor until onCreateView looks it up.
	 */
	private CheckoutPager context;
	/**
	 * List from the last successful load, shared with the adapter, so a row position in the list
	 * view is also an index into this list.
	 */
	ArrayList<Place> place;
	AddressAdapter adapter;
	String strActivityName;

	public BillingAdddress() {
	}

	/**
	 * Constructor used when the pager builds this step: it marks header step 0, copies the session
	 * id and prepares the non-cancelable loading dialog.
	 */
	public BillingAdddress(CheckoutPager context) {
		context.updateHederStep(0);
		this.context = context;
		this.sessionID = context.sessionID;
		pDialog = new ProgressDialog(context.getActivity());
		pDialog.setMessage(context.getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "billing");
		if (context == null) {
			// recreated by the system: the pager, its header step and the dialog come back
			context = (CheckoutPager) getFragmentManager().findFragmentById(R.id.frame_container);
			context.updateHederStep(0);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(false);
		}
		View v = inflater.inflate(R.layout.select_address_in_checkout, container, false);
		lvAddress = (ListView) v.findViewById(R.id.lv_address_list);

		// Guests get no request, so adapter stays null and Continue only shows the
		// select-an-address error.
		if (AppController.getInstance().isLogin) {
			loadAddressIFRegister();
		}
		v.findViewById(R.id.btn_use_my_new_address).setOnClickListener(this);
		v.findViewById(R.id.btn_continue).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_use_my_new_address:
			Intent i = new Intent(context.getActivity(), BillingAdddress11.class);
			// Request code 15 is matched in onActivityResult, which reloads the list so that a
			// newly added address appears.
			startActivityForResult(i, 15);
			break;
		case R.id.btn_continue:
			doSave();
			break;
		}
	}

	/**
	 * Posts the address-list request with the session key, language, format and currency; a failed
	 * request or a non-success result only logs or leaves the list as it is, and parse errors are
	 * printed.
	 */
	private void loadAddressIFRegister() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.User.Addresses.Get");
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
				Log.d(TAG, "onsuccess");
				try {
					String res = new String(responseBody);
					JSONObject jobj = new JSONObject(res);
					String result = jobj.getString("result");
					if (result.equals("success")) {
						jobj = jobj.getJSONObject("info");

						UserGetter userGtr = new UserGetter();
						// Replacing both the list and the adapter resets the selection to row 0.
						place = userGtr.getPlaces(jobj);
						adapter = new AddressAdapter(getActivity(),place);
						lvAddress.setAdapter(adapter);
					} else {
						jobj = jobj.getJSONObject("info");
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so the list reloads even when the form was cancelled or
		// closed with back.
		if (requestCode == 15) {
			loadAddressIFRegister();
		}
	}

	private void doSave() {
		// adapter is null until a load succeeds; an empty list would make place.get fail below.
		if (adapter == null || place.isEmpty()) {
			new ErrorParser(getActivity()).showTextError("Please select an address!");
			return;
		}
		RequestParams params = new RequestParams();
		// With three addresses and the second one checked, selectRadio is 1 and place.get(1)
		// supplies the book id.
		Place selected=place.get(adapter.selectRadio);
		// Appending "" sends the numeric id as a string parameter.
		params.put("billing_address_book_id", selected.address_book_id+"");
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
					JSONObject jobj = new JSONObject(res);
					String result = jobj.getString("result");
					if (result.equals("success")) {
						jobj = jobj.getJSONObject("info");

						// a step the user has left, or that the system has recreated, goes on no more
						if (isResumed())
							context.addChildFragment(new ShippingAddressList(context), "ShippingAddressList");
					} else {
						jobj = jobj.getJSONObject("info");
						new ErrorParser(getActivity()).showTextError(jobj.getString("err_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				pDialog.show();
				super.onStart();
			}

			@Override
			public void onFinish() {
				pDialog.dismiss();
			}
		});
	}
	
	/**
	 * Single-choice adapter: selectRadio holds the checked row and starts at 0, so the first
	 * address is preselected.
	 */
	private class AddressAdapter extends BaseAdapter
	{
		Context context;
		ArrayList<Place> items;
		int selectRadio=0;
		public AddressAdapter(Context context,ArrayList<Place> ar_list) {
			this.context=context;
			this.items=ar_list;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		public Place getSelectedAddress()
		{
			return items.get(selectRadio);
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so every radio
			// starts unchecked and only the selectRadio row is set.
			View v = infalInflater.inflate(R.layout.single_address_cell1, null,false);
			RadioButton rdioAddress = (RadioButton)v.findViewById(R.id.radio_address);
			// setChecked runs before the listener is attached below, so it does not fire the
			// listener itself.
			if(selectRadio==position)
			{
				Log.d(TAG,"cindition true position :: "+position);
				rdioAddress.setChecked(true);
			}
			TextView tvName = (TextView) v.findViewById(R.id.tv_Name);
			TextView tvCompany = (TextView) v.findViewById(R.id.tv_Company);
			TextView tvAddress1 = (TextView) v.findViewById(R.id.tv_Address1);
			TextView tvAddress2 = (TextView) v.findViewById(R.id.tv_Address2);
			TextView tvCity = (TextView) v.findViewById(R.id.tv_City);
			TextView tvZone = (TextView) v.findViewById(R.id.tv_Zone);
			tvName.setText(items.get(position).firstname+" "+items.get(position).lastname);
			tvCompany.setText(items.get(position).company);
			tvAddress1.setText(items.get(position).address1);
			// An empty address2 hides its line rather than leaving a blank gap.
			if(items.get(position).address2.equals(""))
				tvAddress2.setVisibility(View.GONE);
			else
				tvAddress2.setText(items.get(position).address2);
			tvCity.setText(items.get(position).city+" - "+items.get(position).postcode);
			
			// Example: state "Ontario" and country "Canada" give "Ontario, Canada."; a blank state
			// gives "Canada."; both blank give an empty line.
			String state="";
			String country="";
			if(!items.get(position).state.trim().equals(""))
				state=items.get(position).state+", ";
			if(!items.get(position).country_name.trim().equals(""))
				country=items.get(position).country_name+".";
			
			tvZone.setText(state+country);
			rdioAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selectRadio = position;
					notifyDataSetInvalidated();
					Log.d(TAG,"selectRadio :: "+selectRadio);
				}
			});
			return v;
		}
	}
}
