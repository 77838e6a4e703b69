/*
 * Lists the logged-in user's past orders. When the view is built and the user is logged in, it
 * posts KanCart.Orders.Get to Const.URL1 and hands the returned info.orders JSON array straight to
 * OrderHistoryAdapter. The adapter converts one element into an OrderDetails with Jackson each
 * time a row is drawn. Tapping a row opens singleOrderHistory with that order's raw JSON string.
 * The host activity must be a UserAccount, because its shared preferences are read here.
 */
package com.quavodex.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.R;
import com.quavodex.UserAccount;
import com.quavodex.model.OrderDetails;
import com.quavodex.model.Order_historie;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends Fragment {

	/**
	 * Passed in through the constructor, or taken from getActivity in onCreateView when it is
	 * null, as it is after the no-argument constructor.
	 */
	private UserAccount context;
	String TAG = OrderHistory.class.getSimpleName();

	ListView lv_history;
	Menu menu;
	private SharedPreferences sp;
	private ProgressDialog pDialog;

	public OrderHistory() {
	}

	public OrderHistory(UserAccount context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.order_history,
				container, false);
		if(context == null){
			Log.d(TAG, "true");
			// Throws ClassCastException if the host activity is not a UserAccount.
			context = (UserAccount) getActivity();
		}
		// The login preference file supplies the stored currency code read below.
		sp = context.getSharedPreferences(
				getResources().getString(R.string.login_Preference),
				Context.MODE_PRIVATE);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		TextView empty = (TextView) v.findViewById(R.id.empty);
		empty.setText(R.string.strNoOrderRecordsFound);
		lv_history = (ListView) v.findViewById(R.id.lv_order_list);
		lv_history.setEmptyView(v.findViewById(R.id.empty));
		if(AppController.getInstance().isLogin){
			RequestParams params = new RequestParams();
			params.put("method", "KanCart.Orders.Get");
			// Repeats the outer login check, so the session is always sent here.
			if(AppController.getInstance().isLogin){
	        	params.put("session", AppController.sessionKey);
	        }
			params.put("language", Const.strLanguage);
			params.put("format", "JSON");
			params.put("currency", Const.strCurrencyCode);
			// params already copied the old currency on the line above, so the value from
			// preferences only reaches requests built after this one. A missing key yields an
			// empty string.
			Const.strCurrencyCode = sp.getString(
				getResources().getString(R.string.pre_currencyCode), "");
			

			AppController.getInstance().client.post(Const.URL1, params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] res) {
				JSONObject jobj;
				try {
					String response = new String(res);

					jobj = new JSONObject(response);
					if (jobj.getString("result").equals("success")) {
						
						JSONObject info = jobj.getJSONObject("info");
						// A missing orders array throws JSONException, which is caught below and
						// leaves the list empty.
						JSONArray jarrray = info.getJSONArray("orders");

						OrderHistoryAdapter adapter = new OrderHistoryAdapter(
								getActivity(), jarrray);
						lv_history.setAdapter(adapter);
					} else {

						jobj = jobj.getJSONObject("info");
						new ErrorParser(getActivity())
								.showTextError(jobj.getString("err_msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			public void onStart() {
				pDialog.show();
			}

			@Override
			public void onFinish() {
				// hide rather than dismiss, because onDestroy dismisses the dialog.
				pDialog.hide();
			}

		});
		}
		return v;
	}

	@Override
	public void onDestroy() {
		// Closes the dialog's window before the fragment is destroyed.
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Keeps the orders as raw JSON and parses them lazily, so every getView call runs a full
	 * Jackson parse of one element.
	 */
	public class OrderHistoryAdapter extends BaseAdapter {

		private Context context;
		private JSONArray items;
		/**
		 * One mapper is reused for all rows of this adapter.
		 */
		private ObjectMapper objectMapper;

		public OrderHistoryAdapter(Context context, JSONArray ar_list) {
			this.context = context;
			items = ar_list;
			objectMapper = new ObjectMapper();
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public OrderDetails getItem(int position) {

			// Stays null if the element cannot be read or mapped onto OrderDetails.
			OrderDetails ordhis = null;
			try {
				String string = items.getString(position);
				ordhis = objectMapper
						.readValue(string, OrderDetails.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ordhis;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_order_cell, null,
					false);
			TextView tvOrderNo, tvDate, tvStatus, tvTotals;
			tvOrderNo = (TextView) v.findViewById(R.id.tv_Orderno);
			tvDate = (TextView) v.findViewById(R.id.tv_Date);
			tvStatus = (TextView) v.findViewById(R.id.tv_Status);
			tvTotals = (TextView) v.findViewById(R.id.tv_Total);

			OrderDetails ordhis = getItem(position);

			
			String Status = "";
			int ProductSize,lastpos;
			ProductSize = ordhis.order_items.size();
			Order_historie or_history;
			// Finds the status whose status_id equals last_status_id; if none matches, Status
			// stays empty. For example, ids "1", "2", "5" with last_status_id "5" select the third
			// entry's name.
			for (int i = 0; i < ordhis.order_status.size(); i++) {
				or_history = ordhis.order_status.get(i);
				if (or_history.status_id.equals(ordhis.last_status_id)) {
					Status = or_history.status_name;
					
					break;
				}
			}
			// The last price_infos entry is taken as the order total; with three entries lastpos
			// is 2. Both lists must be non-empty, or get(-1) throws.
			lastpos = ordhis.price_infos.size() - 1;
			double OrderTotal = ordhis.price_infos.get(lastpos).price;
			lastpos = ordhis.order_status.size() - 1;
			// The date comes from the last status entry, which need not be the one matched above.
			String Date_Added = ordhis.order_status.get(lastpos).date_added;
			tvOrderNo.setText("Order No. " + ordhis.order_id);
			tvDate.setText("Date : " + Date_Added);
			tvStatus.setText("Status : " + Status);
			// Html.fromHtml decodes an entity-encoded currency symbol before the text is joined.
			// For example, a symbol "$", a total of 12.5 and three items give "Total : $" plus the
			// formatted 12.5 and " / 3 items".
			tvTotals.setText("Total : "
					+ Html.fromHtml(ordhis.currency_symbol
							+ Const.format.format(OrderTotal)) + " / "
					+ ProductSize + " items");

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(getActivity(), singleOrderHistory.class);
						// For an object element, JSONArray.getString returns its JSON text, which
						// is passed on under "strOrder".
						intent.putExtra("strOrder", items.getString(position));
						
						startActivity(intent);
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return v;
		}

	}

}
