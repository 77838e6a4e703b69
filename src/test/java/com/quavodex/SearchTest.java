/*
 * Drives the drawer's search field. search opens the drawer, focuses the field, types the words
 * and fires an editor action; the tests then read the SearchProductListing that the frame shows.
 * In the default view each row pairs two products (name1, name2), so the adapter count counts
 * rows: 3 matches give 2 rows, and the list view type gives 3 rows. results and searchScreen give
 * null until the listing and its adapter exist, which is what Shop.await waits past.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.ui.SearchProductListing;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by each test and replaced by the recreated activity.
     */
    private NavigationDrawer drawer;

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theKeyboardsSearchActionListsTheShopsMatches() {
        drawer = Shop.open();
        search("boots", EditorInfo.IME_ACTION_SEARCH);
        ListView results = results();
        // One row holding both boot matches.
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Hiking Boots", text(row, R.id.tvshop_single_name1));
        assertEquals("$140", text(row, R.id.tvshop_single_price1));
        assertEquals("Green Rain Boots", text(row, R.id.tvshop_single_name2));
        // The title shows the searched words capitalised, "boots" → "Boots".
        assertEquals("Boots", text(drawer.findViewById(R.id.tv_app_name)));
        // The drawer closes by animation, so settle runs it to the end before checking.
        settle();
        assertFalse(((DrawerLayout) drawer.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer.findViewById(R.id.ll_leftside)));

        // recreated, as after a rotation, it shows the matches again
        drawer = Shop.screen.recreate().get();
        assertEquals(1, results().getAdapter().getCount());
        assertEquals("Boots", text(drawer.findViewById(R.id.tv_app_name)));
    }

    @Test
    public void theListViewShowsOneMatchARowAndDescriptionsMatchToo() {
        drawer = Shop.open();
        search("leather", EditorInfo.IME_ACTION_SEARCH);
        ListView results = results();
        assertEquals(2, results.getAdapter().getCount());
        drawer.findViewById(R.id.ll_view_type).performClick();
        // The label names the view type the next tap would choose, so it reads Grid while the list
        // is shown.
        assertEquals("Grid", text(drawer.findViewById(R.id.tv_view_type)));
        // In the list view type the 2 leather matches plus a description match give 3 rows, one
        // match per row.
        assertEquals(3, results.getAdapter().getCount());
        assertEquals("Hiking Boots", text(results.getAdapter().getView(2, null, results), R.id.tvshop_single_name1));
    }

    @Test
    public void noMatchShowsTheEmptyTextAndKeepsTheViewType() {
        drawer = Shop.open();
        search("umbrella", EditorInfo.IME_ACTION_SEARCH);
        View empty = Shop.await(() -> searchScreen() != null ? searchScreen().getView().findViewById(R.id.empty) : null);
        Shop.await(empty::isShown);
        // With no matches the tap keeps the grid, so the label still reads List.
        drawer.findViewById(R.id.ll_view_type).performClick();
        assertEquals("List", text(drawer.findViewById(R.id.tv_view_type)));
    }

    @Test
    public void anEmptySearchListsTheShopsProductsUnderAnEmptyTitle() {
        drawer = Shop.open();
        search("", EditorInfo.IME_ACTION_SEARCH);
        assertTrue(results().getAdapter().getCount() > 0);
        // An empty search still lists products, and the title shows the empty words.
        assertEquals("", text(drawer.findViewById(R.id.tv_app_name)));
    }

    @Test
    public void anotherEditorActionSearchesNothing() {
        drawer = Shop.open();
        search("boots", EditorInfo.IME_ACTION_DONE);
        // Runs any posted work, so a search started late would still be noticed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(searchScreen());
    }

    /** Opens the drawer, types the words into its search field and gives the keyboard's action. */
    private void search(String words, int action) {
        drawer.findViewById(R.id.img_navigation_menu).performClick();
        settle();
        EditText field = (EditText) drawer.findViewById(R.id.edt_search);
        // The field must take focus, and the activity is told it is focused, before it gets the
        // action.
        assertTrue(field.requestFocus());
        shadowOf(drawer).setCurrentFocus(field);
        field.setText(words);
        // Fires the field's editor action listener as the keyboard key would.
        field.onEditorAction(action);
    }

    /** Lets the drawer's slide run to its end, as the frames drawn meanwhile would. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's slide by one step, as drawing a frame would.
        drawer.findViewById(R.id.drawer_layout).computeScroll();
        // Runs whatever that step posted, such as the closed or opened callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SearchProductListing searchScreen() {
        Object shown = drawer.fragmentManager.findFragmentById(R.id.frame_container);
        // Anything other than a SearchProductListing in the frame, or nothing, gives null.
        return shown instanceof SearchProductListing ? (SearchProductListing) shown : null;
    }

    private ListView results() {
        return Shop.await(() -> {
            ListView list = searchScreen() != null ? (ListView) searchScreen().getView().findViewById(R.id.lvShopItems) : null;
            // Waits for both the list and its adapter.
            return list != null && list.getAdapter() != null ? list : null;
        });
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
