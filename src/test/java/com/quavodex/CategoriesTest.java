/*
 * Walks the category screens that NavigationDrawer shows in its frame against the stub shop: the
 * category grid, the pager of subcategory tabs, a subcategory's child list and a leaf's product
 * list, then back again after a recreate. The static helpers return the view of the frame's
 * fragment, or of a pager page, only once it is of the expected class, and null otherwise. Passing
 * them to Shop.await ties each step to the screen it expects.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.CategoryListing;
import com.quavodex.ui.ChildCategoryListing;
import com.quavodex.ui.DirectCategoryProductListing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theCategoriesLeadThroughTheTabsToTheProductsOfALeaf() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_categories).performClick();
        GridView grid = (GridView) Shop.await(() -> shown(drawer, CategoryListing.class)).findViewById(R.id.grid_category);
        // The grid holds 4 categories. The third, Home & Garden, shows its product count as "25
        // Items".
        Shop.await(() -> grid.getChildCount() == 4);
        assertEquals("Home & Garden", text(grid.getChildAt(2), R.id.tv_offer));
        assertEquals("25 Items", text(grid.getChildAt(2), R.id.tvshop_single_price1));
        assertEquals("Books", text(grid.getChildAt(3), R.id.tv_offer));

        // Opening Home & Garden puts its name in the title and shows 4 tabs, Kitchen first and
        // Furniture last. Page 0 is a ShopActivity product list.
        grid.getChildAt(2).performClick();
        View pagerView = Shop.await(() -> shown(drawer, CategorListPager.class));
        assertEquals("Home & Garden", text(drawer, R.id.tv_app_name));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pagerView.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, tabs.getChildCount());
        assertEquals("Kitchen", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Furniture", ((TextView) tabs.getChildAt(3)).getText().toString());
        assertEquals("Ceramic Coffee Mug", text(firstRow(Shop.await(() -> page(drawer, 0, ShopActivity.class))), R.id.tvshop_single_name1));

        // Furniture, tab 3, has subcategories, so its page is a ChildCategoryListing whose rows
        // hold two entries side by side, Chairs and Tables.
        tabs.getChildAt(3).performClick();
        View row = firstRow(Shop.await(() -> page(drawer, 3, ChildCategoryListing.class)));
        assertEquals("Chairs", text(row, R.id.tvshop_single_name1));
        assertEquals("Tables", text(row, R.id.tvshop_single_name2));

        // Tapping the first column opens the Chairs products in the frame and sets the title to
        // Chairs.
        row.findViewById(R.id.llsingle_item_col1).performClick();
        row = firstRow(Shop.await(() -> shown(drawer, DirectCategoryProductListing.class)));
        assertEquals("Chairs", text(drawer, R.id.tv_app_name));
        assertEquals("Oak Dining Chair", text(row, R.id.tvshop_single_name1));
        assertEquals("Upholstered Armchair", text(row, R.id.tvshop_single_name2));

        // recreated, as after a rotation, the drawer shows each screen of its back stack again
        NavigationDrawer again = Shop.screen.recreate().get();
        assertEquals("Oak Dining Chair", text(firstRow(Shop.await(() -> shown(again, DirectCategoryProductListing.class))), R.id.tvshop_single_name1));
        // Each img_back tap goes one screen back: first the Furniture tab under the Home & Garden
        // title, then the grid, then MainActivity.
        again.findViewById(R.id.img_back).performClick();
        assertEquals("Chairs", text(firstRow(Shop.await(() -> page(again, 3, ChildCategoryListing.class))), R.id.tvshop_single_name1));
        assertEquals("Home & Garden", text(again, R.id.tv_app_name));
        again.findViewById(R.id.img_back).performClick();
        Shop.await(() -> ((GridView) shown(again, CategoryListing.class).findViewById(R.id.grid_category)).getChildCount() == 4);
        again.findViewById(R.id.img_back).performClick();
        Shop.await(() -> shown(again, MainActivity.class));
    }

    @Test
    public void aCategoryWithoutProductsShowsTheEmptyTextWithoutSortOrFilter() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_categories).performClick();
        GridView grid = (GridView) Shop.await(() -> shown(drawer, CategoryListing.class)).findViewById(R.id.grid_category);
        Shop.await(() -> grid.getChildCount() == 4);
        grid.getChildAt(2).performClick();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) Shop.await(() -> shown(drawer, CategorListPager.class)).findViewById(R.id.tabs)).getChildAt(0);
        // Tab 1 has no products, so its list shows the empty text and hides the sort and filter
        // bars.
        tabs.getChildAt(1).performClick();
        View garden = Shop.await(() -> page(drawer, 1, ShopActivity.class));
        Shop.await(() -> garden.findViewById(R.id.empty).isShown());
        assertEquals("No products found", text(garden, R.id.empty));
        assertEquals(View.GONE, garden.findViewById(R.id.ll_sort).getVisibility());
        assertEquals(View.GONE, garden.findViewById(R.id.ll_filter).getVisibility());
    }

    /** The view of the drawer's current screen once it is of the given class. */
    static View shown(NavigationDrawer drawer, Class<? extends Fragment> type) {
        // Null while the frame holds another screen type, so a wait on this lasts past the
        // fragment transaction.
        Fragment f = drawer.fragmentManager.findFragmentById(R.id.frame_container);
        return type.isInstance(f) ? f.getView() : null;
    }

    /** The view of the category pager's page at the given position once it shows and is of the given class. */
    static View page(NavigationDrawer drawer, int position, Class<? extends Fragment> type) {
        Fragment pager = drawer.fragmentManager.findFragmentById(R.id.frame_container);
        // The page is found by the "android:switcher:<pager id>:<position>" tag that the support
        // library's FragmentPagerAdapter gives the pages it adds.
        Fragment f = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
        // The result stays null until the pager's current item is the position. A wait on it
        // therefore lasts until a tab tap has switched pages, not just until the page exists,
        // since ViewPager creates neighbouring pages ahead of time.
        return type.isInstance(f) && ((ViewPager) pager.getView().findViewById(R.id.pager)).getCurrentItem() == position
                ? f.getView() : null;
    }

    /** The first row of the screen's list, once it shows. */
    static View firstRow(View screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvShopItems);
        // getChildAt(0) is null until the list has laid out a row.
        return Shop.await(() -> list.getChildAt(0));
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String text(NavigationDrawer drawer, int id) {
        return ((TextView) drawer.findViewById(id)).getText().toString();
    }
}
