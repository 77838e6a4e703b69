/*
 * Shows one category's products from a server as a paged, sortable, filterable list that can
 * switch between one item per row and two per row. onCreate sets the host activity, the category
 * id and the thumbnail fetcher. onCreateView then binds the views and calls getItems, which loads
 * page 1 with the current sort and filter, replaces the item list, parses the filter groups and
 * installs the adapter plus a scroll listener. That listener asks loadMore for further pages and
 * slides the tab header and footer bar out and in. The sort dialog sets sortUrl and reloads. The
 * filter popups edit SelectedfilterTemp, which Apply copies into Selectedfilter and ApplyFilter
 * turns into FiltrUrl before reloading. The row layout is chosen by the static Const.VIEW_TYPE,
 * which the toggle writes and the adapter reads on every count and view.
 */
package com.quavodex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavodex.JSONParser.ItemsInitiator;
import com.quavodex.adapter.FilterAdapter;
import com.quavodex.adapter.FilterAdapter1;
import com.quavodex.adapter.FilterpriceAdapter;
import com.quavodex.model.FilterGroup;
import com.quavodex.model.Item;
import com.quavodex.model.PriceFilter;
import com.quavodex.utils.ImageCache;
import com.quavodex.utils.ImageFetcher;
import com.quavodex.utils.Utils;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for one category; it is its own click listener for the sort and filter bars, and
 * onClick tells them apart by view id.
 */
public class ShopActivity extends Fragment implements OnClickListener {

    /**
     * Directory name handed to ImageCacheParams in onCreate for the thumbnail fetcher's cache.
     */
    private static final String IMAGE_CACHE_DIR = "extra_image";
    private static String TAG = ShopActivity.class.getSimpleName();
    /**
     * Host activity, used for the title, dialogs, popups, layout inflaters and for starting the
     * product pager; set by the constructor or again in onCreate.
     */
    private NavigationDrawer context;
    /**
     * Category id sent as cid on every first-page and later-page request.
     */
    private String Current_CategoryID;
    private ListView lvShopItems;
    private LinearLayout LLViewType, LLSort, LLFilter, LLFooter;
    private TextView tvViewType,tvEmpty;
    private ImageView IVViewType;
    private ProgressBar progressBar;
    private PopupWindow pwFilter;
    /**
     * lvFilter lists the filter groups inside pwFilter; lvFilterOption lists the values of the
     * option popup opened most recently, and that popup's done button reads its adapter back.
     */
    private ListView lvFilter, lvFilterOption;
    /**
     * Labels of the sort dialog; the index the user taps is mapped to an order_by value by the
     * switch in onClick, so reordering here means reordering that switch too.
     */
    private String Sort_type[] = {"Product Name",
            "Product Name - desc", "Price - low to high",
            "Price - high to low", "Model", "Date Added - New to Old",
            "Date Added - Old to New"};
    /**
     * Products on screen; getItems replaces the list on each first-page load, and loadMore appends
     * to it in place, so the adapter built from it sees appended items without being rebuilt.
     */
    private ArrayList<Item> items;
    /**
     * True when the last first-page load returned at least one product; while false, a sort choice
     * only closes the dialog.
     */
    private boolean IsCategoryHaveProduct = false;
    private ShopItemsAdapter shopItemsAdapter;
    /**
     * JSON array text sent as product_filter; while it is empty the parameter is left out of the
     * request, which means no filter.
     */
    private String FiltrUrl = "";
    /**
     * Sent as order_by on every request; it starts as a single space until a sort is chosen.
     */
    private String sortUrl = " ";
    /**
     * Filter groups parsed from the last first-page response; while null, the filter bar does
     * nothing.
     */
    private ArrayList<FilterGroup> filterGroups;
    /**
     * Committed filter selections, the ones ApplyFilter serialises.
     */
    private ArrayList<FilterGroup> Selectedfilter = new ArrayList<FilterGroup>();
    /**
     * Working copy edited by the popups; it is refilled from Selectedfilter each time the filter
     * popup opens and copied back only by Apply, so closing with back drops the edits.
     */
    private ArrayList<FilterGroup> SelectedfilterTemp = new ArrayList<FilterGroup>();
    /**
     * Tab strip that the scroll listener slides up out of view and back down.
     */
    private View LLHeader;
    /**
     * Loads product thumbnails; created in onCreate, paused during a fling on older platforms, and
     * its cache is flushed in onPause and cleared in onDestroy.
     */
    private ImageFetcher mimageBannerFetcher;
    /**
     * Pages asked for since the last first-page load; the next is asked for when the list is
     * scrolled to its end and every page so far came back full.
     */
    private int page = 1;

    /**
     * No-argument constructor for the system to use when it recreates the fragment; context,
     * Current_CategoryID and LLHeader are then filled in by onCreate and onCreateView.
     */
    public ShopActivity() {
    }

    /**
     * Takes the hosting NavigationDrawer and the header view directly. Every later call on context
     * and LLHeader relies on these being set here, or, when the system recreates the fragment, in
     * onCreate and onCreateView. A null CategoryName makes the title fall back to the app name.
     */
    public ShopActivity(NavigationDrawer context, String CategoryID,String CategoryName, View LLHeader_tabs) {
        // The id also goes into the arguments so that onCreate can read it back after a
        // recreation, when this constructor is not run.
        Bundle args = new Bundle();
        args.putString("CategoryID", CategoryID);
        setArguments(args);
        this.context = context;
        this.Current_CategoryID = CategoryID;
        this.LLHeader = LLHeader_tabs;
        if (CategoryName != null) {
            context.setTitle(CategoryName);
        }
        else
        {
            context.setTitle(context.getResources().getString(R.string.app_name));
        }
    }

    /**
     * Runs after onCreate, so context and mimageBannerFetcher are already set. It inflates the
     * layout, binds views, starts the first-page load and wires the view-type toggle, scroll pause
     * and sort and filter bars.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "shoap Activity call");
        if (LLHeader == null) {
            // recreated by the system: the tabs are its pager's
            LLHeader = getParentFragment().getView().findViewById(R.id.tabs);
        }
        View v = inflater.inflate(R.layout.shop1, container, false);
        // Shows the host's back icon and the tab strip, which the scroll animations may have
        // hidden on a previous screen.
        context.setBackIcon(View.VISIBLE);
        LLHeader.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
        tvEmpty= (TextView)v.findViewById(R.id.empty);
        LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
        LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
        LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
        tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
        IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
        LLFooter = (LinearLayout) v.findViewById(R.id.footer_layout);

        // setPadding takes raw pixels, so the 110 top and 10 bottom are not scaled by screen
        // density, unlike values passed through DPtoPixel.
        lvShopItems.setPadding(lvShopItems.getPaddingLeft(),110,lvShopItems.getPaddingRight(),10);

        // The icon shows the mode a tap would switch to: grid mode shows the list icon, list mode
        // the grid icon; any other VIEW_TYPE keeps the layout's own image.
        if (Const.VIEW_TYPE == Const.GRIDVIEW) {
            IVViewType.setImageResource(R.drawable.ic_list);
        } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
            IVViewType.setImageResource(R.drawable.ic_gridview);
        }

        // Only errors thrown while building and posting the request land here and are just logged;
        // response errors are handled in the handler inside getItems.
        try {
            getItems(Current_CategoryID);
        } catch (Exception e) {
            Log.d(TAG, "Exception :: " + e.toString());
        }


        // Acts only once an adapter exists with rows. Flipping Const.VIEW_TYPE and calling
        // notifyDataSetChanged makes getCount and getView read the new mode, so 9 items become 5
        // grid rows or 9 list rows. Because the field is static, the choice carries over to later
        // instances of this screen.
        LLViewType.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (shopItemsAdapter != null && shopItemsAdapter.getCount() != 0) {
                    if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                        Const.VIEW_TYPE = Const.LISTVIEW;
                        IVViewType.setImageResource(R.drawable.ic_gridview);
                        tvViewType.setText(getResources().getString(R.string.grid));
                    } else {
                        Const.VIEW_TYPE = Const.GRIDVIEW;
                        IVViewType.setImageResource(R.drawable.ic_list);
                        tvViewType.setText(getResources().getString(R.string.list));
                    }
                    shopItemsAdapter.notifyDataSetChanged();
                }
            }
        });
        // Pauses thumbnail loading during a fling on pre-Honeycomb devices. A ListView holds a
        // single scroll listener, so this one is replaced by the paging and animation listener
        // that getItems installs once products arrive.
        lvShopItems.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    if (!Utils.hasHoneycomb()) {
                        mimageBannerFetcher.setPauseWork(true);
                    }
                } else {
                    mimageBannerFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        LLSort.setOnClickListener(this);
        LLFilter.setOnClickListener(this);
        return v;
    }

    /**
     * Converts dp to pixels with the system display density, dropping the fraction; for example
     * 150 dp at density 2.0 gives 300. Used for the thumbnail height set in onCreate.
     */
    private int DPtoPixel(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /*
        parse string filter object and separate main_filters and merge_array
     */
    private void ParseFilter(String StringFilterObject) {
        try {
            // Maps the Attributes array with Jackson into filterGroups. If merge_array is present,
            // each entry becomes a PriceFilter inside one extra group named fltPrice, placed first
            // in the list. If Attributes is missing or malformed, the exception is only logged and
            // filterGroups keeps its previous value.
            JSONObject jobj = new JSONObject(StringFilterObject);
            ObjectMapper objectMapper = new ObjectMapper();
            JSONArray jarray = jobj.getJSONArray("Attributes");//getting main_filters
            // The collection type token is needed because List<FilterGroup> loses its element type
            // at run time; without it Jackson would build maps instead of FilterGroup objects.
            filterGroups = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory()
                    .constructCollectionType(List.class, FilterGroup
                        .class));

            if (jobj.has("merge_array")) {
                JSONArray jarrayPrice = jobj.getJSONArray("merge_array");
                FilterGroup filterPrice = new FilterGroup();
                // fltPrice is the marker that ApplyFilter and iniFilterOptionPopupWindow compare
                // against to treat this group as a price group, so the three strings must stay
                // equal.
                filterPrice.option_name = "fltPrice";
                ArrayList<PriceFilter> PriceArray = new ArrayList<PriceFilter>();
                for (int i = 0; i < jarrayPrice.length(); i++) {
                    JSONObject jsonObject = jarrayPrice.getJSONObject(i);
                    // optString is used, so an entry without one of the two keys still yields a
                    // PriceFilter rather than throwing.
                    PriceFilter filter = new PriceFilter(jsonObject.optString(
                            "Price_Filter"), jsonObject
                            .optString("view_price"));
                    PriceArray.add(filter);
                }
                filterPrice.merge_array = PriceArray;
                // Inserting at index 0 lists the price group first in the filter popup, ahead of
                // the parsed attribute groups.
                filterGroups.add(0, filterPrice);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception "+e.toString());
        }
    }

    /*
    get product list
    */
    private void getItems(String Category_id) {
        // Posts a page-1 request with the current sort and filter, then replaces items,
        // filterGroups and the adapter. Sort, Apply and Reset all come back here, so every change
        // starts the list again from the top.
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Items.Get");
        params.put("cid", "" + Category_id);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        params.put("client", "mobilesite");
        params.put("page_no", 1);
        params.put("page_size", Const.LoadPageSize);
        params.put("order_by", sortUrl);
        Log.d("order_by", sortUrl);
        if (!FiltrUrl.equals("")) {
            params.put("product_filter", FiltrUrl);
            Log.d("product_filter", FiltrUrl);
        }
        // page is reset when the request is sent, not when it answers, so the paging check in the
        // new scroll listener counts from this load.
        page = 1;

        AppController.getInstance().client.post(Const.URL1, params,
                new AsyncHttpResponseHandler() {


                    // A failed request leaves the list, items and filters as they were; onFinish
                    // still hides the progress bar.
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                    }

                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            // Decodes with the platform default charset.
                            String res = new String(response);
                            ItemsInitiator itemInit = new ItemsInitiator();
                            // ItemsInitiator fills StringFilterObject while parsing the items, so
                            // getItems must run before that field is read on the next line.
                            items = itemInit.getItems(res);
                            ParseFilter(itemInit.StringFilterObject);
                            // On an empty result the list shows tvEmpty and drops its adapter; the
                            // sort and filter bars are not made visible in this branch.
                            if (items.size() == 0) {
                                lvShopItems.setEmptyView(tvEmpty);
                                lvShopItems.setAdapter(null);
                                IsCategoryHaveProduct = false;
                            } else {
                                IsCategoryHaveProduct = true;
                                LLFilter.setVisibility(View.VISIBLE);
                                LLSort.setVisibility(View.VISIBLE);
                                // A new adapter is built on each first-page load; it holds this
                                // same list object, and its size starts at this page's item count.
                                shopItemsAdapter = new ShopItemsAdapter(
                                        items);
                                lvShopItems.setAdapter(shopItemsAdapter);

                                /* hide header and footer on scrolling */
                                lvShopItems
                                        .setOnScrollListener(new OnScrollListener() {

                                            // The four animations are rebuilt each time the scroll
                                            // direction changes, so each one measures the header's
                                            // current top and height.
                                            TranslateAnimation translateAnimationHideFooter, translateAnimationShowFooter,
                                            translateAnimationHideHeader, translateAnimationShowHeader;

                                            // First visible position at the previous onScroll
                                            // call; starts at 0, so the first upward move it can
                                            // detect is after some downward scrolling.
                                            private int mLastFirstVisibleItem;

                                            private int ScrollType = 3; //0 for scroll up and 1 for scroll down and 3 for initialization

                                            @Override
                                            public void onScrollStateChanged(
                                                    AbsListView view,
                                                    int scrollState) {}

                                            @Override
                                            public void onScroll(
                                                    AbsListView view,
                                                    int firstVisibleItem,
                                                    int visibleItemCount,
                                                    int totalItemCount) {
                                                // Asks for the next page when the last row is
                                                // visible and every page so far came back full. With
                                                // LoadPageSize 10, 10 items at page 1 trigger
                                                // loadMore(2) and page becomes 2. While that request
                                                // is pending, 10 is not equal to 20, so no duplicate
                                                // request is sent. If page 2 returns 7 items, 17 is
                                                // not equal to 20, and paging stops.
                                                if (firstVisibleItem + visibleItemCount == totalItemCount
                                                        && items.size() == page * Const.LoadPageSize) {
                                                    loadMore(++page, Current_CategoryID);
                                                }
                                                final int currentFirstVisibleItem = lvShopItems
                                                        .getFirstVisiblePosition();

                                                // The direction comes from comparing first visible
                                                // positions between calls; ScrollType makes each
                                                // animation start once per change of direction
                                                // rather than on every scroll event.
                                                if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                                                    if (ScrollType != 1) {
                                                        Log.d(TAG,
                                                                "Scrolling down");
                                                        // Moves the footer from its place down by its own
                                                        // height in 500 ms. A translate animation does not
                                                        // move the view itself, so the end listener sets it
                                                        // GONE to keep it out of sight.
                                                        translateAnimationHideFooter = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_PARENT,
                                                                0.0f,
                                                                Animation.RELATIVE_TO_PARENT,
                                                                0.0f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                0.0f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                1.0f);
                                                        translateAnimationHideFooter
                                                                .setDuration(500);
                                                        LLFooter.startAnimation(translateAnimationHideFooter);
                                                        translateAnimationHideFooter.setAnimationListener(new AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {}

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {}

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                LLFooter.setVisibility(View.GONE);
                                                            }
                                                        });

                                                        // Absolute pixel deltas: the header moves from
                                                        // getTop to getTop minus its height, so a header at
                                                        // top 0 and 120 px tall slides from 0 to -120, then
                                                        // is set GONE.
                                                        translateAnimationHideHeader = new TranslateAnimation(
                                                                0.0f,
                                                                0.0f,
                                                                LLHeader.getTop(),
                                                                LLHeader.getTop()
                                                                        - LLHeader.getHeight());
                                                        translateAnimationHideHeader
                                                                .setDuration(500);
                                                        LLHeader.startAnimation(translateAnimationHideHeader);
                                                        translateAnimationHideHeader.setAnimationListener(new AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {}

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {}

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                LLHeader.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    }
                                                    // Stored after the branch, so further downward
                                                    // scroll events skip the animations until the user
                                                    // scrolls up.
                                                    ScrollType = 1;
                                                } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                                                    if (ScrollType != 0) {
                                                        Log.d(TAG,
                                                                "Scrolling up");
                                                        Log.d(TAG,
                                                                "Scrolling down");
                                                        // Reverse of the hide: the footer starts one
                                                        // own-height below its place and slides back over
                                                        // 500 ms, then is set VISIBLE.
                                                        translateAnimationShowFooter = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_PARENT,
                                                                0.0f,
                                                                Animation.RELATIVE_TO_PARENT,
                                                                0.0f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                1.0f,
                                                                Animation.RELATIVE_TO_SELF,
                                                                0.0f);
                                                        translateAnimationShowFooter
                                                                .setDuration(500);
                                                        LLFooter.startAnimation(translateAnimationShowFooter);
                                                        translateAnimationShowFooter.setAnimationListener(new AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {}

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {}

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                LLFooter.setVisibility(View.VISIBLE);
                                                            }
                                                        });

                                                        // The header slides from one height above its top
                                                        // back down to its top, then is set VISIBLE.
                                                        translateAnimationShowHeader = new TranslateAnimation(
                                                                0.0f,
                                                                0.0f,
                                                                LLHeader.getTop()
                                                                        - LLHeader.getHeight(),
                                                                LLHeader.getTop());
                                                        translateAnimationShowHeader
                                                                .setDuration(500);
                                                        LLHeader.startAnimation(translateAnimationShowHeader);
                                                        translateAnimationShowHeader.setAnimationListener(new AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {}

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {}

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                LLHeader.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                    ScrollType = 0;
                                                }
                                                // Remembered for the next call's direction check.
                                                mLastFirstVisibleItem = currentFirstVisibleItem;
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The progress bar is shown when the request starts and hidden in onFinish,
                    // which runs after either success or failure.
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    /*
    get more products
     */
    private void loadMore(final int page, String Category_id) {
        // Fetches page number page with the same category, sort and filter parameters as getItems
        // and appends the result. It is called only from the scroll listener that getItems
        // installs after creating the adapter, so shopItemsAdapter is set by then.
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Items.Get");
        params.put("cid", "" + Category_id);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        params.put("client", "mobilesite");
        params.put("page_no", page);
        params.put("page_size", Const.LoadPageSize);
        params.put("order_by", sortUrl);
        Log.d("order_by", sortUrl);
        if (!FiltrUrl.equals("")) {
            params.put("product_filter", FiltrUrl);
            Log.d("product_filter", FiltrUrl);
        }
        Log.d(TAG, "here1");
        AppController.getInstance().client.post(Const.URL1, params,
                new AsyncHttpResponseHandler() {


                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                    }

                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] response) {
                        try {
                            String res = new String(response);

                            ItemsInitiator itemInit = new ItemsInitiator();
                            ArrayList<Item> temp_items = itemInit
                                    .getItems(res);
                            for (Item item : temp_items) {
                                Log.d("more Load", "" + item.item_title);
                            }
                            // Appending to the same list object the adapter holds puts the new
                            // products on screen once notifyDataSetChanged runs.
                            items.addAll(temp_items);
                            Log.d(TAG, "Size::" + items.size());
                            // Keeps the adapter's size equal to the item count, because
                            // getGridView uses size to decide whether the last row's right column
                            // is filled.
                            shopItemsAdapter.updateSize(items.size());
                            shopItemsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Handles the sort and filter bars by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sort:
                // Sort dialog listing Sort_type; a choice stores the matching order_by value and
                // reloads page 1 with the current filter kept.
                final Dialog dialog = new Dialog(context,
                        R.style.FullHeightDialog);
                dialog.setContentView(R.layout.view_product_color_popup);
                ListView lvColor = (ListView) dialog
                        .findViewById(R.id.lvColorPopup_color);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, Sort_type);
                lvColor.setAdapter(adapter);

                lvColor.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {
                        if (IsCategoryHaveProduct) {
                            String orderBy = "";
                            // Maps the tapped index to the server's order_by value; for example
                            // index 3, "Price - high to low", sends price:desc.
                            switch (pos) {
                                case 0:
                                    orderBy = "bestmatch:asc";
                                    break;
                                case 1:
                                    orderBy = "bestmatch:desc";
                                    break;
                                case 2:
                                    orderBy = "price:asc";
                                    break;
                                case 3:
                                    orderBy = "price:desc";
                                    break;
                                case 4:
                                    orderBy = "model:asc";
                                    break;
                                case 5:
                                    orderBy = "newarrival:desc";
                                    break;
                                case 6:
                                    orderBy = "newarrival:asc";
                                    break;
                            }
                            sortUrl = orderBy;
                            getItems(Current_CategoryID);
                        }
                        dialog.dismiss();

                    }
                });
                dialog.show();
                break;
            case R.id.ll_filter:
                // The filter bar does nothing until a first-page response has set filterGroups.
                // The popup is built on the first tap and reused after that.
                if (filterGroups != null) {
                    if (pwFilter == null) {

                        iniFilterPopupWindow();//initialize filter option popupWindow
                    } else {
                        /*
                      Refresh filter popupWindow and show again
                     */
                        RefreshAndOpenFilter();
                    }
                }
                break;
        }
    }

    /*
   Generate filter JSON
    */
    private void ApplyFilter() {
        // Turns Selectedfilter into a JSON array with one single-key object per group, then
        // reloads page 1. A price group contributes the Price_Filter of each PriceFilter in
        // merge_array, and any other group contributes its option_value strings. A group Size with
        // values M and L gives [{"Size":["M","L"]}]. FiltrUrl is set only if at least one value
        // was found across all groups. Groups whose lists are empty are still included when
        // another group has values.
        Log.d(TAG, "onActivityResult called");
        boolean IsSelectedFilter = false;
        // Cleared first, so when nothing is selected, as after Reset, the reload sends no
        // product_filter at all.
        FiltrUrl = "";
        JSONObject jobj;
        JSONArray jarrayValue;
        JSONArray jarrayMain = new JSONArray();
        for (FilterGroup filterGroup : Selectedfilter) {
            // An exception in one group, such as a null value list, is printed and that group is
            // left out, while the other groups are still added.
            try {
                if (filterGroup.option_name.equals("fltPrice")) {
                    jobj = new JSONObject();
                    jarrayValue = new JSONArray();
                    for (PriceFilter priceFilter : filterGroup.merge_array) {
                        IsSelectedFilter = true;
                        jarrayValue.put(priceFilter.Price_Filter);
                    }
                    jobj.put(filterGroup.option_name, jarrayValue);
                    jarrayMain.put(jobj);
                } else {
                    jobj = new JSONObject();
                    jarrayValue = new JSONArray();
                    for (String strValue : filterGroup.option_value) {
                        IsSelectedFilter = true;
                        jarrayValue.put(strValue);
                        Log.d("", jarrayValue.getString(0));
                    }
                    jobj.put(filterGroup.option_name, jarrayValue);
                    jarrayMain.put(jobj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG, "filter JSON : " + jarrayMain.toString());
        if (IsSelectedFilter) {
            Log.d(TAG, "true");
            FiltrUrl = jarrayMain.toString();
        }
        getItems(Current_CategoryID);
    }

    /*
     make frame popupWindow for filter options
      */
    private void iniFilterPopupWindow() {
        // Builds the full-screen filter popup over the footer, with the groups listed through
        // FilterAdapter and marked from SelectedfilterTemp. Tapping a group opens its option
        // popup, Apply commits the working copy and reloads, Reset clears both lists and reloads,
        // and back only closes.
        SelectedfilterTemp.clear();
        // The working copy starts as the committed selections; addAll copies the references to the
        // groups, not the groups themselves.
        SelectedfilterTemp.addAll(Selectedfilter);
        Log.d("", "enter in initfilterpopupwindow");
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(
                R.layout.product_filtergroup_view, null);
        pwFilter = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pwFilter.setFocusable(true);
        lvFilter = (ListView) layout.findViewById(R.id.lv_filter);
        lvFilter.setAdapter(new FilterAdapter(context, filterGroups,
                SelectedfilterTemp));
        lvFilter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The tap position indexes filterGroups because the FilterAdapter above is built
                // from that same list.
                iniFilterOptionPopupWindow(filterGroups.get(arg2));//open each filter option popWindow
                Log.d("", filterGroups.get(arg2).option_name);
                Log.d(TAG, SelectedfilterTemp.size() + " SelectedfilterTemp Size");
            }
        });
        pwFilter.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pwFilter.setOutsideTouchable(false);
        layout.findViewById(R.id.tv_apply_filter).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Apply copies the working copy into the committed list before ApplyFilter
                        // reads it.
                        Selectedfilter.clear();
                        Selectedfilter.addAll(SelectedfilterTemp);
                        ApplyFilter();
                        pwFilter.dismiss();
                    }
                });
        layout.findViewById(R.id.tv_reset).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reset empties both lists and loads the products again without a filter.
                        pwFilter.dismiss();
                        Selectedfilter.clear();
                        SelectedfilterTemp.clear();
                        Log.d(TAG, "SelectedfilterTemp Size: " + SelectedfilterTemp.size());
                        Log.d(TAG, "Selectedfilter Size : " + Selectedfilter.size());
                        ApplyFilter();
                    }
                });
        // Back closes without committing; the edits are dropped the next time the popup opens,
        // since SelectedfilterTemp is refilled from Selectedfilter.
        layout.findViewById(R.id.img_back).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pwFilter.dismiss();
                    }
                });
        pwFilter
                .showAtLocation(LLFooter, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reopens the existing popup after refilling the working copy. A new FilterAdapter is set
     * because filterGroups may have been replaced by a later load and the selections have been
     * reset.
     */
    private void RefreshAndOpenFilter() {
        SelectedfilterTemp.clear();
        SelectedfilterTemp.addAll(Selectedfilter);
        lvFilter.setAdapter(new FilterAdapter(context, filterGroups,
                SelectedfilterTemp));
        pwFilter.showAtLocation(LLFooter,
                Gravity.BOTTOM, 0, 0);
    }

    /*
    open each filter option popupWindow
     */
    private void iniFilterOptionPopupWindow(final FilterGroup mainFGroup) {
        // Opens the value list for one group over the filter popup. The group's current picks are
        // looked up in SelectedfilterTemp by option_name, and both lists start empty when the
        // group has none. Done replaces that group's entry and refreshes the group list, and
        // cancel drops the changes.
        Log.d(TAG, "enter in initfilterpopupwindow2");
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = layoutInflater.inflate(R.layout.shop_categories,
                null);
        final PopupWindow pwFilterOption = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        pwFilterOption.setFocusable(true);
        ArrayList<PriceFilter> UserselectedFilterPrice = new ArrayList<PriceFilter>();
        ArrayList<String> UserselectedFilter = new ArrayList<String>();
        Log.d(TAG, SelectedfilterTemp.size() + " SelectedfilterTemp Size");
        // Matching is by option_name only, so the first working-copy group with the same name
        // supplies both the value list and the price list.
        for (FilterGroup filterGroup : SelectedfilterTemp) {
            if (filterGroup.option_name.equals(mainFGroup.option_name)) {
                Log.d(TAG, "true");
                UserselectedFilter = filterGroup.option_value;
                UserselectedFilterPrice = filterGroup.merge_array;
                break;
            }
        }
        layout.findViewById(R.id.actionbar_cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pwFilterOption.dismiss();
                    }
                });
        lvFilterOption = (ListView) layout.findViewById(R.id.lvShopItems);
        // The price group is listed from its merge_array with FilterpriceAdapter; any other group
        // goes to FilterAdapter1, which is given the whole group.
        if (mainFGroup.option_name.equals("fltPrice")) {
            lvFilterOption.setAdapter(new FilterpriceAdapter(context,
                    mainFGroup.merge_array, UserselectedFilterPrice));
        } else {
            lvFilterOption.setAdapter(new FilterAdapter1(context,
                    mainFGroup, UserselectedFilter));
        }
        layout.findViewById(R.id.actionbar_done).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pwFilterOption.dismiss();
                        // The break right after remove is required, because going on with the
                        // for-each after removing from the ArrayList would throw
                        // ConcurrentModificationException.
                        for (FilterGroup filterGroup : SelectedfilterTemp) {
                            if (filterGroup.option_name
                                    .equals(mainFGroup.option_name)) {
                                SelectedfilterTemp
                                        .remove(filterGroup);
                                break;
                            }
                        }
                        // The cast matches the adapter chosen above, since both branches test the
                        // same option_name against fltPrice.
                        ListAdapter adapter = lvFilterOption.getAdapter();
                        FilterGroup fg = new FilterGroup();
                        fg.option_name = mainFGroup.option_name;
                        if (mainFGroup.option_name.equals("fltPrice")) {
                            fg.merge_array = ((FilterpriceAdapter) adapter).UserselectedFilter;
                        } else {
                            Log.d(TAG, "else part...");
                            fg.option_value = ((FilterAdapter1) adapter).UserselectedFilter;

                        }
                        // The new entry goes to the end, so the working copy keeps the order in
                        // which groups were last edited, and that order becomes the order of
                        // objects in the filter JSON.
                        SelectedfilterTemp.add(fg);
                        Log.d(TAG, SelectedfilterTemp.size() + " SelectedfilterTemp Size");
                        // The group list gets a fresh adapter so it shows the updated selection
                        // for this group.
                        lvFilter.setAdapter(new FilterAdapter(context,
                                filterGroups, SelectedfilterTemp));


                    }
                });
        pwFilterOption.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pwFilterOption.setOutsideTouchable(false);
        pwFilterOption.showAtLocation(LLFooter,
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Adapter over the fragment's item list. In grid mode, row r shows items 2r and 2r+1. In list
     * mode, row r shows item r. Every call inflates a new row view, and convertView is not reused.
     */
    private class ShopItemsAdapter extends BaseAdapter {

        /**
         * The same list object the fragment's items pointed to when this adapter was built;
         * loadMore appends to it.
         */
        ArrayList<Item> items;
        /**
         * Item count used only by getGridView to decide about the right-hand column; set at
         * construction and by updateSize.
         */
        int size;

        public ShopItemsAdapter(ArrayList<Item> items) {
            this.items = items;
            this.size = items.size();
        }


        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }

        /**
         * Grid mode gives half the item count rounded up, so 7 items make 4 rows and 8 make 4;
         * list mode gives the item count; any other VIEW_TYPE gives 0.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                if (items.size() % 2 == 1)
                    count = items.size() / 2 + 1;
                else
                    count = items.size() / 2;
            } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
                count = items.size();
            }
            return count;
        }

        public void updateSize(int Size) {
            this.size = Size;
        }

        /**
         * The click handlers read items directly, so getItem and getItemId are not used for
         * navigation here.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Picks the row builder from the current Const.VIEW_TYPE on every call, so a toggle
         * followed by notifyDataSetChanged redraws all rows in the new mode.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                v = getGridView(position, convertView, parent);
            } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
                v = getListView(position, convertView, parent);
            }
            return v;
        }

        /**
         * Fills the left column from item 2*position and, unless that index plus one equals size,
         * the right column from the next item.
         */
        private View getGridView(final int position, View convertView,
                                 ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) (context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
                    false);
            LinearLayout llSingleItemCol1 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col1);
            TextView tvName1 = (TextView) v
                    .findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_price1);
            ImageView ivImage1 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image1);
            LinearLayout llSingleItemCol2 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col2);
            TextView tvName2 = (TextView) v
                    .findViewById(R.id.tvshop_single_name2);
            TextView tvPrice2 = (TextView) v
                    .findViewById(R.id.tvshop_single_price2);
            ImageView ivImage2 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image2);
            // A tap passes every loaded product's id and title in display order, plus the index
            // 2*position, so the pager opens on the tapped product; row 3's left item is index 6.
            llSingleItemCol1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] ProductIdArray = new int[items.size()];
                    String[] ProductNameArray = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i] = items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
                    }
                    Intent intent = new Intent(context, NavigationDrawer.class);
                    Bundle b = new Bundle();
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

            tvPrice1.setText((Html.fromHtml(Const.strCurrency
                    + Const.format.format(items.get(position * 2).original_price))));
            String image_name1 = items.get(position * 2).thumbnail_pic_url;

            // When price differs from original_price, the original price is struck through and the
            // discounted price is shown in a second view that is made visible only here.
            if (items.get(position * 2).price != items
                    .get(position * 2).original_price) {

                TextView tvDPrice1 = (TextView) v.findViewById(R.id.tvshop_single_dprice1);
                tvDPrice1.setVisibility(View.VISIBLE);
                tvPrice1.setText((Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position * 2).original_price))));
                // The strike flag is added to the paint flags read from the discount view and then
                // set on the original-price view.
                tvPrice1.setPaintFlags(tvDPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                tvDPrice1.setText((Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position * 2).price))));
            }
            // Without a thumbnail URL the image view keeps whatever the freshly inflated layout
            // shows.
            if (image_name1 != null) {

                mimageBannerFetcher.loadImage(Const
                        .convertImage(image_name1), ivImage1);

            }

            // Position of the right-hand item; when it equals size, the second column is not
            // filled.
            int rightIndex = position * 2 + 1;
            // With size 7, row 3 has rightIndex 7, so its right column is not filled.
            if (rightIndex != size) {
                Log.d(TAG, "size :" + size);

                name = items.get(position * 2 + 1).item_title;
                tvName2.setText(name);
                tvPrice2.setText((Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position * 2 + 1).original_price))));
                String image_name2 = items.get(position * 2 + 1).thumbnail_pic_url;

                if (items.get(position * 2 + 1).original_price != items
                        .get(position * 2 + 1).price) {

                    tvPrice2.setText((Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position * 2 + 1).original_price))));
                    TextView tvDPrice2 = (TextView) v.findViewById(R.id.tvshop_single_dprice2);
                    tvPrice2.setPaintFlags(tvDPrice2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvDPrice2.setVisibility(View.VISIBLE);

                    tvDPrice2.setText((Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position * 2 + 1).price))));
                }
                if (image_name2 != null) {
                    mimageBannerFetcher.loadImage(Const
                            .convertImage(image_name2), ivImage2);
                }

                // The right item's tap passes index 2*position+1, so row 3's right item is index
                // 7.
                llSingleItemCol2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        int[] ProductIdArray = new int[items.size()];
                        String[] ProductNameArray = new String[items.size()];
                        for (int i = 0; i < items.size(); i++) {
                            ProductIdArray[i] = items.get(i).item_id;
                            ProductNameArray[i] = items.get(i).item_title;
                        }
                        Intent intent = new Intent(context,
                                NavigationDrawer.class);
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
            // With an odd size the last row is position size/2, so with 7 items row 3 hides its
            // right column; INVISIBLE keeps the column's space, so the left item stays the same
            // width as in other rows.
            if (position == size / 2 && size % 2 == 1) {
                llSingleItemCol2.setVisibility(View.INVISIBLE);
            }

            return v;
        }

        /**
         * One product per row; a tap opens the pager at index position, with the same id and title
         * arrays as the grid.
         */
        private View getListView(final int position, View convertView,
                                 ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) (context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            View v = inflater.inflate(R.layout.shop_single_item_listview, null,
                    false);
            LinearLayout llSingleItemCol1 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col1);
            ImageView ivImage1 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image1);
            TextView tvName1 = (TextView) v
                    .findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_price1);
            llSingleItemCol1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int[] ProductIdArray = new int[items.size()];
                    String[] ProductNameArray = new String[items.size()];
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
            tvPrice1.setText((Html.fromHtml(Const.strCurrency
                    + Const.format.format(items.get(position).original_price))));
            String image_name1 = items.get(position).thumbnail_pic_url;
            // Same discount display as the grid: the original price struck through and the
            // discounted price made visible.
            if (items.get(position).original_price != items
                    .get(position).price) {
                TextView tvDPrice1 = (TextView) v.findViewById(R.id.tvshop_single_dprice1);
                tvPrice1.setText((Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position).original_price))));
                tvPrice1.setPaintFlags(tvDPrice1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvDPrice1.setVisibility(View.VISIBLE);
                tvDPrice1.setText((Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position).price))));
            }

            if (image_name1 != null) {
                mimageBannerFetcher.loadImage(Const
                        .convertImage(image_name1), ivImage1);

            }
            return v;
        }

    }

    /**
     * Releases any fling pause and sets exit-early on the fetcher before flushing its cache.
     */
    @Override
    public void onPause() {
        super.onPause();
        mimageBannerFetcher.setPauseWork(false);
        mimageBannerFetcher.setExitTasksEarly(true);
        mimageBannerFetcher.flushCache();
    }

    /**
     * Clears the thumbnail cache when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mimageBannerFetcher.clearCache();
    }

    /**
     * Undoes the exit-early flag set in onPause, so thumbnail loading goes on after returning to
     * this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        mimageBannerFetcher.setExitTasksEarly(false);
    }

    /**
     * Reads the host activity and the category id from the arguments, so these work after a
     * recreation too. It then builds the fetcher with a memory cache of a quarter of the allowed
     * share and a target size of screen width by 150 dp. This must run before onCreateView, whose
     * scroll listener and adapter use the fetcher.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = (NavigationDrawer) getActivity();
        Current_CategoryID = getArguments().getString("CategoryID");
        ImageCache.ImageCacheParams cacheParamsBanner = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParamsBanner.setMemCacheSizePercent(0.25f);
        mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
        mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
        mimageBannerFetcher.addImageCache(context.getSupportFragmentManager(), cacheParamsBanner);
        mimageBannerFetcher.setImageSize(getResources().getDisplayMetrics().widthPixels, DPtoPixel(150));
        super.onCreate(savedInstanceState);
    }
}
