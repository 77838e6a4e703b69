/*
 * Shows the shopping cart in a fragment that refetches it from the shop API each time it starts.
 * UpdateCart pushes the reply's item count to the drawer activity and rebinds the list, and the
 * adapter draws one row per cart item followed by one row per price total. Tapping an item row
 * opens a product pager. The quantity control, the delete control and an accepted coupon each go
 * through CartOperation; when it reports a new cart string, that string is re-parsed into cart and
 * UpdateCart runs again. Placing an order needs a non-empty cart and sends signed-out users to
 * Login first, whose returned cart string is handled the same way. The cart field is the state
 * that all these paths read and replace.
 */
package com.quavodex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CartGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.interfaces.ICartOperation;
import com.quavodex.model.Cart;
import com.quavodex.model.CartItems;
import com.quavodex.model.CartOperation;
import com.quavodex.model.Total;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

public class CartView extends Fragment implements OnClickListener
{

	private static String TAG = CartView.class.getSimpleName();

	private View v;

	/**
	 * Host activity. onCreateView reassigns it from getActivity(), so the value given to the
	 * one-argument constructor is used only for setting the title there.
	 */
	public NavigationDrawer context;

	/**
	 * Most recently parsed cart. It is null until the first fetch or login result is parsed, which
	 * is why onClick checks it before use.
	 */
	private Cart cart;

	private ListView cartList;

	private TextView tvEmpty;

	private ErrorParser errrorParser;

	private ProgressDialog pDialog;

	/**
	 * Rebuilt on every UpdateCart call whose item count is non-zero.
	 */
	private CartItemsAdapter adapter;

	private EditText edtCupon;

	/**
	 * No-argument constructor used when the framework recreates the fragment; context is then
	 * filled in by onCreateView.
	 */
	public CartView() {
	}

	public CartView(NavigationDrawer _context)
	{
		this.context = _context;
		_context.setTitle(_context.getResources().getString(R.string.app_name));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.cart_view, container, false);
		// Requires the host activity to be a NavigationDrawer; any other host throws
		// ClassCastException here.
		context = (NavigationDrawer) getActivity();
		context.setActionBarTitle("My Cart");
		this.v = v;
		// Shared by both network requests, shown in their onStart and hidden in onFinish; it
		// cannot be cancelled, so the screen stays blocked until the request finishes.
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		cartList = (ListView) v.findViewById(R.id.lvMainNav_lvCart);
		tvEmpty = (TextView) v.findViewById(R.id.empty);
		v.findViewById(R.id.tv_apply_coupon_code).setOnClickListener(this);
		v.findViewById(R.id.ll_place_order).setOnClickListener(this);
		errrorParser = new ErrorParser(context);

		return v;
	}

	@Override
	public void onStart() {
		// Runs on every start, before the superclass call, so the cart is reloaded whenever the
		// fragment becomes visible again.
		getCartItems();
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored; only a successful return from Login is handled.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case Const.REQUEST_CODE_LOGIN_ACTIVITY:
				Log.d(TAG,"here");
				try
				{
					// Login returns the cart as JSON under "strCart". A missing intent or a parse
					// error is printed and leaves the list as it was.
					cart = new CartGetter().getCartItems(data.getStringExtra("strCart"));

					UpdateCart();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
		case R.id.tv_apply_coupon_code:
			// Both buttons need a non-null cart with at least one item; otherwise the same text
			// error is shown.
			if(cart != null && cart.cart_items !=null && cart.cart_items.size() > 0) {
				ApplyCouponCode();
			}else {

				errrorParser.showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");

			}
			break;

		case R.id.ll_place_order:
			if(cart != null && cart.cart_items !=null && cart.cart_items.size() > 0) {
				// Signed-out users go to Login for a result that onActivityResult handles;
				// signed-in users open a new NavigationDrawer on the checkout pager.
				if(!AppController.getInstance().isLogin) 
				{

					startActivityForResult(new Intent(context, Login.class),
							Const.REQUEST_CODE_LOGIN_ACTIVITY);
				}
				else
				{
					Intent intent = new Intent(context, NavigationDrawer.class);
					Bundle b = new Bundle();
					b.putInt("ACTIVITY_CODE", Const.ACTIVITY_CHECKOUT_PAGER);
					intent.putExtras(b);
					startActivity(intent);
				}
			}else {

				errrorParser.showTextError("There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.");

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a full-height input dialog with a transparent background. Pressing OK with an empty
	 * field shows a warning and keeps the dialog open; otherwise the dialog closes and the code is
	 * passed to applyCode.
	 */
	private void ApplyCouponCode() {

		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00000000")));
		dialog.setContentView(R.layout.input_dialog_layout);

		final EditText tvValue = ((EditText) dialog.findViewById(R.id.edtValue));
		tvValue.setHint("Enter Coupon Code");

		dialog.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String couponCode = tvValue.getText().toString();
						if(!couponCode.equals(""))
						{
							dialog.dismiss();
							applyCode(couponCode);
						}
						else
						{
							errrorParser.showTextError("Warning: Please enter a coupon code!");
						}
					}
				});

		dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Posts the coupon code to the shop API, adding the session key only when logged in. On a
	 * result of "success", the message of the first info entry is shown as a toast; only an exact
	 * match of the text checked below triggers a cart refetch through CartOperation, whose
	 * callback replaces cart and redraws the list.
	 */
	private void applyCode(String couponCode) {

		RequestParams params = new RequestParams();
		params.put("method", "KanCart.Coupons_update");
		if (AppController.getInstance().isLogin)
		{
			params.put("session", AppController.getInstance().sessionKey);	
		}

		Log.d(TAG, "Code: " + couponCode);

		params.put("dc_redeem_code", couponCode);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		AppController
		.getInstance()
		.client
		.post(Const.URL1,
				params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String res = new String(arg2);
					Log.d(TAG, "response " + res);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success")) {
						jobj  = jobj.getJSONArray("info").getJSONObject(0);
						String msg = jobj.getString("message");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						
						// Other success messages are shown but leave the cart untouched; the
						// comparison is exact and case-sensitive.
						if(msg.equals("Coupon code apply sucessfully"))
						{
							CartOperation cart_operation = new CartOperation(context);
							cart_operation.getCart();
							cart_operation.setCartListener(new ICartOperation() {
								@Override
								public void onCartChanged(String strCart) {
									try {
										cart = new CartGetter()
										.getCartItems(strCart);

										UpdateCart();
										edtCupon.setText("");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					} else {
						// On a non-success result, info is read as an object rather than the array
						// used on success, and its err_msg is shown.
						jobj  = jobj.getJSONObject("info");
						new ErrorParser(context).showTextError(jobj.getString("err_msg"));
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	
	}

	/**
	 * Posts a cart-get request. On "success" the info object is serialized again and parsed by
	 * CartGetter into cart, then drawn by UpdateCart; otherwise info.err_msg is shown. JSON or
	 * parse errors are printed and leave the current cart in place.
	 */
	public void getCartItems()
	{
		RequestParams params = new RequestParams();
		params.put("method", "KanCart.ShoppingCart.Get");

		// When not logged in, the session parameter is left out of the request.
		if (AppController.getInstance().isLogin)
			params.put("session", AppController.getInstance().sessionKey);

		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);
		AppController
		.getInstance()
		.client
		.post(Const.URL1,
				params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					String res = new String(arg2);
					JSONObject jobj = new JSONObject(res);
					Log.d(TAG, "response: " + res);
					if (jobj.getString("result").equals("success")) {
						jobj  = jobj.getJSONObject("info");
						cart = new CartGetter().getCartItems(jobj.toString());

						UpdateCart();
					} else {
						jobj  = jobj.getJSONObject("info");
						new ErrorParser(context).showTextError(jobj.getString("err_msg"));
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});

	}

	private void SelectCart()
	{
		cartList.setVisibility(View.VISIBLE);
	}

	/**
	 * Requires cart to be non-null. It publishes the item count to AppController and the drawer,
	 * then either binds a fresh adapter or, when the count is zero, removes the adapter so tvEmpty
	 * shows in place of the list.
	 */
	public void UpdateCart()
	{	
		AppController.getInstance().cartItem = cart.cart_items_count;
		context.SetCartSize(""+AppController.getInstance().cartItem);

		// The empty test uses the server-reported cart_items_count, not cart_items.size().
		if (cart.cart_items_count != 0)
		{
			// Captured once so that only taps on item rows open products. For example, with 3
			// items and 2 totals, positions 0 to 2 open products and positions 3 to 4 are ignored.
			final int size = cart.cart_items.size();
			adapter = new CartItemsAdapter();

			cartList.setAdapter(adapter);
			cartList.setOnItemClickListener(new OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					if (position < size)
					{
						// Passes the ids and titles of every item so the pager can cover the whole
						// cart, starting at the tapped position; each item_id must be a decimal
						// int string or parseInt throws.
						int[] ProductIdArray = new int[cart.cart_items.size()];
						String[] ProductNameArray = new String[cart.cart_items.size()];
						for (int i = 0; i < cart.cart_items.size(); i++)
						{
							ProductIdArray[i] = Integer
									.parseInt(cart.cart_items.get(i).item_id);
							ProductNameArray[i] = cart.cart_items.get(i).item_title;
						}

						Intent intent = new Intent(context, NavigationDrawer.class);
						Bundle b = new Bundle();
						b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
						b.putInt("SelectedProductPage", position);
						b.putIntArray("ProductIdArray", ProductIdArray);
						b.putStringArray("ProductNameArray", ProductNameArray);
						intent.putExtras(b);
						context.startActivity(intent);
					}
				}
			});

		}
		else
		{
			// Without an adapter, the ListView shows tvEmpty in its place.
			cartList.setEmptyView(tvEmpty);
			cartList.setAdapter(null);
		}

		// Runs in both branches, so the list area is made visible either way.
		SelectCart();
	}

	/**
	 * Reads the item and price-total lists captured at construction; when cart is replaced, the
	 * lists only change because UpdateCart builds a new adapter.
	 */
	public class CartItemsAdapter extends BaseAdapter
	{
		ArrayList<CartItems> cartItems;
		ArrayList<Total> cartTotal;
		Typeface font,font_light;

		public CartItemsAdapter()
		{
			cartItems = cart.cart_items;
			cartTotal = cart.price_infos;

			font = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Roman.otf");
			font_light = Typeface.createFromAsset(context.getAssets(),
					"fonts/HelveticaNeueLTPro-Lt.otf");
		}

		@Override
		public int getCount()
		{
			// Item rows come first, then total rows; for example, 2 items and 3 totals give 5
			// rows.
			return (cartItems.size() + cartTotal.size());
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on each call; the position selects the item layout or, past the
			// last item, the total layout.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			if (position < cartItems.size())
			{
				v = inflater.inflate(R.layout.single_cart_item, null, false);

				TextView tvName = (TextView) v
						.findViewById(R.id.tvCartItem_name);

				TextView tvOptions = (TextView) v
						.findViewById(R.id.tvCartItem_Options);

				TextView tvPrice = (TextView) v
						.findViewById(R.id.tvCartItem_Price);

				TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);

				ImageView ivThumb = (ImageView) v
						.findViewById(R.id.ivCartItem_thumbnail);

				String img = cartItems.get(position).thumbnail_pic_url;
				// Items without a thumbnail URL keep the layout's default image; the others load
				// through the shared Picasso instance with logo1 as the placeholder.
				if (img != null)
				{
					AppController
					.getInstance()
					.picasso
					.load(img)
					.fit()
					.placeholder(R.drawable.logo1)
					.into(ivThumb);
				}


				// The title is wrapped in a font tag so Html.fromHtml renders it in that color;
				// trim drops surrounding whitespace first.
				String strProductName = "<font color=#717171>"
						+ cartItems.get(position).item_title.trim() + "</font>";

				tvName.setText(Html.fromHtml(strProductName));

				tvOptions.setText(cartItems.get(position)
						.display_skus);

				// Shows the line total, not the unit price: a unit price of 12.5 with qty 3 gives
				// 37.5 before Const.format and the currency prefix are applied.
				double total = cartItems.get(position).item_price
						* cartItems.get(position).qty;
				tvPrice.setText(Html.fromHtml(Const.strCurrency + Const.format.format(total)));

				tvQty.setText(String.valueOf(cartItems.get(position).qty));

				// Tapping the quantity opens the quantity dialog for this row's index.
				tvQty.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						displayQtyPopUp(position);
					}
				});
				v.findViewById(R.id.img_delete).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removal is keyed by cart_item_id, which identifies the cart line, not by
						// the product's item_id.
						String key = cart.cart_items.get(position).cart_item_id ;
						Log.d(TAG,"KEY : " + key);
						CartOperation cart_operation = new CartOperation(context);
						cart_operation.RemoveCart(key);
						cart_operation.setCartListener(new ICartOperation() {
							@Override
							public void onCartChanged(String strCart) {
								try {
									cart = new CartGetter()
									.getCartItems(strCart);

									UpdateCart();

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					}
				});
			}
			else
			{
				// rows after the cart items show the price totals
				int temp_pos = position - cartItems.size();
				// With 2 items, position 3 gives temp_pos 1, the second price total.
				v = inflater.inflate(R.layout.cart1, null, false);
				TextView tvName = (TextView) v.findViewById(R.id.tv_label);
				TextView tvValue = (TextView) v.findViewById(R.id.tv_label_value);

				tvValue.setText(Html.fromHtml(Const.strCurrency + Const.format.format(cartTotal.get(temp_pos).price)));
				tvName.setText(cartTotal.get(temp_pos).name.trim());
			}
			return v;
		}
	}

	/**
	 * Uses the same dialog as the coupon input but limits typing to numbers. A non-empty value
	 * sends doChangeQuantity for the item at pos and closes the dialog, and the returned cart
	 * string is parsed into cart and drawn again.
	 */
	public void displayQtyPopUp(final int pos)
	{
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#00000000")));
		dialog.setContentView(R.layout.input_dialog_layout);

		final EditText tvValue = ((EditText) dialog.findViewById(R.id.edtValue));
		tvValue.setHint("Enter Quantity unit");
		tvValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.findViewById(R.id.btnOk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						String quantity = tvValue.getText().toString();
						if(!quantity.equals(""))
						{
							CartItems cartItem = cart.cart_items.get(pos);
							String key = cartItem.cart_item_id;
							Log.d(TAG,"KEY : " + key);
							CartOperation cart_operation = new CartOperation(context);
							// Zero is passed through unchanged. A value above Integer.MAX_VALUE
							// makes parseInt throw NumberFormatException inside this click
							// handler.
							cart_operation.doChangeQuantity(key, Integer.parseInt(quantity));
							cart_operation.setCartListener(new ICartOperation() {
								@Override
								public void onCartChanged(String strCart) {
									try {
										cart = new CartGetter()
										.getCartItems(strCart);
										UpdateCart();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							dialog.dismiss();	
						}
						else
						{
							errrorParser.showTextError("Warning: Please enter a quantity!");
						}
					}
				});

		dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
}
