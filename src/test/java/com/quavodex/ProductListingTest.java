/*
 * Robolectric tests cover three product listing screens inside the navigation drawer: the category
 * listing a push notification opens, a tab of the category pager, and a manufacturer's products
 * from the home screen. Each test reaches its screen through a step helper and waits on the list
 * adapter with Shop.await. It then drives the view-type toggle, sorting, filtering or paging by
 * clicks and reads the rows back. rows counts adapter entries and row fetches a laid-out child, so
 * the two view types show up as different row counts for the same products. Popups and dialogs are
 * read from Robolectric's record of the latest one, so each step must open its own before reading
 * it.
 */
package com.quavodex;

import static com.quavodex.CategoriesTest.page;
import static com.quavodex.CategoriesTest.shown;
import static com.quavodex.CategoriesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.CategoryListing;
import com.quavodex.ui.DirectCategoryProductListing;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductListingTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    // ------------------------------------------------------------ DirectCategoryProductListing

    @Test
    public void aCategoryListingShowsItsProductsInGridOrListAndATileOpensTheProductPage() {
        // The listing starts with one page: 10 rows of two tiles each, which makes 20 products.
        NavigationDrawer drawer = clothing();
        View screen = Shop.await(() -> shown(drawer, DirectCategoryProductListing.class));
        Shop.await(() -> rows(screen) == 10);
        View row = row(screen, 0);
        assertEquals("Classic Red T-Shirt", text(row, R.id.tvshop_single_name1));
        assertEquals("$20", text(row, R.id.tvshop_single_price1));
        // A discounted product shows its old price struck through beside the new one: $20 is
        // crossed out and $16 offered.
        assertTrue((((TextView) row.findViewById(R.id.tvshop_single_price1)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$16", text(row, R.id.tvshop_single_dprice1));
        assertEquals("Navy Blue T-Shirt", text(row, R.id.tvshop_single_name2));

        // With the label reading Grid there is one product per row. The 20 products become 20
        // rows, and the tile that was second in row 0 moves to row 1.
        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("Grid", text(screen, R.id.tv_view_type));
        assertEquals(20, rows(screen));
        Shop.await(() -> "Navy Blue T-Shirt".equals(text(row(screen, 1), R.id.tvshop_single_name1)));
        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("List", text(screen, R.id.tv_view_type));
        assertEquals(10, rows(screen));

        // Tapping the second tile of row 0 opens the product page for Navy Blue T-Shirt, and the
        // intent carries all 20 loaded ids.
        row(screen, 0).findViewById(R.id.llsingle_item_col2).performClick();
        Intent product = Shop.nextStarted(drawer);
        assertEquals(19, product.getIntExtra("ACTIVITY_CODE", 0));
        assertEquals(20, product.getIntArrayExtra("ProductIdArray").length);
        NavigationDrawer page = Robolectric.buildActivity(NavigationDrawer.class, product).setup().get();
        assertEquals("Navy Blue T-Shirt", ((TextView) page.findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void aCategoryListingSortsInEachOfTheSevenOrders() {
        NavigationDrawer drawer = clothing();
        View screen = Shop.await(() -> shown(drawer, DirectCategoryProductListing.class));
        Shop.await(() -> rows(screen) == 10);
        // Holds one expected pair of first-row names for each sort order, in the order the sort
        // dialog lists them.
        sortsInTheSevenOrders(screen, new String[][] {
                {"Alpine Rain Jacket", "Black V-Neck T-Shirt"},
                {"Yellow Summer T-Shirt", "Wool Winter Coat"},
                {"White Basic T-Shirt", "Classic Red T-Shirt"},
                {"Leather Biker Jacket", "Wool Winter Coat"},
                {"Alpine Rain Jacket", "Wool Winter Coat"},
                {"Green Rain Boots", "Red Puffer Jacket"},
                {"Classic Red T-Shirt", "Navy Blue T-Shirt"}});
    }

    @Test
    public void aCategoryListingFiltersByOptionValuesAndPriceRangesUntilReset() {
        NavigationDrawer drawer = clothing();
        View screen = Shop.await(() -> shown(drawer, DirectCategoryProductListing.class));
        Shop.await(() -> rows(screen) == 10);
        filtersUntilReset(screen, "Classic Red T-Shirt", "Red Puffer Jacket");

        // a filter that leaves nothing keeps Filter and Sort, and Reset brings the products back
        screen.findViewById(R.id.ll_filter).performClick();
        View filters = latestPopup().getContentView();
        ListView groups = (ListView) filters.findViewById(R.id.lv_filter);
        // Red together with $50 -- $100 leaves no product.
        choose(groups, 1, "Red");
        choose(groups, 0, "$50 -- $100");
        filters.findViewById(R.id.tv_apply_filter).performClick();
        // Filter and Sort must stay visible even when the list is empty, so that the filter can
        // still be undone.
        Shop.await(() -> rows(screen) == 0 && screen.findViewById(R.id.empty).isShown());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_filter).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sort).getVisibility());
        screen.findViewById(R.id.ll_filter).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_reset).performClick();
        Shop.await(() -> rows(screen) == 10);
    }

    @Test
    public void aCategoryListingLoadsTheNextPageAtTheEndOfTheList() {
        NavigationDrawer drawer = clothing();
        View screen = Shop.await(() -> shown(drawer, DirectCategoryProductListing.class));
        loadsTheNextPage(screen, "Green Rain Boots");
    }

    @Test
    public void aCategoryListingKeepsSortFilterPagingAndTheToggleAfterComingBack() {
        NavigationDrawer drawer = clothing();
        // Waits for the first page before leaving, so that there is sort, filter and paging state
        // to keep.
        Shop.await(() -> rows(shown(drawer, DirectCategoryProductListing.class)) == 10);
        drawer.findViewById(R.id.ll_categories).performClick();
        Shop.await(() -> shown(drawer, CategoryListing.class));
        // Going back from the category list must show this listing again with its state.
        drawer.findViewById(R.id.img_back).performClick();
        View screen = Shop.await(() -> shown(drawer, DirectCategoryProductListing.class));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_sort).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_filter).getVisibility());
        // Paging still works after coming back, and the list reaches 21 products.
        loadsTheNextPage(screen, "Green Rain Boots");
        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("Grid", text(screen, R.id.tv_view_type));
        // With the Grid label each of the 21 products has its own row.
        assertEquals(21, rows(screen));
    }

    // ------------------------------------------------------------ ShopActivity (a category pager's page)

    @Test
    public void aCategoryPageShowsItsProductsInGridOrListAndATileOpensTheProductPage() {
        NavigationDrawer drawer = lighting();
        // Page 2 of the pager matches the third tab, which lighting clicks.
        View screen = Shop.await(() -> page(drawer, 2, ShopActivity.class));
        Shop.await(() -> rows(screen) == 10);
        assertEquals("Brass Desk Lamp", text(row(screen, 0), R.id.tvshop_single_name1));
        assertEquals("White Desk Lamp", text(row(screen, 0), R.id.tvshop_single_name2));

        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("Grid", text(screen, R.id.tv_view_type));
        assertEquals(20, rows(screen));
        Shop.await(() -> "White Desk Lamp".equals(text(row(screen, 1), R.id.tvshop_single_name1)));

        // With the Grid label row 1 holds the second product, so SelectedProductPage carries its
        // index, 1.
        row(screen, 1).findViewById(R.id.llsingle_item_col1).performClick();
        Intent product = Shop.nextStarted(drawer);
        assertEquals(19, product.getIntExtra("ACTIVITY_CODE", 0));
        assertEquals(1, product.getIntExtra("SelectedProductPage", -1));
        NavigationDrawer page = Robolectric.buildActivity(NavigationDrawer.class, product).setup().get();
        assertEquals("White Desk Lamp", ((TextView) page.findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void aCategoryPageSortsInEachOfTheSevenOrders() {
        NavigationDrawer drawer = lighting();
        View screen = Shop.await(() -> page(drawer, 2, ShopActivity.class));
        Shop.await(() -> rows(screen) == 10);
        sortsInTheSevenOrders(screen, new String[][] {
                {"Arc Floor Lamp", "Bedside Lamp"},
                {"White Desk Lamp", "Wall Sconce"},
                {"White Desk Lamp", "Arc Floor Lamp"},
                {"Salt Rock Lamp", "Table Lamp Classic"},
                {"Brass Desk Lamp", "White Desk Lamp"},
                {"Salt Rock Lamp", "Lava Lamp"},
                {"Brass Desk Lamp", "White Desk Lamp"}});
    }

    @Test
    public void aCategoryPageFiltersByOptionValuesAndPriceRangesUntilReset() {
        NavigationDrawer drawer = lighting();
        View screen = Shop.await(() -> page(drawer, 2, ShopActivity.class));
        Shop.await(() -> rows(screen) == 10);
        filtersUntilReset(screen, "Arc Floor Lamp", "Clip-On Lamp");
    }

    @Test
    public void aCategoryPageLoadsTheNextPageAtTheEndOfTheList() {
        NavigationDrawer drawer = lighting();
        View screen = Shop.await(() -> page(drawer, 2, ShopActivity.class));
        loadsTheNextPage(screen, "Salt Rock Lamp");
    }

    // ------------------------------------------------------------ LatestProductsActivity

    @Test
    public void aManufacturersProductsShowInGridOrList() {
        NavigationDrawer drawer = Shop.open();
        View screen = manufacturer(drawer);
        assertEquals("Northwind Apparel", text(drawer, R.id.tv_app_name));
        // 14 products give 7 rows of two in the initial view and 14 rows after the toggle.
        assertEquals(7, rows(screen));
        assertEquals("Classic Red T-Shirt", text(row(screen, 0), R.id.tvshop_single_name1));
        assertEquals("Navy Blue T-Shirt", text(row(screen, 0), R.id.tvshop_single_name2));
        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("Grid", text(screen, R.id.tv_view_type));
        assertEquals(14, rows(screen));
    }

    @Test
    public void aManufacturersProductsStillToggleGridAndListAfterComingBack() {
        NavigationDrawer drawer = Shop.open();
        manufacturer(drawer);
        drawer.findViewById(R.id.ll_categories).performClick();
        Shop.await(() -> shown(drawer, CategoryListing.class));
        drawer.findViewById(R.id.img_back).performClick();
        View screen = Shop.await(() -> shown(drawer, LatestProductsActivity.class));
        assertEquals(7, rows(screen));
        screen.findViewById(R.id.ll_view_type).performClick();
        assertEquals("Grid", text(screen, R.id.tv_view_type));
        assertEquals(14, rows(screen));

        // recreated, as after a rotation, it shows them again
        NavigationDrawer again = Shop.screen.recreate().get();
        Shop.await(() -> rows(shown(again, LatestProductsActivity.class)) == 14);
        assertEquals("Northwind Apparel", text(again, R.id.tv_app_name));
    }

    // ------------------------------------------------------------ steps

    /** The listing a push message about the Clothing category opens, through the notification's intent. */
    private static NavigationDrawer clothing() {
        // Builds a push message and lets the messaging service post its notification. The test
        // then replays the notification's saved intent through FirstActivity, which starts the
        // drawer.
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessageingService service = Robolectric.setupService(MyFirebaseMessageingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("link_type", "2");
        data.put("id", "1");
        service.onMessageReceived(new RemoteMessage(data, "New in Clothing"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent, and its shadow returns the Intent it wraps.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, tap).setup().get();
        return Robolectric.buildActivity(NavigationDrawer.class, Shop.nextStarted(first)).setup().get();
    }

    /** Drawer → Categories → Home & Garden → the Lighting tab (21 products). */
    private static NavigationDrawer lighting() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_categories).performClick();
        GridView grid = (GridView) Shop.await(() -> shown(drawer, CategoryListing.class)).findViewById(R.id.grid_category);
        // The grid fills asynchronously, so the test waits for the third tile before clicking it.
        Shop.await(() -> grid.getChildAt(2)).performClick();
        View pager = Shop.await(() -> shown(drawer, CategorListPager.class));
        ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2).performClick();
        return drawer;
    }

    /** Home screen → the first manufacturer of the strip. */
    private static View manufacturer(NavigationDrawer drawer) {
        // The first child of the strip is a row of manufacturer tiles, and four are expected
        // before the first one is tapped.
        ViewGroup strip = (ViewGroup) ((HListView) drawer.findViewById(R.id.hlv_manufacturer)).getChildAt(0);
        Shop.await(() -> strip.getChildCount() == 4);
        strip.getChildAt(0).findViewById(R.id.ivSingleThumbNail_image).performClick();
        View screen = Shop.await(() -> shown(drawer, LatestProductsActivity.class));
        Shop.await(() -> rows(screen) > 0);
        return screen;
    }

    private static void sortsInTheSevenOrders(View screen, String[][] firstTwo) {
        // For each of the seven orders the loop opens the sort dialog, waits for its seven entries
        // and picks one. It then checks that the dialog closed and waits for the first row to show
        // the expected pair.
        for (int order = 0; order < 7; order++) {
            screen.findViewById(R.id.ll_sort).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView orders = (ListView) dialog.findViewById(R.id.lvColorPopup_color);
            Shop.await(() -> orders.getChildCount() == 7);
            orders.performItemClick(orders.getChildAt(order), order, 0);
            // The dialog must close as soon as an order is picked.
            assertFalse(dialog.isShowing());
            String[] expected = firstTwo[order];
            Shop.await(() -> expected[0].equals(text(row(screen, 0), R.id.tvshop_single_name1))
                    && expected[1].equals(text(row(screen, 0), R.id.tvshop_single_name2)));
        }
    }

    /**
     * reds holds the two product names expected in the single filtered row, as its first and
     * second tile.
     */
    private static void filtersUntilReset(View screen, String... reds) {
        screen.findViewById(R.id.ll_filter).performClick();
        View filters = latestPopup().getContentView();
        ListView groups = (ListView) filters.findViewById(R.id.lv_filter);
        Shop.await(() -> groups.getChildCount() == 3);
        assertEquals("Price", text(groups.getChildAt(0), R.id.tvshop_single_category_name));
        assertEquals("Color", text(groups.getChildAt(1), R.id.tvshop_single_category_name));
        choose(groups, 1, "Red");
        // Three price ranges are ticked, and with Red they leave exactly two products, which makes
        // one row.
        choose(groups, 0, "$0 -- $25", "$100 -- $500", "$50 -- $100");
        // The Color group's summary must read Red before the filter is applied.
        Shop.await(() -> "Red".equals(text(groups.getChildAt(1), R.id.tvshop_single_category_results)));
        filters.findViewById(R.id.tv_apply_filter).performClick();
        Shop.await(() -> rows(screen) == 1 && reds[0].equals(text(row(screen, 0), R.id.tvshop_single_name1)));
        assertEquals(reds[1], text(row(screen, 0), R.id.tvshop_single_name2));

        screen.findViewById(R.id.ll_filter).performClick();
        // Reset alone must bring back the first page of 10 rows.
        latestPopup().getContentView().findViewById(R.id.tv_reset).performClick();
        Shop.await(() -> rows(screen) == 10);
        screen.findViewById(R.id.ll_filter).performClick();
        // The groups list found on the first opening is polled again. The Color summary must now
        // be empty, and applying with nothing chosen keeps 10 rows.
        Shop.await(() -> groups.getChildCount() == 3);
        assertEquals("", text(groups.getChildAt(1), R.id.tvshop_single_category_results));
        latestPopup().getContentView().findViewById(R.id.tv_apply_filter).performClick();
        Shop.await(() -> rows(screen) == 10);
    }

    /** Opens a filter group's values, checks the given ones (as the boxes read) and presses Done. */
    private static void choose(ListView groups, int group, String... values) {
        // The group row may not be laid out yet, so the test waits for it before clicking.
        groups.performItemClick(Shop.await(() -> groups.getChildAt(group)), group, 0);
        View popup = latestPopup().getContentView();
        ListView boxes = (ListView) popup.findViewById(R.id.lvShopItems);
        Shop.await(() -> boxes.getChildCount() > 0);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i).findViewById(R.id.chk);
            // A click toggles the box, so a listed value that starts checked would be cleared, and
            // boxes not listed are left as they are.
            if (Arrays.asList(values).contains(box.getText().toString())) {
                box.performClick();
            }
        }
        popup.findViewById(R.id.actionbar_done).performClick();
    }

    private static void loadsTheNextPage(View screen, String last) {
        ListView list = (ListView) screen.findViewById(R.id.lvShopItems);
        Shop.await(() -> rows(screen) == 10 && list.getChildCount() > 0);
        // Selecting the last of the 10 rows reaches the end of the list, which must load the next
        // page and add a row, making 11.
        list.setSelection(9);
        Shop.await(() -> rows(screen) == 11);
        // 21 products in rows of two make 11 rows, and the last row has only its first tile, so
        // its second column is invisible.
        list.setSelection(10);
        Shop.await(() -> last.equals(text(row(screen, 10), R.id.tvshop_single_name1)));
        assertEquals(View.INVISIBLE, row(screen, 10).findViewById(R.id.llsingle_item_col2).getVisibility());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int rows(View screen) {
        ListView list = (ListView) screen.findViewById(R.id.lvShopItems);
        // Returns 0 while no adapter is set, so waits can poll from the moment the screen appears.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The list's row at that position, once it is laid out on the screen. */
    private static View row(View screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lvShopItems);
        // getChildAt indexes only laid-out children, so the position is shifted by the first
        // visible one. It yields null, and the wait continues, while the row is off screen.
        return Shop.await(() -> list.getChildAt(position - list.getFirstVisiblePosition()));
    }
}
