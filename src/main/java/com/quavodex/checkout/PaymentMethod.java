/*
 * Runs the third checkout step: it fetches the cart's checkout detail, lists its payment_methods
 * as single-choice radio rows and, on Next, hands the chosen entry to a ConfirmOrder child of the
 * pager. Card payments with code authorizenet_aim first open Payment_Details_Authorise and
 * continue only when it returns RESULT_OK, passing its extras along as bundle. MethodAdapter keeps
 * the raw JSON array and the selected index, which onClick and onActivityResult read back. The
 * adapter exists only after the detail request succeeds, so Next can only show an error until
 * then.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.R;
import com.quavodex.model.PaymentMethodModel;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethod extends Fragment implements View.OnClickListener {
	private ListView lv_method;
	private static String TAG = DeliveryMethod.class.getSimpleName();
	private CheckoutPager context;
	/**
	 * Extras returned by the card details activity; it stays null until such a result arrives and
	 * is passed to ConfirmOrder as it stands.
	 */
	private Bundle bundle;
	private JSONObject jobjCheckout;
	/**
	 * Passed on to ConfirmOrder and kept across recreation through onSaveInstanceState; within
	 * this class it is only assigned from saved state.
	 */
	String Comments;
	private MethodAdapter adapter;
	private ProgressDialog pDialog;
	/**
	 * JSON text of the chosen payment_methods entry, as returned by getSelectionMethod.
	 */
	private String SelectedPaymentMethod;
	private String strCardOwner = null,
			strCardNumber = null,
			strCardCvc = null,
			expiryMonth = null,
			expiryYear = null;
	private String sessionID;

	/**
	 * Used when the system recreates the fragment; context then stays null, which onCreateView
	 * detects.
	 */
	public PaymentMethod() {
	}

	/**
	 * Used for normal navigation: marks header step 3 and builds the loading dialog against the
	 * pager's activity.
	 */
	public PaymentMethod(CheckoutPager context) {
		super();
		context.updateHederStep(3);
		this.context = context;
		sessionID = context.sessionID;
		pDialog = new ProgressDialog(context.getActivity());
		pDialog.setMessage(context.getResources().getString(
				R.string.loading));
		pDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			// recreated by the system: the pager, its header step and the dialog come back
			context = (CheckoutPager) getFragmentManager().findFragmentById(R.id.frame_container);
			context.updateHederStep(3);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(false);
			// Restores the text written under the same key by onSaveInstanceState.
			Comments = savedInstanceState.getString("Comments");
		}
		View v = inflater.inflate(R.layout.delivery_method, container, false);
		lv_method = (ListView) v.findViewById(R.id.listview_deliveryMethod);
		v.findViewById(R.id.next).setOnClickListener(this);
		// The request runs on every view creation, so coming back to this step reloads the list,
		// and the new adapter resets the selection to the first method.
		initPaymentMethod();
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Comments", Comments);
	}

	/**
	 * Posts the checkout detail call; on a success result it builds the adapter from
	 * info.payment_methods, otherwise it shows info.err_msg. A network failure is only logged.
	 * onStart and onFinish bracket the request with the loading dialog.
	 */
	private void initPaymentMethod() {

		RequestParams params = new RequestParams();

		params.put("method", "KanCart.ShoppingCart.Checkout.Detail");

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
									// The bytes are decoded with the platform default charset.
									String res = new String(response);
									Log.d(TAG, "response" + res);
									JSONObject jobj = new JSONObject(res);

									// A missing result or info key throws JSONException, which the
									// catch below only prints, leaving the list empty and adapter
									// unset.
									if (jobj.getString("result").equals(
											"success")) {
										jobjCheckout = jobj
												.getJSONObject("info");

										JSONArray method = jobjCheckout
												.getJSONArray("payment_methods");

										adapter = new MethodAdapter(
												getActivity(), method);
										lv_method.setAdapter(adapter);

										// Runs after setAdapter because the sizing helper reads
										// the adapter back from the list.
										getListViewSize(lv_method);

									} else {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE_SET_PAYMENT_STEP matches the card details activity started in onClick. A
		// cancelled or backed-out result does nothing, so the user stays on this step.
		if (resultCode == Activity.RESULT_OK && requestCode == Const.REQUEST_CODE_SET_PAYMENT_STEP) {
			// Holds cardOwner, cardNumber, cardCVC, expiryMonth and expiryYear as put by
			// Payment_Details_Authorise.
			bundle = data.getExtras();

			SelectedPaymentMethod = adapter.getSelectionMethod();

			context.addChildFragment(new ConfirmOrder(context,
					SelectedPaymentMethod, bundle, Comments), "ConfirmOrder");

		}
	}

	@Override
	public void onClick(View v) {
		// Needs the loaded methods: without them there is nothing to choose.
		if (v.getId() == R.id.next) {
			// adapter is null until the detail request succeeds, and empty when the server lists
			// no methods.
			if (adapter == null || adapter.getCount() == 0) {
				new ErrorParser(getActivity()).showTextError("Please select a payment method!");
				return;
			}

			// Card payments collect the card details first
			if (adapter.getItem(adapter.selectposition).pm_code
					.equals("authorizenet_aim")) {
				startActivityForResult(new Intent(getActivity(),
						Payment_Details_Authorise.class), Const.REQUEST_CODE_SET_PAYMENT_STEP);
			} else {

				// bundle is passed as it stands, which is null unless a card result was stored
				// earlier.
				SelectedPaymentMethod = adapter.getSelectionMethod();

				context.addChildFragment(new ConfirmOrder(context,
						SelectedPaymentMethod, bundle, Comments),
						"ConfirmOrder");

			}

		}
	}

	// Sizes the list so that all rows show without scrolling
	private static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		// measure every row to get the total height
		int totalHeight = 0;
		for (int i = 0; i < myListAdapter.getCount(); i++) {
			View listItem = myListAdapter.getView(i, null, myListView);
			// Zero for both specs means MeasureSpec.UNSPECIFIED, so each row reports its natural
			// height.
			listItem.measure(0, 0);
			Log.d("view " + i + " size", "" + listItem.getMeasuredHeight());
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		// Dividers sit only between rows, hence count minus one: three rows of 100 px with 2 px
		// dividers give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
		myListView.setLayoutParams(params);
	}

	/**
	 * Single-choice adapter over the payment_methods JSON array; entries stay as raw JSON and are
	 * mapped with Jackson into PaymentMethodModel on each getItem call. selectposition is the
	 * choice the fragment reads back.
	 */
	public class MethodAdapter extends BaseAdapter {
		/**
		 * Starts at 0, so the first method is preselected.
		 */
		int selectposition = 0;
		private Context context;
		private JSONArray methods;
		private ObjectMapper objectMapper;

		public MethodAdapter(Context context, JSONArray methods) {
			super();
			this.context = context;
			this.methods = methods;
			this.objectMapper = new ObjectMapper();
		}

		@Override
		public int getCount() {
			return methods.length();
		}

		public String getSelectionMethod() {

			try {
				// Returns the entry at the selected index as JSON text, or null if the index is
				// out of range or reading fails.
				return methods.getString(selectposition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		public PaymentMethodModel getItem(int pos) {

			try {
				// Turns the entry into JSON text and maps it onto PaymentMethodModel; returns null
				// if mapping fails.
				return objectMapper.readValue(methods.getString(pos),
						PaymentMethodModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, final View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call, so each row gets its own listener bound to
			// its own position.
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.single_delivery_method, null, false);
			PaymentMethodModel pMethod = getItem(position);
			RadioButton rbutton = (RadioButton) v.findViewById(R.id.rdo_method);

			// setChecked runs before the listener is attached, so binding a row does not change
			// the selection.
			rbutton.setChecked(position == selectposition);
			rbutton.setText(pMethod.pm_title);

			rbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Any check change on a row makes it the selection; redrawing then unchecks
					// every other row.
					selectposition = position;
					notifyDataSetChanged();
				}
			});
			return v;
		}
	}
}
