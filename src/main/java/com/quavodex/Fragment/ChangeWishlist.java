/*
 * Lists the logged-in user's wishlist and lets items be opened or removed. WishlistOperation posts
 * either a view or a remove request. On a successful view it builds the list and adapter, wires
 * row taps to open the product pager in NavigationDrawer, and saves every product id to TinyDB
 * under "love_ids". On a successful remove it takes the id out of "love_ids", drops the row from
 * the shared list and rebuilds the adapter. The adapter's remove links call back into
 * WishlistOperation, so the fragment's wishlist field and the adapter's items refer to the same
 * list.
 */
package com.quavodex.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.JSONParser.UserGetter;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.wishlist;
import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/** Wishlist from User side */
public class ChangeWishlist extends Fragment {
	String TAG = ChangeWishlist.class.getSimpleName();

	private ProgressDialog pDialog;
	ListView lv_history;
	WishListAdapter adapter;
	/**
	 * Null until a view request succeeds; row taps and removals both read and change this list.
	 */
	ArrayList<wishlist> wishlist;

	Menu menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.order_history, container, false);
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		lv_history = (ListView) v.findViewById(R.id.lv_order_list);
		// The empty view also shows when no adapter is set, which is what a logged-out user sees,
		// since no request is made.
		lv_history.setEmptyView(v.findViewById(R.id.empty));
		
		/* Load the wishlist only for a logged-in user */
		if (AppController.getInstance().isLogin) {
			WishlistOperation("KanCart.Wishlist.View", 0, 0);
		}

		return v;
	}

	/**
	 * productID is sent as item_id only for removals, and index is the list position to drop once
	 * the server confirms. A view call passes 0 for both.
	 */
	private void WishlistOperation(final String method, final int productID, final int index) {
		RequestParams params = new RequestParams();
		params.put("method", method);
		if (method.equals("KanCart.Wishlist.Remove"))
			params.put("item_id", productID);
		// The session is always sent here, with no login check inside this method.
		params.put("session", AppController.getInstance().sessionKey);
		params.put("language", Const.strLanguage);
		params.put("format", "JSON");
		params.put("currency", Const.strCurrencyCode);

		AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					String res = new String(response);
					JSONObject jobj = new JSONObject(res);
					if (jobj.getString("result").equals("success")) {
						TinyDB tinydb = new TinyDB(getActivity());
						// Any method other than the view call is handled as a removal.
						if (method.equals("KanCart.Wishlist.View")) {
							jobj = jobj.getJSONObject("info");
							wishlist = new UserGetter().getWishlist(jobj);
							adapter = new WishListAdapter(getActivity(), wishlist);
							lv_history.setAdapter(adapter);

							lv_history.setAdapter(adapter);
							lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

									// The id and name arrays cover the whole list, so the pager
									// can move through every wishlist item starting at the tapped
									// one. Example: with three items, tapping the second sends
									// SelectedProductPage 1.
									int[] ProductIdArray = new int[wishlist.size()];
									String[] ProductNameArray = new String[wishlist.size()];
									for (int i = 0; i < wishlist.size(); i++) {
										ProductIdArray[i] = wishlist.get(i).product_id;
										ProductNameArray[i] = wishlist.get(i).product_name;
									}
									Intent intent = new Intent(getActivity(), NavigationDrawer.class);
									Bundle b = new Bundle();
									b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
									b.putInt("SelectedProductPage", pos);
									b.putIntArray("ProductIdArray", ProductIdArray);
									b.putStringArray("ProductNameArray", ProductNameArray);
									intent.putExtras(b);
									startActivity(intent);
								}
							});
							// "love_ids" is replaced by the ids from the server's current list.
							ArrayList<Integer> loveArray = new ArrayList<>();
							for (wishlist item : wishlist) {
								loveArray.add(item.product_id);
							}
							tinydb.putListInt("love_ids", loveArray, getActivity());
						}
						else {
							Toast.makeText(getActivity(), "Product are removed in wishlist", Toast.LENGTH_SHORT).show();
							ArrayList<Integer> loveArray = tinydb.getListInt("love_ids", getActivity());
							// Boxing the id makes remove(Object) drop that value; passing a plain
							// int would instead remove the element at that position.
							loveArray.remove(new Integer(productID));
							tinydb.putListInt("love_ids", loveArray, getActivity());
							// Removes by position, so index must match the row's current place in
							// the shared list.
							wishlist.remove(index);
							adapter = new WishListAdapter(getActivity(), wishlist);
							lv_history.setAdapter(adapter);
						}

					}
					else {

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
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the dialog closes either way.
				pDialog.dismiss();
			}
		});
	}

	/**
	 * Holds the same list object the fragment passes in, so removals made through the fragment's
	 * field show up here once the adapter is rebuilt.
	 */
	public class WishListAdapter extends BaseAdapter {
		Context context;
		ArrayList<wishlist> items;

		public WishListAdapter(Context context, ArrayList<wishlist> ar_list) {
			this.context = context;
			items = ar_list;
		}

		@Override
		public int getCount() {
			return items.size();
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
			// A new row is inflated on every call, and convertView is never reused.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.single_wishlist_item, null, false);

			TextView tvName = (TextView) v.findViewById(R.id.tv_wishlist_name);
			TextView tvStock = (TextView) v.findViewById(R.id.tv_wishlist_stock);
			TextView tvPrice = (TextView) v.findViewById(R.id.tv_wishlist_price);
			TextView tvSpecial = (TextView) v.findViewById(R.id.tv_wishlist_special);
			ImageView ivThumImg = (ImageView) v.findViewById(R.id.iv_wishlist_img);
			tvName.setText(items.get(position).product_name);
			// Any quantity above zero counts as in stock.
			if (items.get(position).product_qty > 0) {
				tvStock.setText("In Stock");
			}
			else {
				tvStock.setText("Out Of Stock");
			}

			tvPrice.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position).product_price)));
			// A special_price of "false" means no offer. Any other value is parsed as a double,
			// the normal price is struck through and the offer price is shown. Because rows are
			// never reused, the strike-through flag never has to be cleared.
			if (!items.get(position).special_price.equals("false")) {
				tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				tvSpecial.setVisibility(View.VISIBLE);
				tvSpecial.setText(Html.fromHtml(Const.strCurrency + Const.format.format(Double.parseDouble(items.get(position).special_price))));
			}
			AppController.getInstance().picasso.load(items.get(position).thumb_image).fit().placeholder(R.drawable.logo1).into(ivThumImg);

			TextView tvRemove = (TextView) v.findViewById(R.id.tv_remove_address);
			// Copied into a final local so the click listener can capture it.
			final int id = items.get(position).product_id;
			tvRemove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The index comes from indexOf on the fragment's list, which is the same list
					// as items, so it points at this row's entry.
					WishlistOperation("KanCart.Wishlist.Remove", id, wishlist.indexOf(items.get(position)));
				}
			});

			return v;

		}

	}

}
