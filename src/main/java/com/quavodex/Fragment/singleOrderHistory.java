/*
 * Shows one past order on an Android screen. The order arrives as JSON in the "strOrder" intent
 * extra, and Jackson turns it into an OrderDetails. The order's billing and shipping text views
 * are filled from it, and two adapters feed the two list views. One list shows product rows
 * followed by price total rows; the other shows the status history under a header row. Each list
 * gets a fixed height from getListViewSize, which measures rows through the adapter, so the
 * adapter must be set before that call. A popup on each product row can reorder the item: the sku
 * values are merged and posted to the shop API through the shared async client. The cart badge in
 * the custom action bar then shows the new count, and login state, session key, cart count and
 * Status_code are all read from the AppController singleton.
 */
package com.quavodex.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.CartGetter;
import com.quavodex.JSONParser.ErrorParser;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Cart;
import com.quavodex.model.OrderDetails;
import com.quavodex.model.OrderItems;
import com.quavodex.model.Order_historie;
import com.quavodex.model.Total;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class singleOrderHistory extends ActionBarActivity implements
        View.OnClickListener {
    /**
     * Filled from the "ORDER ID" extra in onCreate and written to the debug log; the screen's
     * contents come from the "strOrder" extra instead.
     */
    private String ORDER_ID = "";
    private TextView tv_orederId, tv_dateAdded, tv_paymentMethod, tv_shippingMethod,
            tv_payment_companyName, tv_payment_Name, tv_payment_address1, tv_payment_address2, tv_payment_city,
            tv_payment_country, tv_shipping_companyName, tv_shipping_Name, tv_shipping_address1,
            tv_shipping_address2, tv_shipping_city, tv_shipping_country;
    /**
     * Created in onCreate and shown when a reorder request starts. It is hidden when the request
     * finishes and dismissed in onDestroy.
     */
    private ProgressDialog pDialog;
    private Menu menu;
    private String TAG = singleOrderHistory.class.getSimpleName();
    /**
     * The cart count badge inside the custom action bar view. It is assigned only by SetActionBar.
     */
    private TextView tvCartProduct;
    ListView lv_order_history, lv_order_product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_order_history);
        // Must run before SetCartSize, because SetCartSize writes to tvCartProduct, which
        // SetActionBar assigns; in the other order the badge would still be null.
        SetActionBar();
        SetCartSize(AppController.getInstance().cartItem + "");
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while a reorder request is in flight.
        pDialog.setCancelable(false);
        ORDER_ID = getIntent().getStringExtra("ORDER ID");
        Log.d(TAG, "ID " + ORDER_ID);

        tv_orederId = (TextView) findViewById(R.id.tv_oreder_id);
        tv_dateAdded = (TextView) findViewById(R.id.tv_date_added);
        tv_paymentMethod = (TextView) findViewById(R.id.tv_payment_method);
        tv_shippingMethod = (TextView) findViewById(R.id.tv_shipping_method);
        tv_payment_companyName = (TextView) findViewById(R.id.tv_da_company_name);
        tv_payment_Name = (TextView) findViewById(R.id.tv_da_user_name);
        tv_payment_address1 = (TextView) findViewById(R.id.tv_da_address1);
        tv_payment_address2 = (TextView) findViewById(R.id.tv_da_address2);
        tv_payment_city = (TextView) findViewById(R.id.tv_da_postalCode_city);
        tv_payment_country = (TextView) findViewById(R.id.tv_da_zone_country);
        tv_shipping_companyName = (TextView) findViewById(R.id.tv_sa_company_name);
        tv_shipping_Name = (TextView) findViewById(R.id.tv_sa_user_name);
        tv_shipping_address1 = (TextView) findViewById(R.id.tv_sa_address1);
        tv_shipping_address2 = (TextView) findViewById(R.id.tv_sa_address2);
        tv_shipping_city = (TextView) findViewById(R.id.tv_sa_postalCode_city);
        tv_shipping_country = (TextView) findViewById(R.id.tv_sa_zone_country);
        lv_order_history = (ListView) findViewById(R.id.lv_order_history);
        lv_order_product = (ListView) findViewById(R.id.lv_order_history_product);
        boolean isLogin = AppController.getInstance().isLogin;
        try {
            // The order details are filled only for a logged-in user; otherwise every view keeps
            // its layout defaults.
            if (isLogin) {
                ObjectMapper objectMapper = new ObjectMapper();
                // An exception here or anywhere below ends the filling at that point and is
                // swallowed by the catch at the end, so views already set keep their text and the
                // rest keep their defaults.
                OrderDetails orderData = objectMapper.readValue(getIntent().getStringExtra("strOrder"), OrderDetails.class);
                // The date shown is taken from the last status entry. An empty order_status gives
                // lastpos -1, so get throws before any view is set.
                int lastpos = orderData.order_status.size() - 1;
                String Date_Added = orderData.order_status.get(lastpos).date_added;

                tv_orederId.setText("Order No." + orderData.order_id);
                tv_dateAdded.setText("Date Added: " + Date_Added);
                tv_paymentMethod.setText("Payment Method: " + orderData.payment_method.title);
                tv_shippingMethod.setText("Shipping Method: " + orderData.shipping_method.title);

                tv_payment_companyName.setText(orderData.billing_address.company);
                tv_payment_Name.setText(orderData.billing_address.firstname + " " + orderData.billing_address.lastname);
                tv_payment_address1.setText(orderData.billing_address.address1);
                // An empty second address line collapses the row with GONE, so no blank line takes
                // space in the address block.
                if (!orderData.billing_address.address2.equals("")) {
                    tv_payment_address2.setText(orderData.billing_address.address2);
                } else {
                    tv_payment_address2.setVisibility(View.GONE);
                }

                // Postcode and city share one line, separated by a space: postcode 12345 and city
                // Springfield give "12345 Springfield".
                tv_payment_city.setText(orderData.billing_address.postcode + " " + orderData.billing_address.city);
                tv_payment_country.setText(orderData.billing_address.state + " " + orderData.billing_address.country_name);

                tv_shipping_companyName.setText(orderData.shipping_address.company);
                tv_shipping_Name.setText(orderData.shipping_address.firstname + " " + orderData.shipping_address.lastname);
                tv_shipping_address1.setText(orderData.shipping_address.address1);
                if (!orderData.shipping_address.address2.equals("")) {
                    tv_shipping_address2.setText(orderData.shipping_address.address2);
                } else {
                    tv_shipping_address2.setVisibility(View.GONE);
                }

                tv_shipping_city.setText(orderData.shipping_address.postcode + " " + orderData.shipping_address.city);
                tv_shipping_country.setText(orderData.shipping_address.state + " " + orderData.shipping_address.country_name);

                final OrderHistoryProductAdapter adapterProduct = new OrderHistoryProductAdapter(singleOrderHistory.this, orderData.order_items, orderData.price_infos);
                lv_order_product.setAdapter(adapterProduct);
                // The row count passed must equal the adapter's getCount: two items and three
                // totals give 5 rows to measure.
                getListViewSize(lv_order_product, orderData.order_items.size() + orderData.price_infos.size());

                OrderHistoryAdapter adapterhistories = new OrderHistoryAdapter(singleOrderHistory.this, orderData.order_status);
                lv_order_history.setAdapter(adapterhistories);
                // The +1 covers the header row that OrderHistoryAdapter puts before the status
                // entries.
                getListViewSize(lv_order_history, orderData.order_status.size() + 1);

            }

        } catch (Exception e) {
        }
    }


    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity goes away keeps its window from outliving the
        // activity if a request is still showing it.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Gives the ListView a fixed height equal to the sum of its row heights plus the dividers
     * between them, so it shows all rows at once. For example, three rows of 100px with a 2px
     * divider give 300 + 2*2 = 304. The size passed must not exceed the adapter's count, or
     * getView reads past the data.
     */
    public static void getListViewSize(ListView myListView, int size) {
        ListAdapter myListAdapter = myListView.getAdapter();
        // A list with no adapter has nothing to measure, so its height is left unchanged.
        if (myListAdapter == null) {
            return;
        }
        // measure every row to get the full height of the list
        int totalHeight = 0;
        for (int i = 0; i < size; i++) {
            View listItem = myListAdapter.getView(i, null, myListView);
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // height without any limit from the parent.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Between size rows there are size - 1 dividers.
        params.height = totalHeight + (myListView.getDividerHeight() * (size - 1));
        myListView.setLayoutParams(params);
    }

    /**
     * Builds the custom action bar: sets the title, hides the navigation icon, shows a back button
     * and shows or hides the cart. It also assigns tvCartProduct, which SetCartSize relies on.
     */
    private void SetActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lp_inner = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View mCustomView = mInflater.inflate(R.layout.actionbar_layout,
                null);
        mCustomView.setLayoutParams(lp_inner);

        TextView mTitleTextView = (TextView) mCustomView
                .findViewById(R.id.tv_app_name);
        mTitleTextView.setText("Order Information");
        tvCartProduct = (TextView) mCustomView.findViewById(R.id.tv_cart_product);
        View img_navigation_menu = mCustomView.findViewById(R.id.img_navigation_menu);
        img_navigation_menu.setVisibility(View.GONE);
        // The cart area is shown and clickable only when Status_code is "0"; any other value, null
        // included, hides it. Putting the literal first keeps a null Status_code from throwing.
        if (!"0".equals(AppController.getInstance().Status_code)) {
            View rl_cart = mCustomView.findViewById(R.id.rl_cart);
            rl_cart.setVisibility(View.GONE);
        } else {
            View rl_cart = mCustomView.findViewById(R.id.rl_cart);
            rl_cart.setOnClickListener(this);
        }
        mCustomView.findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        mCustomView.findViewById(R.id.img_back).setOnClickListener(this);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(mCustomView);
        // After setCustomView, the custom view's parent is the support Toolbar. Zeroing its
        // content insets removes the default start gap, so the custom layout spans the full width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

    }

    /**
     * Adds the given order item to the cart again, with its original quantity and with sku values
     * merged per sku_id, then updates the cart badge from the server's reply.
     */
    private void doReorder(OrderItems item) {

        // merge the values of entries that share the same sku_id
        String skuJson = "";
        try {
            // Worked example: the input [{sku_id 1, "a"}, {sku_id 2, "b"}, {sku_id 1, "c"}]
            // becomes [{sku_id 1, "c,a"}, {sku_id 2, "b"}]. A later value is placed in front of
            // the merged one, and ids keep the order of their first appearance.
            JSONArray FilterJarray = new JSONArray();
            // item.skus is parsed as a JSON array string. If the parse or any read below fails,
            // the stack trace is printed, skuJson keeps its initial value and the request is still
            // sent.
            JSONArray mainJarray = new JSONArray(item.skus);
            for (int i = 0; i < mainJarray.length(); i++) {
                JSONObject jobj = mainJarray.getJSONObject(i);
                boolean isNewSku = true;
                int skuId = jobj.getInt("sku_id");
                String strvalue = jobj.getString("value");
                // The inner loop runs over the filtered array, so each sku_id appears there at
                // most once and isNewSku only decides whether this is a new id.
                for (int j = 0; j < FilterJarray.length(); j++) {
                    JSONObject mergedSku = FilterJarray.getJSONObject(j);
                    int mergedSkuId = mergedSku.getInt("sku_id");
                    if (skuId == mergedSkuId) {
                        isNewSku = false;
                        Log.d(TAG, "if true");
                        // mergedSku is the same object held in FilterJarray, so put() updates the
                        // filtered array in place.
                        String newValue = strvalue + "," + mergedSku.getString("value");
                        mergedSku.put("value", newValue);
                    }
                }
                if (isNewSku) {
                    FilterJarray.put(jobj);
                }
            }
            Log.d(TAG, "After : " + FilterJarray.toString());
            skuJson = FilterJarray.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.put("method", "KanCart.ShoppingCart.Add");
        // The session key goes out only for a logged-in user, so a guest's add request carries no
        // session.
        if (AppController.getInstance().isLogin) {
            params.put("session", AppController.getInstance().sessionKey);
        }
        params.put("item_id", item.item_id + "");
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        // Reorders the same quantity that was in the original order line.
        params.put("qty", item.qty);
        params.put("skus", skuJson);
        // The handler is created on the main thread, so these callbacks run on the main thread as
        // well and may touch views and the dialog directly.
        AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {
            // Nothing is reported on failure; onFinish still hides the dialog.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                try {
                    String res = new String(response);
                    JSONObject jobj = new JSONObject(res);
                    Log.d(TAG, "Response : " + res);
                    // Both branches read the "info" object. On success it holds the updated cart;
                    // otherwise it holds an err_msg that ErrorParser shows to the user.
                    if (jobj.getString("result").equals("success")) {
                        Toast.makeText(singleOrderHistory.this, item.item_title + " added in cart", Toast.LENGTH_LONG).show();
                        jobj = jobj.getJSONObject("info");
                        Cart c = new CartGetter().getCartItems(jobj.toString());
                        // The new count is stored in the AppController so it is shared beyond this
                        // screen, and then written to this screen's badge.
                        AppController.getInstance().cartItem = c.cart_items_count;
                        SetCartSize(AppController.getInstance().cartItem + "");
                    } else {
                        jobj = jobj.getJSONObject("info");
                        new ErrorParser(singleOrderHistory.this).showTextError(jobj.getString("err_msg"));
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
                // hide keeps the dialog so it can be shown again for the next reorder; onDestroy
                // dismisses it for good.
                pDialog.hide();
            }
        });
    }

    /**
     * Needs tvCartProduct, so it may only be called after SetActionBar.
     */
    private void SetCartSize(String strCartSize) {
        tvCartProduct.setText(strCartSize);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_back:
                finish();
                break;

            // Reachable only when Status_code is "0", because SetActionBar attaches this listener
            // only in that case.
            case R.id.rl_cart:
                Intent intent = new Intent(this, NavigationDrawer.class);
                Bundle b = new Bundle();
                b.putInt("ACTIVITY_CODE", Const.REQUEST_CODE_CART_ACTIVITY);
                intent.putExtras(b);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Status history rows with a header. Row 0 is the header and row n shows histories[n - 1]. For
     * example, two entries give a count of 3, and position 2 shows histories[1].
     */
    private class OrderHistoryAdapter extends BaseAdapter {
        Context context;
        ArrayList<Order_historie> histories;

        public OrderHistoryAdapter(Context context, ArrayList<Order_historie> histories) {
            this.context = context;
            this.histories = histories;

        }

        // one extra row for the header
        @Override
        public int getCount() {
            return histories.size() + 1;

        }

        @Override
        public Object getItem(int position) {
            // Rows are built only through getView, so positions map to no item object and no id.
            return null;

        }

        @Override
        public long getItemId(int position) {
            return 0;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused, so each row
            // depends only on its position. This also means getListViewSize can call getView with
            // a null view.
            v = inflater.inflate(R.layout.single_histories_view, null, false);

            TextView tv_date = (TextView) v.findViewById(R.id.tv_history_date);
            TextView tv_status = (TextView) v.findViewById(R.id.tv_history_status);
            TextView tv_comment = (TextView) v.findViewById(R.id.tv_history_comment);
            // The header row keeps the text from its layout and only switches all three columns to
            // bold.
            if (position == 0) {
                tv_comment.setTypeface(null, Typeface.BOLD);
                tv_status.setTypeface(null, Typeface.BOLD);
                tv_date.setTypeface(null, Typeface.BOLD);
            } else {
                tv_date.setText(histories.get(position - 1).date_added);
                tv_status.setText(histories.get(position - 1).status_name);
                tv_comment.setText(histories.get(position - 1).comments);
            }
            return v;
        }

    }

    /**
     * Product rows come first and total rows follow. Positions below cartItems.size() are
     * products, and the rest index cartTotal after subtracting that size.
     */
    public class OrderHistoryProductAdapter extends BaseAdapter {
        Context context;
        ArrayList<OrderItems> cartItems;
        ArrayList<Total> cartTotal;

        public OrderHistoryProductAdapter(Context c,
                                          ArrayList<OrderItems> cartItems, ArrayList<Total> cartTotal) {
            context = c;
            this.cartItems = cartItems;
            this.cartTotal = cartTotal;
        }

        // product rows followed by the total rows
        @Override
        public int getCount() {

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View v;

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (position < cartItems.size()) {
                v = inflater.inflate(R.layout.single_cart, null, false);
                TextView tvName = (TextView) v.findViewById(R.id.tvCartItem_name);
                TextView tvOptions = (TextView) v.findViewById(R.id.tvCartItem_Options);
                TextView tvPrice = (TextView) v.findViewById(R.id.tvCartItem_Price);

                TextView tvUnitPrice = (TextView) v.findViewById(R.id.tvCartItem_unitPrice);

                TextView tvQty = (TextView) v.findViewById(R.id.tvCartItem_Qty);
                ImageView ivmenu = (ImageView) v.findViewById(R.id.option_menu);
                // The reorder icon is usable only when Status_code is "0". INVISIBLE rather than
                // GONE keeps its space, so the row's other columns stay aligned.
                if (!"0".equals(AppController.getInstance().Status_code)) {
                    ivmenu.setVisibility(View.INVISIBLE);
                } else {
                    ivmenu.setVisibility(View.VISIBLE);
                }
                tvName.setText(cartItems.get(position).item_title.trim());
                tvName.setSingleLine(true);
                tvName.setEllipsize(TextUtils.TruncateAt.END);
                tvOptions.setText(cartItems.get(position).display_skus.trim());
                tvUnitPrice.setText(Html.fromHtml(Const.strCurrency + Const.format.format(cartItems.get(position).price)));
                // The line total is unit price times quantity: price 12.5 and qty 3 give 37.5,
                // which is then formatted by Const.format behind the currency prefix.
                // Html.fromHtml renders any markup in the currency string.
                tvPrice.setText(Html.fromHtml(Const.strCurrency + Const.format.format(cartItems.get(position).price * cartItems.get(position).qty)));
                tvQty.setText(String.valueOf(cartItems.get(position).qty));

                ivmenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // The popup is anchored to the tapped icon. Its listener is attached right
                        // after show, which still takes effect because item taps come later.
                        PopupMenu popupMenu = new PopupMenu(singleOrderHistory.this, v);
                        popupMenu.inflate(R.menu.main);
                        popupMenu.show();
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(final MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.product_Reorder:
                                        // position is final and captured by this listener, so a
                                        // tap reorders the item of the row it was built for.
                                        doReorder(cartItems.get(position));
                                        break;
                                }
                                return false;
                            }
                        });

                    }
                });

            } else {
                // Converts the position to a cartTotal index: with two items, position 3 maps to
                // cartTotal[1].
                int temp_pos = position - cartItems.size();
                v = inflater.inflate(R.layout.single_total_view, null, false);
                TextView tvName = (TextView) v.findViewById(R.id.tvLabel);
                TextView tvValue = (TextView) v.findViewById(R.id.tvLabel_value);
                // Total rows use the same currency prefix and number format as the product prices
                // above them.
                tvValue.setText(Html.fromHtml(Const.strCurrency + Const.format.format(cartTotal.get(temp_pos).price)));
                tvName.setText(cartTotal.get(temp_pos).name.trim());
            }

            return v;
        }

    }
}
