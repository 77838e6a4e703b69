/*
 * Robolectric tests of the home screen that NavigationDrawer shows first, run against the shop
 * data the fake server returns. They check the offer lists, the popular category grid and list,
 * hot deals, the category strip, manufacturers and specials, and what tapping each of them opens.
 * Each test sets the drawer field from Shop.open, and the private helpers then read it. loaded
 * waits for a list to have rows, shown and title read the current fragment and header text, rows
 * waits for a listing's adapter, and back returns to the store. Clicks that change the fragment
 * are followed by Shop.await, while clicks that start a product page are read back with
 * Shop.nextStarted.
 */
package com.quavodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.DirectCategoryProductListing;
import com.quavodex.ui.MainProductListing;

import it.sephiroth.android.library.widget.HListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set by each test before any helper runs; the helpers read it instead of taking it as a
     * parameter.
     */
    private NavigationDrawer drawer;

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theHomeScreenShowsTheShopsOffers() {
        drawer = Shop.open();
        assertEquals(2, loaded(R.id.lvSpecial).getChildCount());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.lvSpecial).getVisibility());

        ViewGroup grid = loaded(R.id.grid_category);
        assertEquals(4, grid.getChildCount());
        assertEquals("T-Shirts", text(grid.getChildAt(0), R.id.tv_offer));
        assertEquals("8 Items", text(grid.getChildAt(0), R.id.tvshop_single_price1));
        // The grid's cells are vertical and the popular list's rows horizontal, the difference the
        // two orientation checks pin down.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) grid.getChildAt(0)).getOrientation());
        ViewGroup list = loaded(R.id.popoulat_category_list);
        assertEquals(3, list.getChildCount());
        assertEquals("Headphones", text(list.getChildAt(0), R.id.tv_offer));
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) list.getChildAt(0)).getOrientation());

        ViewGroup deals = loaded(R.id.hlv_hotdeal);
        assertEquals(5, deals.getChildCount());
        assertEquals("Classic Red T-Shirt", text(deals.getChildAt(0), R.id.tvshop_single_name1));
        assertEquals("$20", text(deals.getChildAt(0), R.id.tvshop_single_price1));
        ViewGroup strip = loaded(R.id.hlv_category);
        assertEquals(4, strip.getChildCount());
        assertEquals("Clothing", text(strip.getChildAt(0), R.id.tv_StepName));
        assertEquals(4, loaded(R.id.hlv_manufacturer).getChildCount());
        ViewGroup specials = loaded(R.id.hlv_special_product);
        assertEquals(6, specials.getChildCount());
        // Index 4 of the special products is the same entry whose name and position the product
        // page test below reads back from the started intent.
        assertEquals("Canvas Sneakers", text(specials.getChildAt(4), R.id.tvshop_single_name1));
        assertEquals("$32", text(specials.getChildAt(4), R.id.tvshop_single_price1));
    }

    @Test
    public void theSliderBannersAndPopularCategoriesOpenTheirCategoryListings() {
        drawer = Shop.open();
        // Waiting for the grid makes sure the home data has arrived before the banners are
        // clicked.
        loaded(R.id.grid_category);
        assertOpensListing(drawer.findViewById(R.id.imgBanner1), "Summer T-Shirts", 4);
        assertOpensListing(drawer.findViewById(R.id.imgBanner3), "Electronics", 2);
        assertOpensListing(loaded(R.id.lvSpecial).getChildAt(0), "Exclusives", 3);
        assertOpensListing(loaded(R.id.grid_category).getChildAt(1), "Jackets", 3);
        assertOpensListing(loaded(R.id.popoulat_category_list).getChildAt(2), "Books", 1);
    }

    @Test
    public void aHomeScreenWithOneSlideShowsItAndTheRestOfTheScreen() throws Exception {
        JSONObject home = new JSONObject(Shop.post("method=KanCart.HomeScreen.Get"));
        JSONArray slider = home.getJSONObject("info").getJSONArray("slider");
        // Removing index 2 before index 1 keeps the first removal from shifting the second; of the
        // three slides the banners show, only the first stays.
        slider.remove(2);
        slider.remove(1);
        // The trimmed copy, built from the server's normal answer just above, is set as the body
        // for KanCart.HomeScreen.Get before the drawer opens.
        Shop.SERVER.fail("KanCart.HomeScreen.Get", home.toString());
        drawer = Shop.open();
        assertEquals(4, loaded(R.id.hlv_category).getChildCount());
        // The second banner has no slide behind it now, so clicking it must leave the store shown.
        drawer.findViewById(R.id.imgBanner2).performClick();
        assertTrue(shown() instanceof MainActivity);
        assertOpensListing(drawer.findViewById(R.id.imgBanner1), "Summer T-Shirts", 4);
    }

    @Test
    public void theCategoriesStripOpensThePagerOfAParentAndTheListingOfALeaf() {
        drawer = Shop.open();
        // A category with children opens a pager, whereas the strip's fourth entry, a leaf, opens
        // a plain listing further down.
        loaded(R.id.hlv_category).getChildAt(0).performClick();
        // The lambda returns the pager itself once it is shown, so await hands it back for the
        // page checks.
        CategorListPager pager = (CategorListPager) Shop.await(() -> shown() instanceof CategorListPager ? shown() : null);
        assertEquals("Clothing", title());
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals("Jackets", pages.getAdapter().getPageTitle(1));
        back();

        assertOpensListing(loaded(R.id.hlv_category).getChildAt(3), "Books", 1);
    }

    @Test
    public void aManufacturerOpensItsProducts() {
        drawer = Shop.open();
        // The click goes to the thumbnail inside the manufacturer cell, not to the cell itself.
        loaded(R.id.hlv_manufacturer).getChildAt(2).findViewById(R.id.ivSingleThumbNail_image).performClick();
        Shop.await(() -> shown() instanceof LatestProductsActivity);
        assertEquals("Voltix", title());
        assertEquals(2, rows());
    }

    @Test
    public void hotDealsAndSpecialProductsOpenTheProductPage() {
        drawer = Shop.open();
        loaded(R.id.hlv_hotdeal).getChildAt(2).performClick();
        Intent deal = Shop.nextStarted(drawer);
        assertEquals(19, deal.getIntExtra("ACTIVITY_CODE", 0));
        // ProductIdArray carries every hot deal's id in list order, and SelectedProductPage is the
        // tapped position, 2 for the third cell.
        assertArrayEquals(new int[] {1, 4, 9, 13, 22}, deal.getIntArrayExtra("ProductIdArray"));
        assertEquals(2, deal.getIntExtra("SelectedProductPage", -1));
        // Building a drawer from that intent shows the extras open the product fragment, titled
        // with the third deal's name.
        NavigationDrawer product = Robolectric.buildActivity(NavigationDrawer.class, deal).setup().get();
        assertTrue(product.fragmentManager.findFragmentById(R.id.frame_container) instanceof MainProductListing);
        assertEquals("Alpine Rain Jacket", ((TextView) product.findViewById(R.id.tv_app_name)).getText().toString());

        loaded(R.id.hlv_special_product).getChildAt(4).performClick();
        Intent special = Shop.nextStarted(drawer);
        assertEquals(19, special.getIntExtra("ACTIVITY_CODE", 0));
        // Position 4 picks the fifth entry of both arrays, matching the cell tapped and the
        // selected page.
        assertEquals(17, special.getIntArrayExtra("ProductIdArray")[4]);
        assertEquals("Canvas Sneakers", special.getStringArrayExtra("ProductNameArray")[4]);
        assertEquals(4, special.getIntExtra("SelectedProductPage", -1));
    }

    /** The rows of a list of the home screen (an HListView's one row), once it shows what the shop sent. */
    private ViewGroup loaded(int id) {
        return Shop.await(() -> {
            View v = drawer.findViewById(id);
            // Other ids are themselves the row container, so their own children are counted.
            ViewGroup rows = v instanceof HListView ? (ViewGroup) ((ViewGroup) v).getChildAt(0) : (ViewGroup) v;
            // Returning null while the list is empty keeps the wait going until the shop's data
            // has been bound.
            return rows.getChildCount() > 0 ? rows : null;
        });
    }

    private void assertOpensListing(View target, String title, int rows) {
        target.performClick();
        Shop.await(() -> shown() instanceof DirectCategoryProductListing);
        assertEquals(title, title());
        assertEquals(rows, rows());
        // Going back after each check returns to the store, so the next target, taken from the
        // home screen, is on screen again.
        back();
    }

    /** Rows of the listing shown (two products a row in the grid view). */
    private int rows() {
        return Shop.await(() -> {
            ListView list = (ListView) shown().getView().findViewById(R.id.lvShopItems);
            // A missing adapter yields null, so the wait continues until the listing has one.
            return list.getAdapter() != null ? list.getAdapter().getCount() : null;
        });
    }

    private void back() {
        drawer.findViewById(R.id.img_back).performClick();
        // Also waits for the store's view, because loaded finds the home lists through the drawer
        // and needs them in place.
        Shop.await(() -> shown() instanceof MainActivity && shown().getView() != null);
    }

    private Fragment shown() {
        return drawer.fragmentManager.findFragmentById(R.id.frame_container);
    }

    private String title() {
        return ((TextView) drawer.findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
