/*
 * Lists the subcategories of one category, either one per row or two per row, following the global
 * Const.VIEW_TYPE that the footer's view-type button flips. Tapping an item opens a
 * CategorListPager over it when it has subcategories of its own, or a DirectCategoryProductListing
 * for its cid when it has none. A scroll listener slides the footer, and the header view it was
 * given (the pager's tab strip), out of view when the list moves down and back in when it moves
 * up. The header belongs to the parent pager, so hiding it here hides it for every page.
 */
package com.quavodex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.model.Category;
import com.quavodex.volley.Const;

import java.util.ArrayList;

public class ChildCategoryListing extends Fragment implements View.OnClickListener
{
    /**
     * TAG
     */
    private static String TAG = ChildCategoryListing.class.getSimpleName();
    /**
     * tvEmpty
     */
    private TextView tvEmpty;
    /**
     * Activity context NavigationDrawer
     */
    private NavigationDrawer context;
    /**
     * lvShopItems
     */
    private ListView lvShopItems;
    /**
     * IVViewType
     */
    private ImageView IVViewType;
    /**
     * CurrentCategory
     */
    private Category CurrentCategory;
    /**
     * tvViewType
     */
    private TextView tvViewType;
    /**
     * LLfooter
     */
    private LinearLayout LLFooter;
    /**
     * shopItemsAdapter
     */
    private ShopItemsAdapter shopItemsAdapter;
    /**
     * LLHeader
     */
    private View LLHeader;

    public ChildCategoryListing() {
    }

    /**
     * Only the category goes into the arguments; the header view cannot, so a recreated instance
     * looks it up in the parent's view instead.
     */
    public ChildCategoryListing(NavigationDrawer navigationDrawer,
                                Category CurrentCategory, View commonTabs)
    {
        Bundle args = new Bundle();
        args.putSerializable("CurrentCategory", CurrentCategory);
        setArguments(args);
        this.context = navigationDrawer;
        this.CurrentCategory = CurrentCategory;
        LLHeader = commonTabs;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (context == null) {
            // recreated by the system: the tabs are its pager's
            context = (NavigationDrawer) getActivity();
            CurrentCategory = (Category) getArguments().getSerializable("CurrentCategory");
            // Needs the parent pager's view to exist already, because the tab strip is found by id
            // inside it.
            LLHeader = getParentFragment().getView().findViewById(R.id.tabs);
        }
        View v = inflater.inflate(R.layout.shop1, container, false);

        LLFooter = (LinearLayout) v.findViewById(R.id.footer_layout);
        IVViewType = (ImageView) v.findViewById(R.id.img_view_type);
        tvViewType = (TextView) v.findViewById(R.id.tv_view_type);
        lvShopItems = (ListView) v.findViewById(R.id.lvShopItems);
        // The empty view shows whenever the adapter reports zero rows, including when
        // Const.VIEW_TYPE is neither grid nor list.
        lvShopItems.setEmptyView(v.findViewById(R.id.empty));
        // The icon shows the mode a tap would switch to: the list icon in grid mode and the grid
        // icon in list mode. Any other VIEW_TYPE keeps the layout's icon.
        if (Const.VIEW_TYPE == Const.GRIDVIEW)
        {
            IVViewType.setImageResource(R.drawable.ic_list);
        }
        else if (Const.VIEW_TYPE == Const.LISTVIEW)
        {
            IVViewType.setImageResource(R.drawable.ic_gridview);
        }

        v.findViewById(R.id.ll_view_type).setOnClickListener(this);
        // Sort and filter are hidden because this screen lists categories, not products.
        v.findViewById(R.id.ll_sort).setVisibility(View.GONE);
        v.findViewById(R.id.ll_filter).setVisibility(View.GONE);
        // CurrentCategory.categories must not be null, since the adapter reads its size when it is
        // built.
        shopItemsAdapter = new ShopItemsAdapter(CurrentCategory.categories);
        lvShopItems.setAdapter(shopItemsAdapter);


        // Scroll direction is taken from changes in the first visible row, not from pixel offsets.
        lvShopItems.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            TranslateAnimation translateAnimationHideFooter;
            TranslateAnimation translateAnimationHideHeader;
            TranslateAnimation translateAnimationShowHeader;
            TranslateAnimation translateAnimationShowFooter;
            private int mLastFirstVisibleItem;
            // ScrollType holds the last direction seen, 1 for down and 0 for up. It starts at 3 so
            // the first move in either direction runs its animations. mLastFirstVisibleItem starts
            // at 0.
            private int ScrollType = 3;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {

                final int currentFirstVisibleItem = lvShopItems.getFirstVisiblePosition();

                // Example: the first visible row going from 2 to 3 counts as scrolling down.
                // Scrolling within the same row matches neither branch and changes nothing.
                if (currentFirstVisibleItem > this.mLastFirstVisibleItem)
                {
                    // onScroll fires many times per gesture, so the slides start only when the
                    // direction changes, not on every call.
                    if (ScrollType != 1)
                    {

                        Log.d(TAG, "Scrolling down");
                        // The footer slides from its place down by one of its own heights, out
                        // past the bottom edge.
                        translateAnimationHideFooter = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f);
                        translateAnimationHideFooter.setDuration(500);
                        LLFooter.startAnimation(translateAnimationHideFooter);
                        translateAnimationHideFooter.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                // The footer is hidden only once the slide ends, so it stays drawn
                                // while it moves.
                                LLFooter.setVisibility(View.GONE);
                            }
                        });
                        // The deltas are absolute: with top 0 and height 48, the strip moves from
                        // 0 to -48 pixels, up by its full height.
                        translateAnimationHideHeader = new TranslateAnimation(0, 0, LLHeader.getTop(), LLHeader.getTop() - LLHeader.getHeight());
                        translateAnimationHideHeader.setDuration(500);
                        LLHeader.startAnimation(translateAnimationHideHeader);
                        translateAnimationHideHeader.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                LLHeader.setVisibility(View.GONE);
                            }

                        });
                    }
                    ScrollType = 1;

                }
                else if (currentFirstVisibleItem < this.mLastFirstVisibleItem)
                {
                    // Same guard as above: the show slides start only when coming from a downward
                    // scroll or the initial state.
                    if (ScrollType != 0)
                    {
                        Log.d(TAG, "Scrolling up");


                        Log.d(TAG, "Scrolling down");
                        // The footer enters from one of its own heights below and returns to its
                        // place.
                        translateAnimationShowFooter = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_PARENT, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                        translateAnimationShowFooter.setDuration(500);
                        LLFooter.startAnimation(translateAnimationShowFooter);
                        translateAnimationShowFooter.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                LLFooter.setVisibility(View.VISIBLE);
                            }
                        });
                        // Mirror of the hide slide: with top 0 and height 48, the strip moves from
                        // -48 back to 0.
                        translateAnimationShowHeader = new TranslateAnimation(0, 0, LLHeader.getTop() - LLHeader.getHeight(), LLHeader.getTop());
                        translateAnimationShowHeader.setDuration(500);
                        LLHeader.startAnimation(translateAnimationShowHeader);
                        translateAnimationShowHeader.setAnimationListener(new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationStart(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                LLHeader.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                    ScrollType = 0;
                }
                // Stored on every call, so the next call compares against the latest position.
                this.mLastFirstVisibleItem = currentFirstVisibleItem;
            }
        });

        return v;
    }

    /**
     * Flips the shared Const.VIEW_TYPE, so screens that read it later also use the new mode.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_view_type:
                // With no rows, the button does nothing and the mode stays unchanged.
                if (shopItemsAdapter.getCount() != 0)
                {
                    if (Const.VIEW_TYPE == Const.GRIDVIEW)
                    {
                        Const.VIEW_TYPE = Const.LISTVIEW;
                        IVViewType.setImageResource(R.drawable.ic_gridview);
                        // The icon and label name the mode the next tap switches to.
                        tvViewType.setText(getResources().getString(R.string.grid));
                    }
                    else
                    {
                        Const.VIEW_TYPE = Const.GRIDVIEW;
                        IVViewType.setImageResource(R.drawable.ic_list);
                        tvViewType.setText(getResources().getString(R.string.list));
                    }

                    // Makes the list call getCount again and rebuild its rows in the new layout: 5
                    // items become 3 rows in grid mode and 5 rows in list mode.
                    shopItemsAdapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }

    /**
     * ShopItemsAdapter
     */
    private class ShopItemsAdapter extends BaseAdapter
    {
        /**
         * category_items
         */
        ArrayList<Category> category_items;

        /**
         * size is taken once here. getGridView compares against it to find the last, half-filled
         * grid row, so it must match the list length unless changed through updateSize.
         */
        public ShopItemsAdapter(ArrayList<Category> category_list)
        {
            this.category_items = category_list;
            size = category_list.size();
        }

        @Override
        public boolean isEmpty()
        {
            return super.isEmpty();
        }

        @Override
        public int getCount()
        {
            // Grid rows hold two items, so the count rounds up: 5 items give 2 + 1 = 3 rows and 4
            // give 2. List mode has one row per item, and any other VIEW_TYPE gives no rows.
            return (Const.VIEW_TYPE == Const.GRIDVIEW ? (category_items.size() % 2 == 1 ? (category_items.size() / 2) + 1 : category_items.size() / 2) : (Const.VIEW_TYPE == Const.LISTVIEW ? category_items.size() : 0));
        }

        public void updateSize(int Size)
        {
            size = Size;
        }

        int size;

        /**
         * Rows are built straight from their positions, so no item objects or ids are supplied.
         */
        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * A new row is inflated on every call, because convertView is not reused. The first row
         * gets 90 pixels of top padding and 10 of bottom. If VIEW_TYPE is neither mode, v stays
         * null, but getCount is then 0, so no row is requested.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = null;
            if (Const.VIEW_TYPE == Const.GRIDVIEW)
            {
                v = getGridView(position,
                        convertView, parent);
                if (position == 0)
                {
                    v.setPadding(0, 90, 0, 10);
                }
            }
            else if (Const.VIEW_TYPE == Const.LISTVIEW)
            {
                v = getListView(position, convertView, parent);
                if (position == 0)
                {
                    v.setPadding(0, 90, 0, 10);
                }
            }
            return v;
        }

        /**
         * Row p shows item 2p on the left and item 2p+1 on the right, e.g. row 1 shows items 2 and
         * 3.
         */
        private View getGridView(final int position,
                                 View convertView, ViewGroup parent)
        {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.shop_single_item_gridview,
                    null, false);

            final LinearLayout llSingleItemCol1 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col1);

            final ImageView ivImage1 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image1);
            final TextView tvName1 = (TextView) v
                    .findViewById(R.id.tvshop_single_name1);
            final TextView tvPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_price1);
            final TextView item1 = (TextView) v
                    .findViewById(R.id.tvshop_single_totalitem1);


            final LinearLayout llSingleItemCol2 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col2);
            final ImageView ivImage2 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image2);
            final TextView item2 = (TextView) v
                    .findViewById(R.id.tvshop_single_totalitem2);
            final TextView tvName2 = (TextView) v
                    .findViewById(R.id.tvshop_single_name2);
            final TextView tvPrice2 = (TextView) v
                    .findViewById(R.id.tvshop_single_price2);


            // left view

            llSingleItemCol1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    boolean hasChildren = false;
                    // When the item has children a pager over them opens; otherwise the product
                    // list opens.
                    if (null != category_items.get(position * 2).categories && category_items.get(position * 2).categories.size() != 0)
                        hasChildren = true;

                    if (hasChildren)
                    {
                        // Passes the item's index as the selected page, e.g. the left item of row
                        // 1 passes 2.
                        context.setFragment(new CategorListPager(context, category_items.get(position * 2), category_items.get(position * 2).name, position * 2));

                    }
                    else
                        context.setFragment(new DirectCategoryProductListing(context, category_items.get(position * 2).cid, category_items.get(position * 2).name));
                }
            });

            String name = category_items.get(position * 2).name;

            tvName1.setText(name);

            String image_name1 = category_items.get(position * 2).thumb_image;

            // A count of 12 reads " 12 items".
            String totalitem = " " + category_items.get(position * 2).count + " " + "items";
            item1.setText(totalitem);


            // Counts are shown and prices hidden because these cells show categories.
            item1.setVisibility(View.VISIBLE);
            item2.setVisibility(View.VISIBLE);
            tvPrice1.setVisibility(View.GONE);
            tvPrice2.setVisibility(View.GONE);


            // Without a thumbnail URL, the image view keeps its layout default.
            if (image_name1 != null)
            {
                Picasso.with(context).load(image_name1).into(ivImage1);

            }


            // right view
            final int i = position * 2 + 1;
            // The right cell is filled only when index 2p+1 exists: with size 5, row 2 gives 5 and
            // is skipped.
            if (i != size)
            {
                Log.d(TAG, "size :" + size);
                name = category_items
                        .get(position * 2 + 1).name;

                tvName2.setText(name);

                String image_name2 = category_items
                        .get(position * 2 + 1).thumb_image;

                totalitem = " " + category_items.get(position * 2 + 1).count + " " + "items";

                item2.setText(totalitem);

                if (image_name2 != null)
                {
                    Picasso.with(context).load(image_name2).into(ivImage2);

                }

                llSingleItemCol2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean hasChildren = false;
                        if (null != category_items.get(position * 2 + 1).categories && category_items.get(position * 2 + 1).categories.size() != 0)
                            hasChildren = true;

                        if (hasChildren)
                        {

                            // Passes index 2p+1 as the selected page, e.g. 3 for the right item of
                            // row 1.
                            context.setFragment(new CategorListPager(context, category_items.get(position * 2 + 1), category_items.get(position * 2 + 1).name, position * 2 + 1));
                        }
                        else
                            context.setFragment(new DirectCategoryProductListing(context, category_items.get(position * 2 + 1).cid, category_items.get(position * 2 + 1).name));


                    }
                });

            }
            // On the last row of an odd-sized list, the empty right cell is made INVISIBLE so it
            // keeps its space and the left cell keeps its width. For size 5, the last row is 5/2 =
            // 2 and 5 % 2 = 1. With an even size, size/2 is one past the last row and never
            // matches.
            if ((position) == (size / 2))
            {
                if (size % 2 == 1)
                    llSingleItemCol2.setVisibility(View.INVISIBLE);
            }
            return v;

        }

        /**
         * One item per row: row p shows item p, with the same tap rule as the grid cells.
         */
        private View getListView(final int position,
                                 View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(R.layout.shop_single_item_listview,
                    null, false);

            final LinearLayout llSingleItemCol1 = (LinearLayout) v
                    .findViewById(R.id.llsingle_item_col1);
            final ImageView ivImage1 = (ImageView) v
                    .findViewById(R.id.ivshop_single_image1);
            final TextView tvName1 = (TextView) v
                    .findViewById(R.id.tvshop_single_name1);
            final TextView tvPrice1 = (TextView) v
                    .findViewById(R.id.tvshop_single_price1);
            final TextView tvTotal = (TextView) v.findViewById(R.id.tvshop_single_totalitem1);

            llSingleItemCol1.setOnClickListener(new View.OnClickListener()
            {
                // Kept in the listener and only ever set to true; the row's item is fixed, so
                // every tap reaches the same result.
                boolean hasChildren = false;

                @Override
                public void onClick(View v)
                {
                    if (null != category_items.get(position).categories && category_items.get(position).categories.size() != 0)
                        hasChildren = true;
                    if (hasChildren)
                    {
                        context.setFragment(new CategorListPager(context, category_items.get(position), category_items.get(position).name, position));

                    }
                    else
                        context.setFragment(new DirectCategoryProductListing(context, category_items.get(position).cid, category_items.get(position).name));

                }
            });

            String name = category_items.get(position).name;


            tvName1.setText(name);

            String image_name1 = category_items.get(position).thumb_image;

            // Uses the same count label as the grid, e.g. " 12 items".
            String totalitem = " " + category_items.get(position).count + " " + "items";
            tvTotal.setText(totalitem);
            tvTotal.setVisibility(View.VISIBLE);

            tvPrice1.setVisibility(View.GONE);

            // Without a thumbnail URL, the image view keeps its layout default.
            if (image_name1 != null)
            {
                Picasso.with(context).load(image_name1).into(ivImage1);

            }


            return v;
        }

    }
}
