/*
 * Shows the products of one category, fetched by asynchronous POST requests, as either a
 * two-per-row grid or a one-per-row list, and loads further pages as the user scrolls to the end.
 * getItems fetches page 1 with the current sort and filter, replaces the shared items list and the
 * filter groups, and rebuilds the adapter and scroll listener. loadMore appends later pages to
 * that same list. Sort choices and filter selections are stored in sortUrl and FiltrUrl, so every
 * following request, including later pages, carries them. Filters are edited in a draft list and
 * copied into the committed list only on apply or reset. onCreate must run before onCreateView
 * because it sets context and the image fetcher that the views use.
 */
package com.quavodex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.adapter.FilterAdapter;
import com.quavodex.adapter.FilterAdapter1;
import com.quavodex.adapter.FilterpriceAdapter;
import com.quavodex.model.Category;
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
 * Implements OnClickListener so the sort and filter bars can both use this fragment as their
 * listener; onClick tells them apart by view id.
 */
public class DirectCategoryProductListing extends Fragment implements OnClickListener {

    private static String TAG = DirectCategoryProductListing.class.getSimpleName();
    /**
     * Cache directory name given to ImageCacheParams in onCreate for the product thumbnails.
     */
    private static final String IMAGE_CACHE_DIR = "extra_image";
    /**
     * Current result list. It stays null until the first response arrives, and onCreateView uses
     * that to choose between fetching and rebuilding. The adapter holds this same list object, so
     * items appended by loadMore show up without a new adapter.
     */
    private ArrayList<Item> items;
    /**
     * Filter groups from the last response, with a price group added first when the response has
     * one. While this is null the filter button does nothing.
     */
    private ArrayList<FilterGroup> filterGroups;
    /**
     * Labels for the sort dialog. A label's index is the case number that onClick maps to an
     * order_by value, so the order here must match that switch; index 2, for example, becomes
     * "price:asc".
     */
    private String[] Sort_type = {"Product Name", "Product Name - desc", "Price - low to high", "Price - high to low","Model","Date Added - New to Old","Date Added - Old to New"};

    /**
     * Created in onCreate and shared by every grid and list cell. The lifecycle callbacks at the
     * end of the class pause it, flush it and clear it.
     */
    private ImageFetcher mimageBannerFetcher;
    private ListView lvShopItems, lvFilter, lvFilterOption;
    private ShopItemsAdapter shopItemsAdapter;
    private NavigationDrawer context;
    private TextView tvEmpty;
    private LinearLayout LLSort, LLFilter, LLFooter, LLViewType;
    private ProgressBar progressBar;
    /**
     * Set to true once a response returns at least one product. The sort dialog ignores selections
     * until then.
     */
    private boolean IsCategoryHaveProduct = false;
    private ImageView IVViewType;
    private TextView tvViewType;

    private PopupWindow pwFilter;
    /**
     * An empty FiltrUrl means no filter; ApplyFilter replaces it with a JSON array string. sortUrl
     * starts as a single space and is sent as order_by until the user picks a sort option.
     */
    private String FiltrUrl = "", sortUrl = " ";
    /**
     * Selectedfilter holds the applied filters, and SelectedfilterTemp is the draft that the
     * popups edit. The draft is refilled from the applied list each time the filter popup opens
     * and is copied back only by the apply button.
     */
    private ArrayList<FilterGroup> Selectedfilter = new ArrayList<>();
    private ArrayList<FilterGroup> SelectedfilterTemp = new ArrayList<>();

    private String Current_CategoryID,CatName;
    /**
     * Last page number requested. getItems resets it to 1, and the page scroll listener
     * pre-increments it before calling loadMore.
     */
    private int page = 1;
    /**
     * Both listeners are kept in fields so that onCreateView can attach them again when the view
     * is rebuilt after coming back to this fragment.
     */
    private OnClickListener viewTypeListener;
    private OnScrollListener pageScrollListener;

    /**
     * Needed when the framework re-creates the fragment. In that case the category id and name
     * come only from the arguments bundle read in onCreate.
     */
    public DirectCategoryProductListing() {
    }

    /**
     * Stores the category id and name both in the arguments bundle and in fields. onCreate reads
     * them back from the bundle, so the bundle is what survives re-creation.
     */
    public DirectCategoryProductListing(NavigationDrawer context,
                                        String current_category_id,String name) {
        super();
        Bundle args = new Bundle();
        args.putString("current_category_id", current_category_id);
        args.putString("name", name);
        setArguments(args);
        this.context = context;
        Current_CategoryID = current_category_id;
        CatName=name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        // Runs after onCreate, so context and mimageBannerFetcher are already set when the views
        // below use them.
        View v = inflater.inflate(R.layout.shop1, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.ProgressBar);
        tvEmpty = (TextView) v.findViewById(R.id.empty);
        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);

        context.setActionBarTitle(CatName);
        context.setBackIcon(View.VISIBLE);

        LLViewType = (LinearLayout) v.findViewById(R.id.ll_view_type);
        LLSort = (LinearLayout) v.findViewById(R.id.ll_sort);
        LLFilter = (LinearLayout) v.findViewById(R.id.ll_filter);
        tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
        IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
        LLFooter = (LinearLayout) v.findViewById(R.id.footer_layout);

        try {
            // A null list means no response has arrived yet, so a request is sent. Otherwise the
            // view is being rebuilt over data that is already loaded, and the existing list,
            // view-type listener and bar visibility are restored without a network call.
            if (items == null) {
                getItems(Current_CategoryID);
                Log.d(TAG, "category id  :"+Current_CategoryID);
            } else {
                initListview();
                LLViewType.setOnClickListener(viewTypeListener);
                // The sort and filter bars also stay visible on an empty list when a filter is
                // active, so the user can remove the filter.
                if (items.size() > 0 || !FiltrUrl.equals("")) {
                    LLFilter.setVisibility(View.VISIBLE);
                    LLSort.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception :: " + e.toString());
        }

        // Pauses image loading while the list is flung, but only on platforms older than
        // Honeycomb, and resumes it on any other scroll state. A list view holds a single scroll
        // listener, so this one stays in effect only until the paging listener replaces it, either
        // below or in getItems.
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
        // coming back keeps the first answer's listener, which loads the next page
        if (pageScrollListener != null)
            lvShopItems.setOnScrollListener(pageScrollListener);
        LLSort.setOnClickListener(this);
        LLFilter.setOnClickListener(this);
        return v;
    }

    /**
     * With no items the adapter is removed so the list shows nothing. Otherwise a fresh adapter is
     * built over the same items list.
     */
    private void initListview() {
        if (items.size() == 0) {
            lvShopItems.setAdapter(null);
        } else {
            shopItemsAdapter = new ShopItemsAdapter(items, false);
            lvShopItems.setAdapter(shopItemsAdapter);
        }
    }

    /**
     * Requests page 1 for the category with the current sort and filter. It is called on first
     * display, after a sort choice and after ApplyFilter. On success it replaces items and
     * filterGroups, and when there are results it installs a new adapter, the view-type toggle and
     * the paging listener. Progress is shown from onStart to onFinish.
     */
    private void getItems(String Category_id) {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Items.Get");
        // String concatenation turns a null id into the text "null" instead of throwing.
        params.put("cid", ""+ Category_id);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        params.put("client", "mobilesite");
        params.put("page_no", 1);
        params.put("page_size", Const.LoadPageSize);
        params.put("order_by", sortUrl);
        Log.d("order_by", sortUrl);
        // The product_filter parameter is sent only when a filter is active, so an unfiltered
        // request omits it.
        if (!FiltrUrl.equals("")) {
            params.put("product_filter", FiltrUrl);
        }
        // Resetting page here lets the paging check count full pages again from page 1 after a
        // re-sort or re-filter.
        page = 1;

        AppController.getInstance().client.post(
                Const.URL1, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            // Decodes the body with the platform default charset.
                            String res = new String(bytes);
                            Log.d(TAG, "responce direct :" + res);
                            ItemsInitiator itemInit = new ItemsInitiator();
                            // ParseFilter reads StringFilterObject from the same parser object
                            // right after getItems has run on this response.
                            items = itemInit.getItems(res);
                            ParseFilter(itemInit.StringFilterObject);

                            if (items.size() == 0) {
                                // a filter that leaves nothing keeps the buttons that undo it
                                if (FiltrUrl.equals("")) {
                                    LLFilter.setVisibility(View.GONE);
                                    LLSort.setVisibility(View.GONE);
                                }
                                // The empty view is set in both branches, so it appears whenever
                                // the adapter later reports zero rows.
                                lvShopItems.setEmptyView(tvEmpty);
                                lvShopItems.setAdapter(null);
                            } else {
                                // The icon shows the mode the toggle would switch to: the list
                                // icon in grid mode and the grid icon in list mode.
                                if (Const.VIEW_TYPE == Const.GRIDVIEW) {
                                    IVViewType.setImageResource(R.drawable.ic_list);
                                } else if (Const.VIEW_TYPE == Const.LISTVIEW) {
                                    IVViewType.setImageResource(R.drawable.ic_gridview);
                                }
                                IsCategoryHaveProduct = true;
                                lvShopItems.setEmptyView(tvEmpty);
                                LLFilter.setVisibility(View.VISIBLE);
                                LLSort.setVisibility(View.VISIBLE);
                                // Switches the shared Const.VIEW_TYPE and redraws. getCount then
                                // changes the row count: 7 items give 4 grid rows or 7 list rows.
                                // Nothing happens while the adapter reports no rows.
                                LLViewType.setOnClickListener(viewTypeListener = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if(shopItemsAdapter.getCount() != 0) {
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
                                // A new adapter takes a fresh size snapshot of the replaced list.
                                shopItemsAdapter = new ShopItemsAdapter(items, false);
                                lvShopItems.setAdapter(shopItemsAdapter);
                                lvShopItems
                                        .setOnScrollListener(pageScrollListener = new AbsListView.OnScrollListener() {
                                            TranslateAnimation translateAnimationShowFooter,translateAnimationHideFooter;

                                            // ScrollType is 1 after scrolling down (footer hidden)
                                            // and 0 after scrolling up (footer shown). The
                                            // starting value 3 is neither, so the first movement
                                            // in either direction runs its animation.
                                            private int mLastFirstVisibleItem,ScrollType=3;
                                            @Override
                                            public void onScrollStateChanged(
                                                    AbsListView view, int scrollState) {
                                            }
                                            public void onScroll(
                                                    AbsListView view,
                                                    int firstVisibleItem,
                                                    int visibleItemCount,
                                                    int totalItemCount) {

                                                // Only asks for another page when the last row is on
                                                // screen and every page so far came back full. With
                                                // a page size of 10, ten items on page 1 give page
                                                // 2. While that request is pending, page is already
                                                // 2 and 10 != 20, so no duplicate request goes out.
                                                // If page 2 returns 4 items, 14 != 20 and paging
                                                // stops.
                                                if (firstVisibleItem + visibleItemCount == totalItemCount && items.size() == page * Const.LoadPageSize) {
                                                    loadMore(++page, Current_CategoryID);
                                                }
                                                int currentFirstVisibleItem = lvShopItems.getFirstVisiblePosition();

                                                // Comparing first visible positions gives the
                                                // direction: a larger index than last time means
                                                // scrolling down.
                                                if(currentFirstVisibleItem > mLastFirstVisibleItem)
                                                {
                                                    // Animates only when the direction changes, not on
                                                    // every scroll event in the same direction.
                                                    if(ScrollType!=1) {
                                                        Log.d(TAG, "Scrolling down");
                                                        //animation hide here

                                                        translateAnimationHideFooter = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

                                                        // The Y translation runs from 0 to 1.0 of the
                                                        // footer's own height, so the footer slides down out
                                                        // of view over 500 ms.
                                                        translateAnimationHideFooter.setDuration(500);

                                                        LLFooter.startAnimation(translateAnimationHideFooter);

                                                        // The listener is attached right after
                                                        // startAnimation, which only schedules the
                                                        // animation, so it is in place before the animation
                                                        // ends. Setting GONE at the end frees the footer's
                                                        // space.
                                                        translateAnimationHideFooter.setAnimationListener(new TranslateAnimation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                LLFooter.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    }
                                                    ScrollType=1;

                                                } else if(currentFirstVisibleItem <  mLastFirstVisibleItem)
                                                {
                                                    // Same rule as for scrolling down: only a change to
                                                    // the upward direction starts the show animation.
                                                    if(ScrollType!=0) {
                                                        Log.d(TAG, "Scrolling up");
                                                        Log.d(TAG, "Scrolling down");

                                                        translateAnimationShowFooter = new TranslateAnimation(
                                                                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                                                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

                                                        // The reverse slide, from one footer height below
                                                        // back to its place, over 500 ms.
                                                        translateAnimationShowFooter.setDuration(500);

                                                        LLFooter.startAnimation(translateAnimationShowFooter);

                                                        translateAnimationShowFooter.setAnimationListener(new TranslateAnimation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationRepeat(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The footer becomes VISIBLE again once the slide-in
                                                                // finishes.
                                                                LLFooter.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                    ScrollType=0;
                                                }

                                                // Stored so the next scroll event can compare
                                                // against this position.
                                                mLastFirstVisibleItem = currentFirstVisibleItem;
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The list and bars stay as they were on failure, and onFinish still hides the
                    // progress bar.
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }

                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Fetches one later page with the same sort and filter as getItems and appends it to the
     * shared list. No progress bar is shown, and a failure leaves the list unchanged, so the
     * paging condition is met again the next time the end of the list is reached.
     */
    private void loadMore(int page,String Category_id) {
        RequestParams params = new RequestParams();
        params.put("method", "KanCart.Items.Get");
        params.put("cid", ""+ Category_id);
        params.put("language", Const.strLanguage);
        params.put("format", "JSON");
        params.put("currency", Const.strCurrencyCode);
        params.put("client", "mobilesite");
        params.put("page_no", page);
        params.put("page_size", Const.LoadPageSize);
        params.put("order_by", sortUrl);
        Log.d("order_by",sortUrl);
        if(!FiltrUrl.equals("")) {
            params.put("product_filter", FiltrUrl);
            Log.d("product_filter",FiltrUrl);
        }
        Log.d(TAG,"here1");
        AppController.getInstance().client.post(
                Const.URL1, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        try {
                            String res = new String(bytes);
                            ItemsInitiator itemInit = new ItemsInitiator();
                            ArrayList<Item> temp_items = itemInit.getItems(res);

                            for(Item item: temp_items){
                                Log.d("more Load",""+item.item_title);
                            }

                            // Appends to the same list object the adapter holds. updateSize then
                            // refreshes the adapter's snapshot, which the grid uses for its odd
                            // last-row handling, before the redraw.
                            items.addAll(temp_items);
                            Log.d(TAG,"Size::"+ items.size());
                            shopItemsAdapter.updateSize(items.size());
                            shopItemsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                    }
                }
        );
    }

    /**
     * Maps the "Attributes" array into FilterGroup objects with Jackson. When "merge_array" is
     * present, it builds a group named "fltPrice" from its entries and inserts it at index 0, so
     * price is listed first. Any failure is only logged, and filterGroups then keeps its old value
     * or whatever was assigned before the failure.
     */
    private void ParseFilter(String StringFilterObject) {
        try {
            JSONObject jobj = new JSONObject(StringFilterObject);
            ObjectMapper objectMapper = new ObjectMapper();

            JSONArray jarray = jobj.getJSONArray("Attributes");
            // Jackson's default implementation for List is ArrayList, which is the type the field
            // needs.
            filterGroups = objectMapper.readValue(jarray.toString(), objectMapper.getTypeFactory().constructCollectionType(List.class, FilterGroup.class));

            if(jobj.has("merge_array")) {
                JSONArray jarrayPrice = jobj.getJSONArray("merge_array");
                FilterGroup filterPrice = new FilterGroup();
                filterPrice.option_name = "fltPrice";
                ArrayList<PriceFilter> PriceArray = new ArrayList<PriceFilter>();

                for (int i = 0; i < jarrayPrice.length(); i++) {
                    JSONObject jsonObject = jarrayPrice.getJSONObject(i);
                    // optString returns an empty string instead of throwing when a key is missing.
                    PriceFilter filter = new PriceFilter(jsonObject.optString("Price_Filter"), jsonObject.optString("view_price"));
                    PriceArray.add(filter);
                }
                filterPrice.merge_array = PriceArray;
                filterGroups.add(0, filterPrice);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception " + e.toString());
        }
    }

    /**
     * Builds FiltrUrl from the applied filters as a JSON array holding one single-key object per
     * group, for example [{"fltPrice":["a"]},{"Size":["M","L"]}]. Price groups contribute their
     * Price_Filter strings, and other groups contribute their option values. It then refetches
     * page 1.
     */
    private void ApplyFilter() {
        Log.d(TAG, "onActivityResult called");
        boolean IsSelectedFilter = false;

        // Cleared first, so that applying an empty selection removes the filter.
        FiltrUrl = "";

        JSONArray jarrayMain = new JSONArray();

        // Each group has its own try block, so a group that fails is logged and skipped while the
        // others are still added.
        for (FilterGroup filterGroup : Selectedfilter) {
            try {
                JSONObject jobj;
                if (filterGroup.option_name.equals("fltPrice")) {
                    jobj = new JSONObject();
                    JSONArray jarrayValue = new JSONArray();
                    for (PriceFilter priceFilter : filterGroup.merge_array) {
                        IsSelectedFilter = true;
                        jarrayValue.put(priceFilter.Price_Filter);
                    }
                    jobj.put(filterGroup.option_name, jarrayValue);
                    jarrayMain.put(jobj);
                } else {
                    jobj = new JSONObject();
                    JSONArray jarrayValue = new JSONArray();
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

        // A group with no values still adds an entry to the array, but FiltrUrl is set only if at
        // least one value was added across all groups.
        if (IsSelectedFilter) {
            Log.d(TAG, "true");
            FiltrUrl = jarrayMain.toString();
        }
        getItems(Current_CategoryID);
    }

    /**
     * The sort bar builds a new dialog on every tap. The filter bar builds its popup once and then
     * reuses it.
     */
    @Override
    public void onClick(View v) {
        Dialog dialog;
        ListView lvColor;
        switch (v.getId()) {
            case R.id.ll_sort:
                dialog = new Dialog(context, R.style.FullHeightDialog);
                dialog.setContentView(R.layout.view_product_color_popup);
                lvColor = (ListView) dialog
                        .findViewById(R.id.lvColorPopup_color);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, Sort_type);
                lvColor.setAdapter(adapter);
                lvColor.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // A tap is ignored until a response has returned products, but the dialog
                        // is closed in every case.
                        if(IsCategoryHaveProduct) {
                            String orderBy = "";
                            // Turns the position in Sort_type into the order_by value. Case 6
                            // falls into default, which only breaks, so it ends with
                            // "newarrival:asc".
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
                                default:
                                    break;
                            }
                            // Kept in the field so that pages loaded later by loadMore use the
                            // same order.
                            sortUrl = orderBy;
                            getItems(Current_CategoryID);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.ll_filter:
                // Does nothing until ParseFilter has produced groups from a response.
                if (filterGroups != null) {
                    if (pwFilter == null)
                        iniFilterPopupWindow();
                    else
                        RefreshAndOpenFilter();
                }
                break;
        }
    }

    /**
     * Builds the full-screen filter popup on its first use. It refills the draft from the applied
     * filters, lists the groups, opens an option popup for the tapped group, and wires the apply,
     * reset and back buttons.
     */
    private void iniFilterPopupWindow() {
        SelectedfilterTemp.clear();
        // Copies only the references, so the draft starts out holding the same FilterGroup objects
        // as the applied list.
        SelectedfilterTemp.addAll(Selectedfilter);

        Log.d("", "enter in initfilterpopupwindow");
        @SuppressWarnings("deprecation")
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.product_filtergroup_view, null);
        pwFilter = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pwFilter.setFocusable(true);
        lvFilter = (ListView) layout.findViewById(R.id.lv_filter);
        lvFilter.setAdapter(new FilterAdapter(context, filterGroups, SelectedfilterTemp));
        lvFilter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long arg3) {

                // The tapped position indexes filterGroups directly, so the row order of the
                // adapter has to match that list.
                iniFilterOptionPopupWindow(filterGroups.get(position));
                Log.d("", filterGroups.get(position).option_name);
                Log.d(TAG, SelectedfilterTemp.size() + " SelectedfilterTemp Size");

            }
        });

        pwFilter.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwFilter.setOutsideTouchable(false);

        // Clear the selected filter and Select new online apply button
        layout.findViewById(R.id.tv_apply_filter).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Commits the draft before ApplyFilter reads Selectedfilter.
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
                        // Clears both lists, so ApplyFilter finds nothing, leaves FiltrUrl empty
                        // and refetches without a filter.
                        pwFilter.dismiss();
                        Selectedfilter.clear();
                        SelectedfilterTemp.clear();
                        Log.d(TAG, "SelectedfilterTemp Size: "+SelectedfilterTemp.size());
                        Log.d(TAG, "Selectedfilter Size : "+Selectedfilter.size());
                        ApplyFilter();
                    }
                });

        layout.findViewById(R.id.img_back).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes without committing. The next open calls RefreshAndOpenFilter,
                        // which discards the draft by copying the applied filters again.
                        pwFilter.dismiss();
                    }
                });
        // LLFooter serves only as the anchor view the popup needs for its window. The popup is
        // full screen, so it covers the list.
        pwFilter.showAtLocation(LLFooter, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reopens the existing popup with the draft reset to the applied filters. The adapter is
     * rebuilt so the rows match that state again.
     */
    private void RefreshAndOpenFilter() {
        SelectedfilterTemp.clear();
        SelectedfilterTemp.addAll(Selectedfilter);
        lvFilter.setAdapter(new FilterAdapter(context, filterGroups,
                SelectedfilterTemp));
        pwFilter.showAtLocation(LLFooter, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the value list for one filter group, preselecting the values already in the draft.
     * Done replaces that group's draft entry with the adapter's current selection and refreshes
     * the group list. Cancel discards the changes.
     */
    private void iniFilterOptionPopupWindow(final FilterGroup mainFGroup) {
        Log.d(TAG, "enter in initfilterpopupwindow2");
        @SuppressWarnings("deprecation")
        View layout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.shop_categories, null);
        final PopupWindow pwFilterOption = new PopupWindow(layout,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pwFilterOption.setFocusable(true);
        // These stay empty when the group has no draft entry yet, so nothing is preselected.
        ArrayList<PriceFilter> UserselectedFilterPrice = new ArrayList<>();
        ArrayList<String> UserselectedFilter = new ArrayList<>();

        //get selected options which is selected earlier
        Log.d(TAG,SelectedfilterTemp.size()+" SelectedfilterTemp Size");
        for (FilterGroup filterGroup : SelectedfilterTemp) {
            if (filterGroup.option_name.equals(mainFGroup.option_name)) {
                Log.d(TAG,"true");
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
        // A price group gets FilterpriceAdapter with PriceFilter lists, and any other group gets
        // FilterAdapter1 with strings. The done handler casts the adapter using the same name
        // check, so the two checks must stay in step.
        if (mainFGroup.option_name.equals("fltPrice"))
            lvFilterOption.setAdapter(new FilterpriceAdapter(
                    context, mainFGroup.merge_array, UserselectedFilterPrice));
        else {
            lvFilterOption.setAdapter(new FilterAdapter1(context, mainFGroup, UserselectedFilter));
        }

        layout.findViewById(R.id.actionbar_done).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwFilterOption.dismiss();

                        //Remove the option which is already added , only 1 option is allowed in a group
                        for (FilterGroup filterGroup : SelectedfilterTemp) {
                            if (filterGroup.option_name.equals(mainFGroup.option_name)) {
                                // Removing an element during the for-each is done only immediately
                                // before break, so the iterator is never advanced after the change
                                // and no ConcurrentModificationException occurs.
                                SelectedfilterTemp.remove(filterGroup);
                                break;
                            }
                        }

                        ListAdapter adapter = lvFilterOption.getAdapter();

                        // The new entry holds only the selection read from the adapter's
                        // UserselectedFilter field: merge_array for price, option_value otherwise.
                        FilterGroup fg = new FilterGroup();
                        fg.option_name = mainFGroup.option_name;

                        if (mainFGroup.option_name.equals("fltPrice")) {
                            FilterpriceAdapter filterAdapter = (FilterpriceAdapter) adapter;
                            fg.merge_array = filterAdapter.UserselectedFilter;
                        } else {
                            Log.d(TAG,"else part...");
                            FilterAdapter1 filterAdapter = (FilterAdapter1) adapter;
                            fg.option_value = filterAdapter.UserselectedFilter;
                        }
                        // The entry is added at the end, so the draft, and later the JSON from
                        // ApplyFilter, follows the order in which groups were edited.
                        SelectedfilterTemp.add(fg);
                        Log.d(TAG,SelectedfilterTemp.size()+" SelectedfilterTemp Size");
                        // A new adapter lets the group list show the updated draft.
                        lvFilter.setAdapter(new FilterAdapter(context, filterGroups, SelectedfilterTemp));
                    }
                });

        pwFilterOption.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwFilterOption.setOutsideTouchable(false);
        pwFilterOption.showAtLocation(LLFooter, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Converts dp to pixels using the system display density. 150 dp at density 2.0 gives 300 px,
     * and the cast truncates any fraction.
     */
    private int DPtoPixel(int dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Serves the grid or the list from the shared items list, depending on Const.VIEW_TYPE at the
     * time each call is made.
     */
    private class ShopItemsAdapter extends BaseAdapter {

        /**
         * The same list object as the fragment's items field, passed in by the constructor, so
         * appends made by loadMore are visible here.
         */
        ArrayList<Item> items;
        ArrayList<Category> category_items;
        Typeface font, font_light;
        /**
         * Item count snapshot, set at construction and by updateSize. getGridView uses it to
         * detect a last row with no second item, while getCount reads items.size() directly.
         */
        int size;
        boolean isCategory = false;

        /**
         * The two typefaces are loaded from the app's assets each time an adapter is built.
         */
        public ShopItemsAdapter(ArrayList<Item> items, boolean isCategory) {
            this.items = items;
            this.size = items.size();
            font = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTPro-Roman.otf");
            font_light = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueLTPro-Lt.otf");
        }

        @Override
        public boolean isEmpty() {
            return super.isEmpty();
        }

        /**
         * In grid mode the row count is items.size() divided by 2, rounded up: 7 items give 3 + 1
         * = 4 rows and 6 items give 3. A view type that is neither grid nor list gives 0 rows.
         */
        @Override
        public int getCount() {
            // grid rows hold two items each
            if (Const.VIEW_TYPE == Const.GRIDVIEW)
                if(items.size() % 2 == 1)
                    return items.size()/2+1;
                else
                    return items.size()/2;

            else if (Const.VIEW_TYPE == Const.LISTVIEW)
                return items.size();
            return 0;
        }

        public void updateSize(int Size){
            this.size = Size;
        }

        /**
         * Rows are not clicked as a whole; each cell sets its own click listener in getView, so
         * these values are not relied on here.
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
         * convertView is never reused. Each call inflates a new row for the current view type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;
            if (Const.VIEW_TYPE == Const.GRIDVIEW)
                v = getGridView(position, convertView, parent);
            else if (Const.VIEW_TYPE == Const.LISTVIEW)
                v = getListView(position, convertView, parent);
            return v;
        }

        /**
         * Grid row p shows items 2p and 2p + 1 side by side. Row 3, for example, holds items 6 and
         * 7.
         */
        private View getGridView(final int position, View convertView,
                                 ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.shop_single_item_gridview, null,
                    false);

            final LinearLayout llSingleItemCol1 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col1);
            final TextView tvName1 = (TextView) v
                    .findViewById(R.id.tvshop_single_name1);
            TextView tvPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_price1);
            TextView tvdPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_dprice1);
            ImageView ivImage1 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image1);

            final LinearLayout llSingleItemCol2 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col2);
            final TextView tvName2 = (TextView) v
                    .findViewById(R.id.tvshop_single_name2);
            TextView tvPrice2 = (TextView) v
                    .findViewById(R.id.tvshop_single_price2);
            TextView tvdPrice2 = (TextView) v
                    .findViewById(R.id.tvshop_single_dprice2);
            ImageView ivImage2 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image2);

            tvName1.setTypeface(font);
            tvName2.setTypeface(font);

            tvPrice1.setTypeface(font, Typeface.BOLD);
            tvPrice2.setTypeface(font, Typeface.BOLD);
            tvdPrice1.setTypeface(font, Typeface.BOLD);
            tvdPrice2.setTypeface(font, Typeface.BOLD);

            llSingleItemCol1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Sends the ids and titles of every loaded item, so the product pager can move
                    // across all of them. It opens at index 2p, the first cell of this row.
                    int []ProductIdArray = new int[items.size()];
                    String []ProductNameArray = new String[items.size()];

                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i]=items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
                    }

                    // Restarts NavigationDrawer with an ACTIVITY_CODE extra that selects the
                    // product pager.
                    Intent intent = new Intent(context, NavigationDrawer.class);
                    Bundle b = new Bundle();
                    b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
                    b.putInt("SelectedProductPage",position*2);
                    b.putIntArray("ProductIdArray",ProductIdArray);
                    b.putStringArray("ProductNameArray",ProductNameArray);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });

            String name1,image_name1;
            if(!isCategory){
                 name1 = items.get(position*2).item_title;
                tvName1.setText(name1);
                tvPrice1.setText(Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position*2).original_price)));
                tvPrice1.setVisibility(View.VISIBLE);

                image_name1 = items.get(position*2).thumbnail_pic_url;

                // tvPrice1 shows original_price. When the current price differs, tvPrice1 is
                // struck through and tvdPrice1 shows the current price.
                if(items.get(position*2).price != items.get(position*2).original_price){
                    tvPrice1.setText(Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position*2).original_price)));
                    tvPrice1.setVisibility(View.VISIBLE);
                    tvPrice1.setPaintFlags(tvdPrice1.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvdPrice1.setVisibility(View.VISIBLE);
                    tvdPrice1.setText(Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position*2).price)));
                }

            }else{
                name1 = category_items.get(position*2).name;
                tvName1.setText(name1);
                image_name1= category_items.get(position*2).thumb_image;
                tvPrice1.setVisibility(View.GONE);
                tvPrice2.setVisibility(View.GONE);
            }

            // With no thumbnail URL, no image load is started for this cell.
            if (image_name1 != null) {
                mimageBannerFetcher.loadImage(Const.convertImage(image_name1),
                        ivImage1);
            }

            // secondIndex equals size only on the last row of an odd count. With size 7, row 3
            // gives index 7, so the second cell is left unfilled and without a click listener.
            int secondIndex = position*2+1;
            if(secondIndex != size) {
                Log.d(TAG,"size :"+size);

                String image_name2;
                if(!isCategory){
                    name1 = items.get(position*2+1).item_title;
                    tvName2.setText(name1);
                    tvPrice2.setText(Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position*2+1).price)));
                    tvPrice2.setVisibility(View.VISIBLE);
                    image_name2 = items.get(position*2+1).thumbnail_pic_url;
                    // tvPrice2 shows the current price. When it differs from original_price,
                    // tvdPrice2 shows original_price struck through.
                    if(items.get(position*2+1).original_price != items.get(position*2+1).price){
                        tvPrice2.setText(Html.fromHtml(Const.strCurrency
                                + Const.format.format(items.get(position*2+1).price)));

                        TextView tvDPrice2 = (TextView) v
                                .findViewById(R.id.tvshop_single_dprice2);
                        tvDPrice2.setPaintFlags(tvDPrice2.getPaintFlags()
                                | Paint.STRIKE_THRU_TEXT_FLAG);
                        tvDPrice2.setVisibility(View.VISIBLE);
                        tvDPrice2.setText(Html.fromHtml(Const.strCurrency
                                + Const.format.format(items.get(position*2+1).original_price)));
                    }
                }else{
                    name1 = category_items.get(position*2+1).name;
                    tvName2.setText(name1);
                    image_name2= category_items.get(position*2+1).thumb_image;
                }
                if (image_name2 != null) {
                    mimageBannerFetcher.loadImage(Const.convertImage(image_name2),
                            ivImage2);
                }

                // Same pager launch as the first cell, but opening at index 2p + 1.
                llSingleItemCol2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    int []ProductIdArray = new int[items.size()];
                    String []ProductNameArray = new String[items.size()];


                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i]=items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
                    }

                        Intent intent = new Intent(context, NavigationDrawer.class);
                        Bundle b = new Bundle();
                        b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
                        b.putInt("SelectedProductPage",position*2+1);
                        b.putIntArray("ProductIdArray",ProductIdArray);
                        b.putStringArray("ProductNameArray",ProductNameArray);
                        intent.putExtras(b);
                        context.startActivity(intent);
                    }
                });
            }

            // Hides the empty second cell on the last row of an odd count. With size 7, 7 / 2 = 3
            // and row 3 is that row. INVISIBLE keeps the cell's space, so the first cell keeps its
            // half width.
            if(position == (size/2) && size % 2 == 1) {
                llSingleItemCol2.setVisibility(View.INVISIBLE);
            }
            return v;
        }

        /**
         * One item per row, with the list position used directly as the index into items and into
         * the pager arrays.
         */
        private View getListView(final int position, View convertView,
                                 ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            TextView tvdPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_dprice1);

            tvName1.setTypeface(font);
            tvPrice1.setTypeface(font, Typeface.BOLD);

            llSingleItemCol1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int []ProductIdArray = new int[items.size()];
                    String []ProductNameArray = new String[items.size()];


                    for (int i = 0; i < items.size(); i++) {
                        ProductIdArray[i]=items.get(i).item_id;
                        ProductNameArray[i] = items.get(i).item_title;
                    }

                    Intent intent = new Intent(context, NavigationDrawer.class);
                    Bundle b = new Bundle();
                    b.putInt("ACTIVITY_CODE", Const.ACTIVITY_PRODUCT_LIST_PAGER);
                    b.putInt("SelectedProductPage",position);
                    b.putIntArray("ProductIdArray",ProductIdArray);
                    b.putStringArray("ProductNameArray",ProductNameArray);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            });
            String name1,image_name1;
            if (!isCategory){
                name1 = items.get(position).item_title;
                tvName1.setText(name1);
                tvPrice1.setText(Html.fromHtml(Const.strCurrency
                        + Const.format.format(items.get(position).price)));
                image_name1 = items.get(position).thumbnail_pic_url;
                // When the price differs from original_price, tvdPrice1 shows original_price
                // struck through next to the current price.
                if(items.get(position).original_price != items.get(position).price){
                    tvPrice1.setText(Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position).price)));
                    tvdPrice1.setPaintFlags(tvdPrice1.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvdPrice1.setVisibility(View.VISIBLE);
                    tvdPrice1.setText(Html.fromHtml(Const.strCurrency
                            + Const.format.format(items.get(position).original_price)));
                }
            } else {
                name1 = category_items.get(position).name;
                tvName1.setText(name1);
                image_name1= category_items.get(position).thumb_image;
                tvPrice1.setVisibility(View.GONE);
            }
            if (image_name1 != null) {
                mimageBannerFetcher.loadImage(Const.convertImage(image_name1),
                        ivImage1);
            }
            return v;
        }
    }

    /**
     * Lets paused image work continue so that it can end, and asks pending image tasks to stop
     * early while the fragment is not in the foreground. The image cache is flushed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        mimageBannerFetcher.setPauseWork(false);
        mimageBannerFetcher.setExitTasksEarly(true);
        mimageBannerFetcher.flushCache();
    }

    /**
     * Clears the image cache when the fragment itself is destroyed, not just its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mimageBannerFetcher.clearCache();
    }

    /**
     * Lets image tasks run to completion again after onPause told them to stop early.
     */
    @Override
    public void onResume() {
        super.onResume();
        mimageBannerFetcher.setExitTasksEarly(false);
    }

    /**
     * Sets up the state that onCreateView relies on. It takes the host activity, reads the
     * category id and name from the arguments, and builds the image fetcher with a memory cache of
     * a quarter of the available size. Images are sized to the screen width and 150 dp.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host activity to be a NavigationDrawer; any other host throws
        // ClassCastException here.
        context = (NavigationDrawer) getActivity();
        // The fragment must be created with arguments, either through the two-argument constructor
        // or by re-creation of one that was; otherwise getArguments() is null and this line
        // throws.
        Current_CategoryID = getArguments().getString("current_category_id");
        CatName = getArguments().getString("name");

        ImageCache.ImageCacheParams cacheParamsBanner = new ImageCache.ImageCacheParams(
                getActivity(), IMAGE_CACHE_DIR);
        cacheParamsBanner.setMemCacheSizePercent(0.25f);
        mimageBannerFetcher = new ImageFetcher(getActivity(), 0);
        mimageBannerFetcher.setLoadingImage(R.drawable.logo1);
        mimageBannerFetcher.addImageCache(context.getSupportFragmentManager(),
                cacheParamsBanner);

        mimageBannerFetcher.setImageSize(getResources()
                .getDisplayMetrics().widthPixels, DPtoPixel(150));

        super.onCreate(savedInstanceState);
    }


}
