/*
 * Shows a swipeable pager of product detail pages, one per product id, opening at a chosen page
 * and keeping the action-bar title set to the current product's name. The inputs arrive through
 * the constructor and are also saved in the argument bundle, so onCreateView can rebuild them when
 * the system recreates the fragment with the empty constructor. The nested adapter reads the same
 * arrays and turns each position into a SingleProductActivity fragment for that id. The
 * page-change listener updates the title as the user swipes.
 */
package com.quavodex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavodex.NavigationDrawer;
import com.quavodex.R;
import com.quavodex.SingleProductActivity;
import com.quavodex.utils.CustomViewPager;

public class MainProductListing extends Fragment {

    private String TAG = MainProductListing.class.getSimpleName();
    private int[] productArray;
    private NavigationDrawer context;
    private String[] ProductNameArray;
    /**
     * Static, so it holds the pager of whichever instance built its view last; it is assigned only
     * when the product array is non-empty.
     */
    public static CustomViewPager ProductPager;
    private int SelectedProductPage;

    public MainProductListing() {
    }

    /**
     * Keeps the live activity in a field for immediate use and copies the data into arguments,
     * which the framework restores after recreation.
     */
    public MainProductListing(NavigationDrawer context, int[] productArray, String[] ProductNameArray,int SelectedProductPage) {
        Bundle args = new Bundle();
        args.putIntArray("ProductIdArray", productArray);
        args.putStringArray("ProductNameArray", ProductNameArray);
        args.putInt("SelectedProductPage", SelectedProductPage);
        setArguments(args);
        this.context = context;
        this.productArray = productArray;
        this.ProductNameArray = ProductNameArray;
        this.SelectedProductPage = SelectedProductPage;
        Log.d(TAG, "Load");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_main_product_listing, container, false);
        if (context == null) {
            // recreated by the system: the products and the page come from the arguments
            context = (NavigationDrawer) getActivity();
            productArray = getArguments().getIntArray("ProductIdArray");
            ProductNameArray = getArguments().getStringArray("ProductNameArray");
            SelectedProductPage = getArguments().getInt("SelectedProductPage");
        }
        context.setBackIcon(View.VISIBLE);
        context.setActionBarTheme(false);

        // With no products the pager gets no adapter and the title is left as it was; the view is
        // still returned.
        if(productArray.length>0){

            //Setup ViewPager
            ProductPager = (CustomViewPager) v.findViewById(R.id.mainProductPager);
            ProductPager.setOffscreenPageLimit(0);
            // Uses the child fragment manager, so the product pages are nested under this fragment
            // and are removed along with it.
            MyProductPagerAdapter pagerAdapter = new MyProductPagerAdapter(super.getChildFragmentManager());
            ProductPager.setAdapter(pagerAdapter);
            ProductPager.setCurrentItem(SelectedProductPage);
            // SelectedProductPage must be a valid index into both arrays, and ProductNameArray
            // must be at least as long as productArray, because pager positions run over
            // productArray while titles come from the name array; e.g. with 3 ids and page 2 the
            // title is ProductNameArray[2].
            context.setActionBarTitle(ProductNameArray[SelectedProductPage]);

            ProductPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                public void onPageSelected(int arg0) {
                    context.setActionBarTitle(ProductNameArray[arg0]);

                }

                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult3");
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyProductPagerAdapter extends FragmentPagerAdapter {

        public MyProductPagerAdapter(FragmentManager fm) {
            super(fm);
            Log.d(TAG, "Product Size:: " + productArray.length);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ProductNameArray[position];
        }

        @Override
        public int getCount() {
            return productArray.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment is yet held for the position,
            // so each product page is built once per child manager and reattached afterwards.
            Fragment myFragment = new SingleProductActivity(context, productArray[position]);
            return myFragment;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
}
