/*
 * Runs a product search for a query and shows the results as a one-column list or a two-column
 * grid, with a footer that slides away while scrolling down and back while scrolling up. The query
 * travels through the argument bundle; onCreateView reads it, titles the screen with it, and then
 * either starts the network request or, when this instance already holds results, rebuilds the
 * list from them. getItems posts the search and, on success, parses the items, attaches
 * ShopItemsAdapter and installs the footer scroll listener. The layout choice lives in the static
 * Const.VIEW_TYPE, which the view-type control flips and the adapter reads on every count and row
 * request.
 */
package com.quavodex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.quavodex.JSONParser.ItemsInitiator;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Item;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SearchProductListing extends Fragment implements View.OnClickListener {

    private static String TAG = SearchProductListing.class.getSimpleName();
    private ListView lvShopItems;
    private ProgressBar progressBar;
    private ArrayList<Item> items;
    private NavigationDrawer context;
    private ShopItemsAdapter shopItemsAdapter;
    private LinearLayout LLFooter;
    private String sessionID = "";
    private String Query;
    private ImageView IVViewType;

    private TextView tvEmpty, tvViewType;

    public SearchProductListing() {
    }

    public SearchProductListing(NavigationDrawer context, String Query) {
        super();
        Bundle args = new Bundle();
        args.putString("Query", Query);
        setArguments(args);
        this.context = context;
        // Reads sessionID from the activity, so context must be non-null when this constructor is
        // used.
        this.sessionID = context.sessionID;
        this.Query = Query;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.shop1, container, false);
        // The activity and query are always read back from getActivity() and the arguments, so a
        // system-recreated instance, which has neither field set, still gets both.
        context = (NavigationDrawer) getActivity();
        Query = getArguments().getString("Query");
        if (Query != null) {
            context.setActionBarTitle(Query);
        }
        context.setBackIcon(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
        LLFooter = (LinearLayout) v.findViewById(R.id.footer_layout);
        IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
        tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
        tvEmpty = (TextView) v.findViewById(R.id.empty);
        // The icon shows the layout the user would switch to: a list icon while in grid mode and a
        // grid icon in list mode; any other VIEW_TYPE value leaves the layout's own image.
        if (Const.VIEW_TYPE == Const.GRIDVIEW) {
            IVViewType.setImageResource(R.drawable.ic_list);
        } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
            IVViewType.setImageResource(R.drawable.ic_gridview);
        }
        v.findViewById(R.id.ll_view_type).setOnClickListener(this);

        // The sorting and filtering controls of the shared shop layout are hidden, and no handler
        // is attached to them here.
        v.findViewById(R.id.ll_sort).setVisibility(View.GONE);
        v.findViewById(R.id.ll_filter).setVisibility(View.GONE);

        try {

            // items lives as long as this fragment instance, so when the same instance builds its
            // view again the cached results are shown without a new request; only a view built
            // with no results yet fetches.
            if (items == null) {
                getItems();
            } else {
                initListview();
            }


        } catch (Exception e) {
            // Errors while starting the request or building the list are only logged, so the
            // inflated view is still returned in whatever state it reached.
            Log.d(TAG, "Exception :: " + e.toString());
        }

        return v;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_view_type:
                // Toggling is ignored until an adapter with at least one row exists, so the mode
                // cannot change while the list is empty or still loading.
                if (shopItemsAdapter != null && shopItemsAdapter.getCount() != 0) {
                    if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                        // Writing the static Const.VIEW_TYPE makes the choice visible to any code
                        // that reads it later, not only to this adapter.
                        Const.VIEW_TYPE = Const.LISTVIEW;
                        IVViewType.setImageResource(R.drawable.ic_gridview);
                        tvViewType.setText(getResources().getString(R.string.grid));
                    } else {
                        Const.VIEW_TYPE = Const.GRIDVIEW;
                        IVViewType.setImageResource(R.drawable.ic_list);
                        tvViewType.setText(getResources().getString(R.string.list));
                    }
                    // notifyDataSetChanged makes the ListView call getCount and getView again,
                    // which now read the new mode; e.g. 5 items go from 3 grid rows to 5 list
                    // rows.
                    shopItemsAdapter.notifyDataSetChanged();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the list from cached items without a request; an empty result shows tvEmpty
     * directly instead of registering it as the list's empty view.
     */
    private void initListview() {
        if (items.size() == 0) {
            lvShopItems.setAdapter(null);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            shopItemsAdapter = new ShopItemsAdapter(context, items);
            lvShopItems.setAdapter(shopItemsAdapter);
        }

    }

    /**
     * Posts the search as form parameters to Const.URL1 through the shared client. The call
     * returns at once, and the response arrives later in the handler's callbacks. Because the
     * handler is created on the UI thread here, loopj delivers those callbacks on that thread, so
     * they can change views directly.
     */
    private void getItems() {

        try {

            RequestParams params = new RequestParams();
            params.put("method", "KanCart.Items.Get");
            params.put("language", Const.strLanguage);
            params.put("format", "JSON");
            params.put("currency", Const.strCurrencyCode);
            params.put("client", "mobilesite");
            params.put("query", Query);
            params.put("search_in_description", "1");
            Log.d(TAG, "here1");
            AppController.getInstance().client.post(Const.URL1, params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // A failed request changes nothing here; onFinish still hides the progress bar,
                // and the list keeps its previous state.
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                }

                // onFinish runs after both success and failure, so the spinner is hidden in either
                // case.
                @Override
                public void onFinish() {
                    progressBar.setVisibility(View.GONE);
                }

                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Decodes the body with the platform default charset before ItemsInitiator
                        // parses the text.
                        String res = new String(response);
                        Log.d(TAG, "Search Response " + res);
                        // The parsed list replaces the field, so initListview and the click
                        // handlers built later all see these results.
                        items = new ItemsInitiator().getItems(res);

                        if (items.size() == 0) {
                            // For an empty result tvEmpty is registered as the list's empty view
                            // and the adapter is cleared, which makes the ListView show the
                            // message.
                            lvShopItems.setEmptyView(tvEmpty);
                            lvShopItems.setAdapter(null);
                        } else {
                            shopItemsAdapter = new ShopItemsAdapter(context, items);
                            lvShopItems.setAdapter(shopItemsAdapter);

                            // The scroll listener is attached only when there are results, so an
                            // empty search never animates the footer.
                            lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener() {

                                private static final int SCROLLING_UP = 0;
                                private static final int SCROLLING_DOWN = 1;
                                private static final int SCROLLING_NO = 3;
                                // Remembers the last direction acted on; starting at SCROLLING_NO,
                                // which matches neither direction, lets the first movement either
                                // way run its animation.
                                private int ScrollType = SCROLLING_NO;
                                // Holds the first visible position from the previous onScroll
                                // call; it starts at 0, the top of the list.
                                private int mLastFirstVisibleItem;

                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                    // Direction is judged by whether the first visible row index
                                    // rose or fell since the last callback, so scrolling within
                                    // one row changes nothing, and equal values leave both the
                                    // state and the footer alone.
                                    final int currentFirstVisibleItem = lvShopItems.getFirstVisiblePosition();

                                    if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                                        // The slide starts only on a change of direction, because
                                        // onScroll fires many times per gesture and starting it on
                                        // every call would keep restarting it.
                                        if (ScrollType != SCROLLING_DOWN) {
                                            Log.d(TAG, "Scrolling down");

                                            // Moves the footer down by its own full height (Y from
                                            // 0 to 1.0 of its own size) over 500 ms, with X fixed
                                            // at 0.
                                            TranslateAnimation translateAnimationHideFooter = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                                            translateAnimationHideFooter.setDuration(500);
                                            LLFooter.startAnimation(translateAnimationHideFooter);
                                            // The listener is attached after startAnimation, and
                                            // it still takes effect because the animation only
                                            // begins on the next draw pass of this same UI thread.
                                            translateAnimationHideFooter.setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    // After the slide the footer is set GONE, so it no
                                                    // longer takes layout space or receives touches.
                                                    LLFooter.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                        ScrollType = SCROLLING_DOWN;
                                    } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                                        if (ScrollType != SCROLLING_UP) {
                                            Log.d(TAG, "Scrolling up");
                                            Log.d(TAG, "Scrolling down");
                                            // The reverse slide, from one footer height below its
                                            // place back up to it, also over 500 ms.
                                            TranslateAnimation translateAnimationShowFooter = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                                            translateAnimationShowFooter.setDuration(500);
                                            LLFooter.startAnimation(translateAnimationShowFooter);
                                            translateAnimationShowFooter.setAnimationListener(new Animation.AnimationListener() {

                                                @Override
                                                public void onAnimationStart(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationRepeat(Animation animation) {
                                                }

                                                @Override
                                                public void onAnimationEnd(Animation animation) {
                                                    LLFooter.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                        ScrollType = SCROLLING_UP;
                                    }
                                    // Updated on every call whatever the direction, so each
                                    // comparison is against the immediately preceding callback.
                                    mLastFirstVisibleItem = currentFirstVisibleItem;
                                }
                            });
                        }

                    } catch (Exception e) {
                        // Any parse or view error is only printed, leaving the list as it was
                        // before this response.
                        e.printStackTrace();
                    }
                }

            });

        } catch (Exception e) {
            Log.d(TAG, "Error" + e.toString());
        }

    }

    /**
     * Backs the ListView in two shapes, chosen by Const.VIEW_TYPE on every call: each grid row
     * holds two items and each list row holds one. getItem and getItemId return fixed
     * placeholders, so all data comes from the items list by computed index.
     */
    public class ShopItemsAdapter extends BaseAdapter {

        Context context;
        ArrayList<Item> items;
        Typeface font, font_light;

        public ShopItemsAdapter(Context c, ArrayList<Item> items) {
            context = c;
            this.items = items;
        }

        @Override
        public int getCount() {
            if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                // Grid rows are the item count halved and rounded up: 5 items give 5/2+1 = 3 rows
                // and 4 items give 2; any VIEW_TYPE other than the two modes yields no rows.
                return items.size() % 2 == 1 ? items.size() / 2 + 1 : items.size() / 2;
            } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Picks the row builder from the current mode; a mode matching neither would return null,
         * but getCount is then 0, so the ListView asks for no rows.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                v = getGridView(position, convertView, parent);
            } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
                v = getListView(position, convertView, parent);
            }
            return v;
        }

        /**
         * Row position p shows item 2p in the first column and item 2p+1 in the second; a new view
         * is inflated on every call and convertView is ignored.
         */
        public View getGridView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_gridview, null, false);

            LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
            ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
            TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);

            LinearLayout llSingleItemCol2 = (LinearLayout) v.findViewById(R.id.llsingle_item_col2);
            ImageView ivImage2 = (ImageView) v.findViewById(R.id.ivshop_single_image2);
            TextView tvName2 = (TextView) v.findViewById(R.id.tvshop_single_name2);
            TextView tvPrice2 = (TextView) v.findViewById(R.id.tvshop_single_price2);

            tvName1.setTypeface(font);
            tvName2.setTypeface(font);
            tvPrice1.setTypeface(font);
            tvPrice2.setTypeface(font);

            llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // On tap, the whole result list is copied into parallel id and name arrays in
                    // list order, so the opened pager can swipe through every result starting at
                    // the tapped one.
                    int[] ProductIdArray = new int[items.size()];
                    String ProductNameArray[] = new String[items.size()];

                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i] = items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
                    }
                    // Starts NavigationDrawer with the same key names MainProductListing keeps in
                    // its arguments; SelectedProductPage is the item's index in items, here 2p for
                    // the first column, so row 2 opens item 4.
                    Intent intent = new Intent(context, NavigationDrawer.class);
                    Bundle b = new Bundle();
                    // ACTIVITY_PRODUCT_LIST_PAGER is the value NavigationDrawer reads to choose its
                    // screen; it must match what that activity expects.
                    b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
                    b.putInt("SelectedProductPage", position * 2);
                    b.putIntArray("ProductIdArray", ProductIdArray);
                    b.putStringArray("ProductNameArray", ProductNameArray);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });

            String name = items.get(position * 2).item_title;
            tvName1.setText(name);
            // The currency symbol and formatted price go through Html.fromHtml, so markup or
            // entities in Const.strCurrency are rendered rather than shown as text.
            tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position * 2).price)));

            String image_name1 = items.get(position * 2).thumbnail_pic_url;
            // With no thumbnail URL the image view keeps the layout's own content; otherwise
            // Picasso scales the image to fit the view and shows logo1 while it loads.
            if (image_name1 != null) {
                AppController.getInstance().picasso
                        .load(image_name1)
                        .fit()
                        .placeholder(R.drawable.logo1)
                        .into(ivImage1);
            }
            // The second column is filled only when 2p+1 is a real index; with 5 items, row 2
            // gives 2*2+1 = 5, which equals the size, so only item 4 is shown and the second
            // column gets no click handler.
            if (position * 2 + 1 != items.size()) {
                Log.d(TAG, "size :" + items.size());
                name = items.get(position * 2 + 1).item_title;
                tvName2.setText(name);
                tvPrice2.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position * 2 + 1).price)));

                String image_name2 = items.get(position * 2 + 1).thumbnail_pic_url;
                if (image_name2 != null) {
                    AppController.getInstance().picasso
                            .load(image_name2)
                            .fit()
                            .placeholder(R.drawable.logo1)
                            .into(ivImage2);
                }

                llSingleItemCol2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        int[] ProductIdArray = new int[items.size()];
                        String ProductNameArray[] = new String[items.size()];

                        for (int i = 0; i < items.size(); i++) {
                            ProductIdArray[i] = items.get(i).item_id;
                            ProductNameArray[i] = items.get(i).item_title;
                        }
                        Intent intent = new Intent(context, NavigationDrawer.class);
                        Bundle b = new Bundle();
                        b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
                        b.putInt("SelectedProductPage", position * 2 + 1);
                        b.putIntArray("ProductIdArray", ProductIdArray);
                        b.putStringArray("ProductNameArray", ProductNameArray);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
            }
            // The last row of an odd-sized list has an empty second column, which is hidden with
            // INVISIBLE so it still takes its space and the first column keeps half the width;
            // e.g. with 5 items this is position 5/2 = 2.
            if (position == items.size() / 2) {
                if (items.size() % 2 == 1) {
                    llSingleItemCol2.setVisibility(View.INVISIBLE);
                }
            }
            return v;
        }

        /**
         * In list mode the row position equals the item index, so a tapped row opens the pager at
         * that same index.
         */
        private View getListView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_listview, null, false);

            LinearLayout llSingleItemCol1 = (LinearLayout) v.findViewById(R.id.llsingle_item_col1);
            ImageView ivImage1 = (ImageView) v.findViewById(R.id.ivshop_single_image1);
            TextView tvName1 = (TextView) v.findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v.findViewById(R.id.tvshop_single_price1);

            llSingleItemCol1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] ProductIdArray = new int[items.size()];
                    String ProductNameArray[] = new String[items.size()];

                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i] = items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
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
            });
            String name = items.get(position).item_title;
            tvName1.setText(name);
            String image_name1 = items.get(position).thumbnail_pic_url;
            tvPrice1.setText(Html.fromHtml(Const.strCurrency + Const.format.format(items.get(position).price)));

            // Unlike the grid, this loads through Picasso.with(context) with no fit or
            // placeholder, and a missing URL sets logo1 directly.
            if (image_name1 != null) {
                Picasso.with(context).load(image_name1).into(ivImage1);
            } else {
                ivImage1.setImageResource(R.drawable.logo1);
            }

            return v;
        }
    }
}
