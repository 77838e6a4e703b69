/*
 * Shows the order's items and price totals, fetched from the server, and sends the order when the
 * confirm button is tapped. The Done request carries the chosen payment code and comments; for
 * authorizenet_aim it also carries card fields read from the bundle. For paypalwpp, the Done
 * response gives a token and a redirect URL, the paymentStep activity is started, and a successful
 * result posts a Pay request with that token. Each successful path ends in getCart, which stores
 * the cart count and restarts NavigationDrawer in a fresh task. One progress dialog is shown and
 * closed around every request.
 */
package com.quavodex.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CartGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Cart;
import com.quavodex.model.CartItems;
import com.quavodex.model.PaymentMethodModel;
import com.quavodex.model.Total;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfirmOrder extends Fragment {
	/**
	 * This is the checkout pager, not an Android Context; it supplies the header step, the session
	 * and the hosting activity.
	 */
	private CheckoutPager context;
	ListView lvCartItems;
	private UserGetter parser;
	private String TAG = ConfirmOrder.class.getSimpleName();
	private String sessionID;
	Button btn_confirm;
	private JSONObject jobjCheckout;
	private String SelectedPaymentMethod;
	/**
	 * The five card fields stay null unless the payment code is authorizenet_aim.
	 */
	private String strCardOwner = null;
	private String strCardNumber = null;
	private String strCardCvc = null;
	private String expiryMonth = null;
	private String expiryYear = null;
	private String Comments;

	private ProgressDialog pDialog;

	private Bundle bundle;

	/**
	 * Used when the system recreates the fragment; context then stays null, and onCreateView
	 * rebuilds its state from the arguments.
	 */
	public ConfirmOrder() {
	}

	/**
	 * The values are stored both in fields and in the arguments, so a recreated instance can read
	 * them back in onCreateView.
	 */
	public ConfirmOrder(CheckoutPager context, String SelectedPaymentMethod, Bundle bundle, String Comments) {
		Bundle args = new Bundle();
		args.putString("SelectedPaymentMethod", SelectedPaymentMethod);
		args.putBundle("bundle", bundle);
		args.putString("Comments", Comments);
		setArguments(args);
		// Marks Confirm Order (index 4) in the header as soon as this step is built.
		context.updateHederStep(4);
		this.context = context;
		this.sessionID = context.sessionID;
		this.SelectedPaymentMethod = SelectedPaymentMethod;
		this.bundle = bundle;
		this.Comments = Comments;
		// A single dialog is shared by all four requests; each request shows it in onStart and
		// closes it in onFinish.
		pDialog = new ProgressDialog(context.getActivity());
		pDialog.setMessage(context.getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (context == null) {
			// recreated by the system: the pager, its header step and the dialog come back
			context = (CheckoutPager) getFragmentManager().findFragmentById(R.id.frame_container);
			context.updateHederStep(4);
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.loading));
			pDialog.setCancelable(false);
			SelectedPaymentMethod = getArguments().getString("SelectedPaymentMethod");
			bundle = getArguments().getBundle("bundle");
			Comments = getArguments().getString("Comments");
		}
		View v = inflater.inflate(R.layout.layout_confirm_order, container,
				false);
		lvCartItems = (ListView) v.findViewById(R.id.lv_confirm_order);
		btn_confirm = (Button) v.findViewById(R.id.btn_confirm_order);
		parser = new UserGetter();
		// The detail request only starts here; its response fills the list later.
		cartitemlist();
		// The button is wired at once, so it can be tapped before the list has loaded.
		conform_Click(bundle);

		return v;
	}

	/**
	 * Resolves the selected payment code to a model through UserGetter, and for authorizenet_aim
	 * copies the five card values out of the bundle. The listener captures that model, so each tap
	 * sends a Done request with it and with the comments.
	 */
	private void conform_Click(Bundle bandle) {

		final PaymentMethodModel selectedPaymentModel = parser.getPaymentMethod(SelectedPaymentMethod);
		if (selectedPaymentModel.pm_code.equals("authorizenet_aim")) {
			strCardOwner = bandle.getString("cardOwner");
			strCardNumber = bandle.getString("cardNumber");
			expiryYear = bandle.getString("expiryYear");
			expiryMonth = bandle.getString("expiryMonth");
			strCardCvc = bandle.getString("cardCVC");
		}
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckoutConfirm(selectedPaymentModel, Comments);
			}
		});
	}

	/**
	 * The common parameters are always sent. paypalwpp adds the return, cancel and flow fields,
	 * authorizenet_aim adds the card fields, and any other code sends only the common set.
	 */
	private void CheckoutConfirm(final PaymentMethodModel SelectedPaymentMethod, final String Comment) {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Checkout.Done");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		params.put("payment_method", SelectedPaymentMethod.pm_code);
		params.put("comments", Comment);

		if (SelectedPaymentMethod.pm_code.equals("paypalwpp"))
		{
			params.put("return_url", "http://shop.example/zenapp");
			params.put("cancel_url", "http://shop.example/zenapp");
			params.put("markflow", "1");
			params.put("clearSess", "1");
			params.put("stage", "final");
		} else if (SelectedPaymentMethod.pm_code.equals("authorizenet_aim")) {

			params.put("authorizenet_aim_cc_owner", strCardOwner);
			params.put("authorizenet_aim_cc_number", strCardNumber);
			params.put("authorizenet_aim_cc_expires_month", expiryMonth);
			params.put("authorizenet_aim_cc_expires_year", expiryYear);
			params.put("authorizenet_aim_cc_cvv", strCardCvc);

		}

		AppController
				.getInstance()
				.client
				.post(Const.URL1,
				  params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody,
							  Throwable error) {
				Log.d(TAG, "onFailure");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
						  byte[] response) {
				Log.d(TAG, "onsuccess");
				try {
					String res = new String(response);
					Log.d(TAG, "CheckoutConfirm response" + res);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success")) {
						jobj = jobj.getJSONObject("info");

						if (SelectedPaymentMethod.pm_code.equals("paypalwpp"))
						{
							// Kept in a field because completePayPalPayment needs it after
							// paymentStep returns to onActivityResult.
							Token = jobj.getString("token");
							String paypal_redirect_url = jobj.getString("paypal_redirect_url");

							Intent i = new Intent(getActivity(), paymentStep.class);
							i.putExtra("paypal_redirect_url", paypal_redirect_url);
							// Started from the fragment, so the result comes back to this
							// fragment's onActivityResult with this request code.
							startActivityForResult(i, Const.REQUEST_CODE_SET_PAYMENT_STEP);

						} else {
							Toast.makeText(getActivity(), "SUCCESSFULLY ORDER CONFIRM", Toast.LENGTH_SHORT).show();
							// Methods other than paypalwpp need no further step, so the order is
							// finished and the cart is refreshed at once.
							getCart();
						}


					} else {
						// A result other than success carries its message in info.err_msg, which
						// ErrorParser shows.
						jobj = jobj.getJSONObject("info");
						(new ErrorParser(getActivity()))
								.showTextError(jobj
										.getString("err_msg"));
					}
				} catch (Exception e) {
					// Any JSON error, such as a missing key, is printed and dropped; onFinish
					// still closes the dialog.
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

	};
    private void getCart() {
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");
		// The session is sent only when the user is logged in.
		if (AppController.getInstance().isLogin) {
			params.put("session", AppController.getInstance().sessionKey);
		}
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency",  Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post(Const.URL1, params,
			  new AsyncHttpResponseHandler() {

				  @Override
				  public void onSuccess(int statusCode,
							Header[] headers,
							byte[] response) {
					  try {
						  String res = new String(response);
						  JSONObject jobj = new JSONObject(res);
						  Log.d(TAG, "response: " + res);
						  if (jobj.getString("result").equals(
								  "success")) {
							  jobj = jobj.getJSONObject("info");
							  Cart cart = new CartGetter()
									  .getCartItems(jobj
											  .toString());
							  // Stores the new item count in AppController for the rest of the
							  // app.
							  AppController.cartItem = cart.cart_items_count;
							  Intent i = new Intent(context.getActivity(),NavigationDrawer.class);
							  // NEW_TASK with CLEAR_TASK starts the drawer as the only activity of
							  // a fresh task, dropping the existing activities together with the
							  // checkout steps.
							  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							  startActivity(i);
							  context.getActivity().finish();
						  } else {
							  jobj = jobj
									  .getJSONObject("info");
							  (new ErrorParser(getActivity()))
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
					  pDialog.hide();
				  }

				  @Override
				  public void onFailure(int statusCode,
							Header[] headers,
							byte[] responseBody,
							Throwable error) {

				  }
			  });

	}

	/**
	 * Requests the checkout detail and, on success, shows the items of the first review order
	 * followed by the price totals.
	 */
	private void cartitemlist() {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Checkout.Detail");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency",  Const.strCurrencyCode);

		AppController
				.getInstance()
				.client
				.post(Const.URL1,
				  params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
							  byte[] responseBody,
							  Throwable error) {
						  Log.d(TAG, "onFailure");
					  }

					  @Override
					  public void onSuccess(int statusCode,
								Header[] headers, byte[] response) {

						  Log.d(TAG, "onsuccess");
						  try {
							  String res = new String(response);
							  Log.d(TAG, "response" + res);
							  JSONObject jobj = new JSONObject(res);
							  if (jobj.getString("result").equals("success")) {
								  jobjCheckout = jobj.getJSONObject("info");
								  // Only the first entry of review_orders supplies items; it is
								  // passed to the parser as JSON text.
								  String strItem = jobjCheckout.getJSONArray("review_orders").getJSONObject(0).getString("cart_items");
								  String strTotal = jobjCheckout.getJSONArray("price_infos").toString();
								  CartItemsAdapter cartItemAdapter = new CartItemsAdapter(getActivity(),
										  parser.getCartItems(strItem),
										  parser.getCartTotal(strTotal));
								  // The adapter is set only on success; after an error or a
								  // failure, the list stays empty.
								  lvCartItems.setAdapter(cartItemAdapter);
							  } else {
								  jobj = jobj.getJSONObject("info");
								  (new ErrorParser(getActivity()))
										  .showTextError(jobj.getString("err_msg"));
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
	 * Lists the cart items first and the price totals after them in one list.
	 */
	private class CartItemsAdapter extends BaseAdapter {
		Context context;
		ArrayList<CartItems> cartItems;
		ArrayList<Total> cartTotal;

		public CartItemsAdapter(Context c, ArrayList<CartItems> cartItems,
					ArrayList<Total> cartTotal) {
			context = c;
			this.cartItems = cartItems;
			this.cartTotal = cartTotal;
		}

		@Override
		public int getCount() {
			// Three items and two totals give five rows.
			return cartItems.size() + cartTotal.size();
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

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View v;
			// Rows below the item count show items; the remaining rows show totals.
			if (position < cartItems.size()) {
				v = inflater.inflate(R.layout.single_cart, null, false);

				TextView tvName = (TextView) v
						.findViewById(R.id.tvCartItem_name);
				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);
				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);
				TextView tvUnitPrice = (TextView) v
						.findViewById(R.id.tvCartItem_unitPrice);

				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
				tvName.setText(cartItems.get(position).item_title.trim());
				tvName.setSingleLine(true);
				tvName.setEllipsize(TextUtils.TruncateAt.END);

				tvOptions.setText(cartItems.get(position).display_skus);
				// The line total is unit price times quantity; for example, 12.5 × 2 gives 25.0,
				// which Const.format formats after the currency prefix.
				double total = cartItems.get(position).item_price * cartItems.get(position).qty;
				// The text goes through Html.fromHtml, so markup in the currency prefix is
				// rendered rather than shown as plain text.
				tvPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(total)));
				tvQty.setText(String
						.valueOf(cartItems.get(position).qty));
				tvUnitPrice.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartItems.get(position).item_price)));
			} else {
				// Shifts the row index into the totals list; with three items, row 4 gives index
				// 1, the second total.
				int temp_pos = position - cartItems.size();
				v = inflater.inflate(R.layout.cart1, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tv_label);
				TextView tvValue = (TextView) v.findViewById(R.id.tv_label_value);
				tvValue.setText(Html.fromHtml(Const.strCurrency
						+ Const.format.format(cartTotal.get(temp_pos).price)));
				tvName.setText(cartTotal.get(temp_pos).name.trim());
			}
			return v;
		}

	}

	/**
	 * Set from the Done response for paypalwpp and sent by completePayPalPayment.
	 */
	private String Token;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK continues; a cancelled or any other result leaves the order unpaid here.
		if (resultCode == Activity.RESULT_OK) {

		switch (requestCode)
		{
			case Const.REQUEST_CODE_SET_PAYMENT_STEP: {

				Toast.makeText(getActivity(), "PAY SUCCESSFULLY", 2000).show();

				// The token saved from the Done response is used to complete the payment on the
				// server.
				completePayPalPayment();
			}break;



		}

		}
	}

	/**
	 * Sends the Pay request with the stored token; on success it shows a toast and ends through
	 * getCart, as a Done request for any other payment code does.
	 */
	private void completePayPalPayment(){
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.PayPalEC.Pay");
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		params.put("token", Token);
		 AppController
				.getInstance()
				.client
				.post(Const.URL1,
					  params, new AsyncHttpResponseHandler() {
						  @Override
						  public void onFailure(int statusCode, Header[] headers,
												byte[] responseBody,
												Throwable error) {
							  Log.d(TAG, "onFailure");
						  }

						  @Override
						  public void onSuccess(int statusCode,
												Header[] headers, byte[] response) {
							  Log.d(TAG, "onsuccess");
							  try {
								  String res = new String(response);
								  Log.d(TAG, "response" + res);
								  JSONObject jobj = new JSONObject(res);
								  if (jobj.getString("result").equals("success")) {
									  // The object is discarded, but getJSONObject throws when
									  // info is missing, which skips the toast and getCart.
									  jobj.getJSONObject("info");

									  Toast.makeText(getActivity(), "SUCCESSFULLY ORDER CONFIRM", 2000).show();
									  getCart();

								  } else {
									  jobj = jobj.getJSONObject("info");
									  (new ErrorParser(getActivity()))
											  .showTextError(jobj.getString("err_msg"));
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
