/*
 * Drives the shop app's product page end to end under Robolectric. Each test opens the drawer,
 * walks Categories to a category tab and taps that tab's first product tile, then builds the
 * NavigationDrawer that the started intent describes. On that page, the frame's listing fragment
 * holds a product pager with one fragment per product. Each product fragment holds a vertical
 * pager of two parts: images and buttons, then details. The details part holds a pager of three
 * tabs. The helpers reach these nested fragments by the tags their pager adapters give them and
 * return null until a page has been made, so Shop.await can wait on them. openProduct keeps the
 * built screen's controller in a static field, which the tests use to recreate the activity as
 * after a rotation.
 */
package com.quavodex;

import static com.quavodex.CategoriesTest.page;
import static com.quavodex.CategoriesTest.shown;
import static com.quavodex.CategoriesTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavodex.ui.CategorListPager;
import com.quavodex.ui.CategoryListing;
import com.quavodex.ui.MainProductListing;
import com.quavodex.utils.CirclePageIndicator_ProductDetail;
import com.quavodex.utils.TinyDB;
import com.quavodex.volley.Const;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductPageTest {

    /**
     * CLOTHING and HOME_AND_GARDEN are positions in the category grid, while T_SHIRTS, JACKETS and
     * LIGHTING are positions in a category's tab strip, so equal values such as CLOTHING and
     * T_SHIRTS index different lists.
     */
    private static final int CLOTHING = 0, HOME_AND_GARDEN = 2, T_SHIRTS = 0, JACKETS = 1, LIGHTING = 2;

    @Before
    public void cleanShop() {
        // Runs before each test so every test starts from the same Shop state, including any
        // failure a previous test set on Shop.SERVER.
        Shop.reset();
    }

    @Test
    public void theProductPageSwipesBetweenProductsAndShowsPricesImagesDotsAndZoom() {
        // Product 0 of Clothing → T-Shirts is on sale, so it shows a price and a struck-through
        // regular price; product 1 has no regular price.
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        // part gives null until the first product's first part exists, and that null is what
        // Shop.await waits past.
        View first = Shop.await(() -> part(page, 0, 0));
        assertEquals("Classic Red T-Shirt", text(page, R.id.tv_app_name));
        assertEquals("Classic Red T-Shirt", text(first, R.id.tv_title));
        assertEquals("$16", text(first, R.id.tv_Price));
        TextView regular = (TextView) first.findViewById(R.id.tv_DPrice);
        assertEquals("$20", regular.getText().toString());
        // The text is struck through only if the STRIKE_THRU_TEXT_FLAG bit is set in the view's
        // paint flags.
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        ViewPager products = (ViewPager) page.findViewById(R.id.mainProductPager);
        // Swiping the product pager renames the title bar to the product now shown, and swiping
        // back restores it.
        products.setCurrentItem(1);
        assertEquals("Navy Blue T-Shirt", text(page, R.id.tv_app_name));
        assertEquals("$20", text(Shop.await(() -> part(page, 1, 0)), R.id.tv_Price));
        assertEquals(View.GONE, part(page, 1, 0).findViewById(R.id.tv_DPrice).getVisibility());
        products.setCurrentItem(0);
        assertEquals("Classic Red T-Shirt", text(page, R.id.tv_app_name));

        ViewPager images = (ViewPager) first.findViewById(R.id.product_images);
        CirclePageIndicator_ProductDetail dots = (CirclePageIndicator_ProductDetail) first.findViewById(R.id.indicator);
        // With 2 images the indicator has 3 dots: indexes 0 and 1 follow the image pager, and
        // index 2 stands for the details part, as the steps below trace.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(1, dots.getCurrentItem());
        // a dot for each image and for the details, all inside the indicator's strip
        Canvas canvas = new Canvas();
        // Drawing onto a Robolectric canvas records each circle with its centre, radius and paint,
        // so the dots can be checked without pixels.
        dots.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(3, drawn.getCirclePaintHistoryCount());
        for (int i = 0; i < 3; i++) {
            ShadowCanvas.CirclePaintHistoryEvent dot = drawn.getDrawnCircle(i);
            // Each dot's bounding box must lie within the indicator, for example centreX − radius
            // ≥ 0 and centreX + radius ≤ width.
            assertTrue(dot.centerX - dot.radius >= 0 && dot.centerX + dot.radius <= dots.getWidth());
            assertTrue(dot.centerY - dot.radius >= 0 && dot.centerY + dot.radius <= dots.getHeight());
            // Only the current dot, index 1, is filled; the other two are drawn as outlines.
            assertEquals(i == 1 ? Paint.Style.FILL : Paint.Style.STROKE, dot.paint.getStyle());
        }
        images.setCurrentItem(0);
        assertEquals(0, dots.getCurrentItem());
        images.setCurrentItem(1);
        assertEquals(1, dots.getCurrentItem());
        ViewPager outer = (ViewPager) product(page, 0).findViewById(R.id.verticalviewpager);
        outer.setCurrentItem(1);
        // Scrolling down to the details moves the indicator to its extra third dot, and scrolling
        // back up returns it to the image's index, 1.
        assertEquals(2, dots.getCurrentItem());
        outer.setCurrentItem(0);
        assertEquals(1, dots.getCurrentItem());

        // Both image pages must be children of the pager before the first one can be found and
        // tapped.
        Shop.await(() -> images.getChildCount() == 2);
        images.getChildAt(0).findViewById(R.id.ivImageSlide).performClick();
        // Tapping an image hides the footer with the buttons and also hides the dots.
        assertEquals(View.GONE, first.findViewById(R.id.ll_footer).getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
    }

    @Test
    public void theDetailsShowTheDescriptionTheReviewsAndTheRelatedProducts() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        View details = details(page);
        ViewPager tabs = (ViewPager) details.findViewById(R.id.ProductDetailsPager);
        // trim lets the description carry surrounding whitespace and still match.
        assertEquals("A soft cotton T-shirt in bright red.", text(Shop.await(() -> tab(page, 0)), R.id.tv_description).trim());

        // Tapping the Reviews label moves the tab pager to tab 1.
        details.findViewById(R.id.tv_review).performClick();
        assertEquals(1, tabs.getCurrentItem());
        ListView reviews = (ListView) Shop.await(() -> tab(page, 1)).findViewById(R.id.listView1);
        // Waits for both review rows to be laid out before reading them.
        Shop.await(() -> reviews.getChildCount() == 2);
        assertEquals("Anna", text(reviews.getChildAt(0), R.id.tvAuthorName));
        assertEquals(5f, ((RatingBar) reviews.getChildAt(0).findViewById(R.id.rbCommnetRating)).getRating(), 0);
        assertEquals("Good shirt, the colour fades a little.", text(reviews.getChildAt(1), R.id.tvCommentContent));

        details.findViewById(R.id.tv_related_product).performClick();
        ListView related = (ListView) Shop.await(() -> tab(page, 2)).findViewById(R.id.lvShopItems);
        View row = Shop.await(() -> related.getChildAt(0));
        // The related list has 2 rows, and each row holds two products in its name1 and name2
        // slots.
        assertEquals(2, related.getAdapter().getCount());
        assertEquals("Navy Blue T-Shirt", text(row, R.id.tvshop_single_name1));
        assertEquals("Forest Green T-Shirt", text(row, R.id.tvshop_single_name2));
        related.setSelection(1);
        // After setSelection the list's first visible position may change, so row 1 is found at
        // child index 1 − firstVisiblePosition, for example child 0 when row 1 is first visible.
        Shop.await(() -> "Black V-Neck T-Shirt".equals(text(related.getChildAt(1 - related.getFirstVisiblePosition()), R.id.tvshop_single_name1)));

        // recreated, as after a rotation, the page shows the product and its details again
        NavigationDrawer again = productScreen.recreate().get();
        // productScreen is the controller that openProduct built, so the screen is recreated from
        // the same intent.
        assertEquals("$16", text(Shop.await(() -> part(again, 0, 0)), R.id.tv_Price));
        // Each tab must be rebuilt and filled again before the page is used.
        Shop.await(() -> ((ListView) tab(again, 2).findViewById(R.id.lvShopItems)).getChildCount() > 0);
        Shop.await(() -> ((ListView) tab(again, 1).findViewById(R.id.listView1)).getChildCount() == 2);
        // Tapping the description link in the details part brings the tab pager back to the
        // description.
        Shop.await(() -> part(again, 0, 1)).findViewById(R.id.tv_description).performClick();
        assertEquals("A soft cotton T-shirt in bright red.", text(Shop.await(() -> tab(again, 0)), R.id.tv_description).trim());
    }

    @Test
    public void aProductThatCannotBeLoadedStopsTheSpinnerWithAMessage() {
        // The drawer is opened before the failure is set, so the failure only hits loading a
        // product's item.
        NavigationDrawer drawer = Shop.open();
        Shop.SERVER.fail("KanCart.Item.Get", "");
        NavigationDrawer page = openProduct(drawer, CLOTHING, T_SHIRTS);
        // the page shown and the next one, which the pager has made too
        Shop.await(() -> stopped(page, 0, 1));
        assertEquals("Product could not be loaded!", Shop.toast());
        // This time the shop answers with a failed result, and the toast shows that answer's error
        // message instead of the generic one.
        Shop.SERVER.fail("KanCart.Item.Get", "{\"result\":\"fail\",\"info\":{\"err_msg\":\"Product not found.\"}}");
        ((ViewPager) page.findViewById(R.id.mainProductPager)).setCurrentItem(5);
        // At position 5 the pager has made pages 4, 5 and 6, and each of them must stop its
        // spinner.
        Shop.await(() -> stopped(page, 4, 5, 6));
        assertEquals("Product not found.", Shop.toast());
    }

    @Test
    public void addToCartSendsTheChosenOptions() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        View first = Shop.await(() -> part(page, 0, 0));
        assertEquals("Add To Cart", text(first, R.id.button_add_to_cart));
        // chooseOptions picks size M and both extras, which the cart line below must show.
        chooseOptions(first);
        first.findViewById(R.id.button_add_to_cart).performClick();
        Shop.await(() -> "Classic Red T-Shirt added in cart".equals(ShadowToast.getTextOfLatestToast()));
        // The cart badge in the title bar counts the one line just added.
        assertEquals("1", text(page, R.id.tv_cart_product));

        page.findViewById(R.id.rl_cart).performClick();
        ListView lines = (ListView) Shop.await(() -> shown(page, CartView.class)).findViewById(R.id.lvMainNav_lvCart);
        View line = Shop.await(() -> lines.getChildAt(0));
        assertEquals("Classic Red T-Shirt", text(line, R.id.tvCartItem_name));
        // The cart joins the option groups with "; " and the extras with ", ".
        assertEquals("Size: M; Extras: Gift wrap, Greeting card", text(line, R.id.tvCartItem_Options));
    }

    @Test
    public void inCatalogueModeTheButtonStartsOneInquiryMailWithTheOptions() {
        // After Shop.SERVER.reset("1") the product's button reads Contact Us and starts a mail
        // instead of adding to the cart.
        Shop.SERVER.reset("1");
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        View first = Shop.await(() -> part(page, 0, 0));
        assertEquals("Contact Us", text(first, R.id.button_add_to_cart));
        chooseOptions(first);
        first.findViewById(R.id.button_add_to_cart).performClick();
        Intent mail = Shop.nextStarted(page);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"sales@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body starts with a space and puts each chosen group on its own "Name : value"
        // line, joining extras with a bare comma.
        assertEquals(" Product_name : Classic Red T-Shirt\nSize : M\nExtras : Gift wrap,Greeting card",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        // Only the one mail intent was started by the tap.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void theProductPageShowsTheShopsRefusalAndTheMissingOptions() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        ((ViewPager) page.findViewById(R.id.mainProductPager)).setCurrentItem(7);
        View soldOut = Shop.await(() -> part(page, 7, 0));
        assertEquals("Striped Sailor T-Shirt", text(soldOut, R.id.tv_title));
        soldOut.findViewById(R.id.button_add_to_cart).performClick();
        Shop.await(() -> "Sorry, Striped Sailor T-Shirt is out of stock.".equals(Shop.toast()));
        // The refusal leaves the cart badge at 0.
        assertEquals("0", text(page, R.id.tv_cart_product));

        // A fresh Shop.open is used for the first product of Home & Garden → Lighting, which has
        // no options.
        NavigationDrawer lamp = openProduct(Shop.open(), HOME_AND_GARDEN, LIGHTING);
        View first = Shop.await(() -> part(lamp, 0, 0));
        first.findViewById(R.id.tv_Option).performClick();
        assertEquals("There are no product options..", Shop.toast());
    }

    @Test
    public void theWishlistHeartAsksForALoginThenShowsTheSavedWishlistAndRemovesAndAddsTheProduct() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, JACKETS);
        View first = Shop.await(() -> part(page, 0, 0));
        ImageView heart = (ImageView) first.findViewById(R.id.img_wishlist);
        // Tapping the heart while logged out starts the login screen, which Shop.logIn completes
        // with the started intent.
        heart.performClick();
        Shop.logIn(Shop.nextStarted(page), "john@example.com", "secret1");
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(page);
        // Pausing and resuming the page makes it read the logged-in state and the saved wishlist
        // again.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(page);
        Shop.await(() -> true); // the support library resumes the fragments from a posted message
        // This jacket is already in the saved wishlist, so the heart shows the filled drawable.
        assertEquals(R.drawable.ic_whishlist, shadowOf(heart.getDrawable()).getCreatedFromResId());

        TinyDB db = new TinyDB(page);
        heart.performClick();
        Shop.await(() -> "Alpine Rain Jacket has been removed from your Favorites".equals(ShadowToast.getTextOfLatestToast()));
        // Removing the product leaves only id 24 under "love_ids".
        assertEquals(Arrays.asList(24), db.getListInt("love_ids", page));
        assertEquals(R.drawable.ic_whishlist_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        Shop.await(() -> "Successfully added in wishlist".equals(ShadowToast.getTextOfLatestToast()));
        // Adding it again appends its id, 9, after 24.
        assertEquals(Arrays.asList(24, 9), db.getListInt("love_ids", page));
    }

    @Test
    public void shareStartsAChooserWithTheProductsAddress() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        Shop.await(() -> part(page, 0, 0)).findViewById(R.id.img_share).performClick();
        Intent chooser = Shop.nextStarted(page);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Classic Red T-Shirt", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the shop's product_info address with products_id=1 for this product.
        assertEquals(Const.Main_URL + "/index.php?main_page=product_info&products_id=1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aReviewIsSentForApproval() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        View form = writeReview(page);
        fill(form, "Zoe", "Lovely colour.", "Would buy again.", 4);
        form.findViewById(R.id.btnComment_save).performClick();
        // A submitted review shows this toast and the page returns to the product listing.
        Shop.await(() -> " Review has been submitted to the webmaster for approval".equals(ShadowToast.getTextOfLatestToast()));
        Shop.await(() -> shown(page, MainProductListing.class));
        // approveReviews counts the reviews the server holds for approval, exactly 1 here.
        assertEquals(1, Shop.SERVER.approveReviews());
    }

    @Test
    public void aReviewNeedsTheNameTheTextsAndARating() {
        NavigationDrawer page = openProduct(Shop.open(), CLOTHING, T_SHIRTS);
        View form = writeReview(page);
        // An empty name is refused with the same message as a zero rating, two lines below.
        fill(form, "", "Lovely colour.", "Would buy again.", 4);
        form.findViewById(R.id.btnComment_save).performClick();
        assertEquals("Your Name, Review or Rattings are Required...", Shop.toast());
        fill(form, "Zoe", "Lovely colour.", "Would buy again.", 0);
        form.findViewById(R.id.btnComment_save).performClick();
        assertEquals("Your Name, Review or Rattings are Required...", Shop.toast());
        assertTrue(shown(page, LeaveACommentActivity.class) != null);
        // Neither refused submission reached the server.
        assertEquals(0, Shop.SERVER.approveReviews());

        // recreated, as after a rotation, the form stays and still checks its fields
        NavigationDrawer again = productScreen.recreate().get();
        View kept = Shop.await(() -> shown(again, LeaveACommentActivity.class));
        // Clearing earlier toasts means the assertion below can only pass on a toast shown after
        // the recreation.
        ShadowToast.reset();
        fill(kept, "", "Lovely colour.", "Would buy again.", 4);
        kept.findViewById(R.id.btnComment_save).performClick();
        assertEquals("Your Name, Review or Rattings are Required...", Shop.toast());
    }

    // ------------------------------------------------------------ steps

    /** Drawer → Categories → a category → a tab → the first product's tile; returns the product page it starts. */
    private static NavigationDrawer openProduct(NavigationDrawer drawer, int category, int tab) {
        // The drawer's Categories entry replaces the frame with the category grid.
        drawer.findViewById(R.id.ll_categories).performClick();
        GridView grid = (GridView) Shop.await(() -> shown(drawer, CategoryListing.class)).findViewById(R.id.grid_category);
        Shop.await(() -> grid.getChildAt(category)).performClick();
        View pager = Shop.await(() -> shown(drawer, CategorListPager.class));
        ((ViewGroup) ((ViewGroup) pager.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        // page comes from CategoriesTest and gives the tab's ShopActivity view once the tab pager
        // has made it.
        ListView list = (ListView) Shop.await(() -> page(drawer, tab, ShopActivity.class)).findViewById(R.id.lvShopItems);
        // llsingle_item_col1 is the left slot of the first row, which holds the first product.
        Shop.await(() -> list.getChildAt(0)).findViewById(R.id.llsingle_item_col1).performClick();
        // Builds and fully sets up a new NavigationDrawer from the intent that the tap started, as
        // the system would.
        productScreen = Robolectric.buildActivity(NavigationDrawer.class, Shop.nextStarted(drawer)).setup();
        return productScreen.get();
    }

    /**
     * Set by each openProduct call, so a test that opens two products is left holding the last
     * one.
     */
    private static ActivityController<NavigationDrawer> productScreen;

    /** The view of the product pager's page for the product at that position. */
    private static View product(NavigationDrawer page, int product) {
        // Returns null while the listing has not made the product's page yet.
        return view(child(page.fragmentManager.findFragmentById(R.id.frame_container), R.id.mainProductPager, product));
    }

    /** Whether the pages of these products are made and their spinners stopped. */
    private static boolean stopped(NavigationDrawer page, int... products) {
        for (int p : products) {
            View v = product(page, p);
            // A page that is not made yet, or whose ProgressBar is not GONE, keeps the wait going;
            // with no products given, the result is true.
            if (v == null || v.findViewById(R.id.ProgressBar).getVisibility() != View.GONE) {
                return false;
            }
        }
        return true;
    }

    /** The view of a product page's part (0: images and buttons, 1: details) once it shows. */
    private static View part(NavigationDrawer page, int product, int part) {
        Fragment listing = page.fragmentManager.findFragmentById(R.id.frame_container);
        Fragment f = child(listing, R.id.mainProductPager, product);
        // The product fragment is checked for null first, since its child manager is needed to
        // find the part.
        return f == null ? null : view(child(f, R.id.verticalviewpager, part));
    }

    /** The first product's details part, scrolled to. */
    private static View details(NavigationDrawer page) {
        // Waits for the first part so that product(page, 0) has a view whose vertical pager can be
        // scrolled.
        View first = Shop.await(() -> part(page, 0, 0));
        ((ViewPager) product(page, 0).findViewById(R.id.verticalviewpager)).setCurrentItem(1);
        return Shop.await(() -> part(page, 0, 1));
    }

    /** The view of the first product's details tab (0: description, 1: reviews, 2: related). */
    private static View tab(NavigationDrawer page, int tab) {
        Fragment listing = page.fragmentManager.findFragmentById(R.id.frame_container);
        // Walks listing → product 0 → details part, whose child manager holds the three tabs.
        Fragment details = child(child(listing, R.id.mainProductPager, 0), R.id.verticalviewpager, 1);
        return view(child(details, R.id.ProductDetailsPager, tab));
    }

    private static Fragment child(Fragment parent, int pager, int position) {
        // A FragmentPagerAdapter tags each fragment "android:switcher:" + pager id + ":" +
        // position, so the lookup gives null until that page has been made.
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
    }

    private static View view(Fragment f) {
        return f == null ? null : f.getView();
    }

    /** Size M and both extras, in the options popup. */
    private static void chooseOptions(View first) {
        // The first tap opens the options popup, and the same tap later closes it.
        first.findViewById(R.id.tv_Option).performClick();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        LinearLayout options = (LinearLayout) popup.getContentView().findViewById(R.id.ll_option);
        // Each option group appears in the popup as a title view followed by its list, so Size is
        // at children 0 and 1 and Extras at children 2 and 3.
        assertEquals("Size", ((TextView) options.getChildAt(0)).getText().toString());
        ListView sizes = (ListView) options.getChildAt(1);
        Shop.await(() -> sizes.getChildCount() == 3);
        // The third size shows its surcharge, +$2.00.
        assertEquals("+$2.00", text(sizes.getChildAt(2), R.id.tv_option_price));
        // The second size is M.
        sizes.getChildAt(1).findViewById(R.id.rdo).performClick();
        assertEquals("Extras", ((TextView) options.getChildAt(2)).getText().toString());
        ListView extras = (ListView) options.getChildAt(3);
        Shop.await(() -> extras.getChildCount() == 2);
        extras.getChildAt(0).findViewById(R.id.chk).performClick();
        extras.getChildAt(1).findViewById(R.id.chk).performClick();
        first.findViewById(R.id.tv_Option).performClick();
        assertFalse(popup.isShowing());
    }

    /** Reviews tab → "Write a review": the form that opens. */
    private static View writeReview(NavigationDrawer page) {
        details(page).findViewById(R.id.tv_review).performClick();
        Shop.await(() -> tab(page, 1)).findViewById(R.id.ll_add_review).performClick();
        return Shop.await(() -> shown(page, LeaveACommentActivity.class));
    }

    private static void fill(View form, String name, String review, String more, int stars) {
        ((TextView) form.findViewById(R.id.editText_Name)).setText(name);
        ((TextView) form.findViewById(R.id.editText_comment)).setText(review);
        ((TextView) form.findViewById(R.id.editText_let_us_know)).setText(more);
        ((RatingBar) form.findViewById(R.id.ratinProduct)).setRating(stars);
    }

    private static PopupWindow latestPopup() {
        // Robolectric tracks the most recently shown popup on the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
