/*
 * Runs the first checkout step: for a logged-in user it loads the saved addresses, lists them with
 * radio buttons and, on Continue, posts the chosen address_book_id as the cart's shipping address,
 * then adds DeliveryMethod to the pager once the server reports success. Use my new address opens
 * DeliveryAddress with request code 15, and a RESULT_OK return reloads the list. AddressAdapter
 * owns the selected index that doSave reads, and places is the same list the adapter displays, so
 * positions agree. Both are set together only by a successful load.
 */
package com.quavodex.checkout;

import android.app.Activity;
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

public class ShippingAddressList extends Fragment implements View.OnClickListener {
	/**
	 * Set together with places by a successful address load; doSave checks it before reading the
	 * selection.
	 */
	AddressAdapter adapter;
	private ListView lvAddress;
	private String TAG = BillingAdddress.class.getSimpleName();
	private CheckoutPager context;
	ArrayList<Place> places;
	private ProgressDialog pDialog;

	/**
	 * Used when the system recreates the fragment; context then stays null, which onCreateView
	 * detects.
	 */
	public ShippingAddressList() {
	}

	/**
	 * Used for normal navigation: marks header step 1 and builds the loading dialog against the
	 * pager's activity.
	 */
	public ShippingAddressList(CheckoutPager context) {
		super();
		context.updateHederStep(1);
		this.context = context;
		pDialog = new ProgressDialog(context.getActivity());
		pDialog.setMessage(context.getResources().getString(
				R.string.loading));
		pDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "billing");
		if (context == null) {
			// recreated by the system: the pager, its header step and the dialog come back
			context = (CheckoutPager) getFragmentManager().findFragmentById(R.id.frame_container);
			context.updateHederStep(1);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(false);
		}
		View v = inflater.inflate(R.layout.select_address_in_checkout,
				container, false);
		lvAddress = (ListView) v.findViewById(R.id.lv_address_list);

		// Addresses load only for logged-in users. Otherwise places and adapter stay null, and
		// doSave cannot run.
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

			Intent i = new Intent(context.getActivity(),DeliveryAddress.class);
			// Request code 15 is matched in onActivityResult.
			startActivityForResult(i, 15);

			break;
		case R.id.btn_continue:

			// The save request is asynchronous. DeliveryMethod is added once the update succeeds.
			doSave();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the address list call. On success UserGetter parses info into places and a new adapter
	 * replaces the old one, resetting the selection to the first address; any other result shows
	 * nothing, and a network failure is only logged.
	 */
	private void loadAddressIFRegister() {

		RequestParams params = new RequestParams();

		params.put("method", "KanCart.User.Addresses.Get");

		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		AppController
				.getInstance()
				.client
				.post(Const.URL1, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {

								Log.d(TAG, "onsuccess");
								try {
									String res = new String(response);
									JSONObject jobj = new JSONObject(res);

									if (jobj.getString("result").equals(
											"success")) {
										jobj = jobj.getJSONObject("info");
										places = new UserGetter()
												.getPlaces(jobj);
										adapter = new AddressAdapter(
												getActivity(), places);
										lvAddress.setAdapter(adapter);
									} else {
										// The error info is read but nothing is shown, so the list
										// keeps its previous contents.
										jobj = jobj.getJSONObject("info");
									}
								} catch (Exception e) {
									// A parse error leaves places and adapter as they were.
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 15) {
			// Reloading shows the newly added address; the new adapter selects the first row
			// again.
			loadAddressIFRegister();
		}
	}

	private void doSave() {
		RequestParams params = new RequestParams();
		// selectRadio is 0 by default, so the first address is used when nothing was tapped. With
		// no list, or an empty one, there is nothing to send.
		if (adapter == null || places.isEmpty()) {
			new ErrorParser(getActivity()).showTextError("Please select an address!");
			return;
		}
		// selectRadio indexes places directly because the adapter was built on that same list.
		Place selected = places.get(adapter.selectRadio);

		// The id is turned into text by string concatenation.
		params.put("shipping_address_book_id", "" + selected.address_book_id);

		params.put("method", "KanCart.ShoppingCart.Addresses.Update");

		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		AppController
				.getInstance()
				.client
				.post(Const.URL1, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								Log.d(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] response) {

								try {
									String res = new String(response);
									JSONObject jobj = new JSONObject(res);

									if (jobj.getString("result").equals(
											"success")) {
										jobj = jobj.getJSONObject("info");
										// a step the user has left, or that the system has
										// recreated, goes on no more
										if (isResumed())
											context.addChildFragment(new DeliveryMethod(context),
													"DeliveryMethod");

									} else {
										// On a non-success result the server's err_msg is shown
										// and the user stays on this step.
										jobj = jobj.getJSONObject("info");
										new ErrorParser(getActivity())
												.showTextError(jobj
														.getString("err_msg"));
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

	/**
	 * Draws one row per Place; getItem and getItemId are not used, so selectRadio is the only
	 * state the fragment reads.
	 */
	private class AddressAdapter extends BaseAdapter {
		Context context;
		ArrayList<Place> items;
		/**
		 * Starts at 0, so the first address is preselected.
		 */
		int selectRadio = 0;

		@Override
		public int getCount() {
			return items.size();
		}

		public AddressAdapter(Context context, ArrayList<Place> ar_list) {
			this.context = context;
			this.items = ar_list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on each call, so its radio button starts unchecked and gets
			// a listener bound to this position.
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_address_cell1, null, false);
			RadioButton rdioAddress = (RadioButton) v
					.findViewById(R.id.radio_address);

			// Only the selected row is checked, and before the listener is attached, so binding
			// does not change the selection.
			if (selectRadio == position) {
				rdioAddress.setChecked(true);
			}

			TextView tvName = (TextView) v.findViewById(R.id.tv_Name);
			TextView tvCompany = (TextView) v.findViewById(R.id.tv_Company);
			TextView tvAddress1 = (TextView) v.findViewById(R.id.tv_Address1);
			TextView tvAddress2 = (TextView) v.findViewById(R.id.tv_Address2);
			TextView tvCity = (TextView) v.findViewById(R.id.tv_City);
			TextView tvZone = (TextView) v.findViewById(R.id.tv_Zone);

			tvName.setText(items.get(position).firstname + " "
					+ items.get(position).lastname);
			tvCompany.setText(items.get(position).company);
			tvAddress1.setText(items.get(position).address1);
			// An empty second line hides its view instead of leaving a blank row.
			if (items.get(position).address2.equals("")) {
				tvAddress2.setVisibility(View.GONE);
			} else {
				tvAddress2.setText(items.get(position).address2);
			}
			tvCity.setText(items.get(position).city + " - "
					+ items.get(position).postcode);

			// Builds the zone line from whichever parts are present: state S and country C give
			// "S, C.", an empty state gives "C.", and both empty give an empty line.
			String state = "", country = "";
			if (!items.get(position).state.trim().equals("")) {
				state = items.get(position).state + ", ";
			}
			if (!items.get(position).country_name.trim().equals("")) {
				country = items.get(position).country_name + ".";
			}
			tvZone.setText(state + country);

			rdioAddress
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Any check change makes this row the selection; invalidating redraws
							// every row so the others uncheck.
							selectRadio = position;
							notifyDataSetInvalidated();
						}
					});

			return v;
		}

	}
}
