/*
 * Drives the cart screen of NavigationDrawer under Robolectric against the stub shop that Shop
 * sets up before each test. Most tests start from openCartWithTwoLines, which puts two lines in
 * the guest cart and opens the cart from the action bar. The helpers read rows by building them
 * afresh from the list's adapter, so a row reflects the adapter's data without a layout pass.
 * Quantity and coupon changes go through the one-field dialog that enterInDialog fills, and the
 * totals, the badge, toasts and started intents are checked after each step.
 */
package com.quavodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.checkout.CheckoutPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theCartShowsItsLinesAndTotalsAndALineOpensItsProduct() {
        NavigationDrawer drawer = openCartWithTwoLines();
        ListView list = cartList(drawer);
        // Four rows: the two product lines, then Sub-Total and Total. $42 + $58 gives the $100
        // both show, since no coupon is applied.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Classic Red T-Shirt", text(row(list, 0), R.id.tvCartItem_name));
        assertEquals("Size: L; Extras: Gift wrap", text(row(list, 0), R.id.tvCartItem_Options));
        assertEquals("$42", text(row(list, 0), R.id.tvCartItem_Price));
        assertEquals("2", text(row(list, 0), R.id.tvCartItem_Qty));
        assertEquals("The Shop Cookbook", text(row(list, 1), R.id.tvCartItem_name));
        assertEquals("$58", text(row(list, 1), R.id.tvCartItem_Price));
        assertEquals("Sub-Total:", text(row(list, 2), R.id.tv_label));
        assertEquals("$100", text(row(list, 2), R.id.tv_label_value));
        assertEquals("Total:", text(row(list, 3), R.id.tv_label));
        assertEquals("$100", text(row(list, 3), R.id.tv_label_value));
        // The badge counts items, not lines: 2 of each product gives 4.
        assertEquals("4", badge(drawer));

        // Tapping the second line starts the product page with ACTIVITY_CODE 19.
        // SelectedProductPage holds the tapped position, 1, and ProductIdArray holds the ids of
        // all cart lines in order, 1 then 26.
        list.performItemClick(row(list, 1), 1, 0);
        Intent product = Shop.nextStarted(drawer);
        assertEquals(19, product.getIntExtra("ACTIVITY_CODE", 0));
        assertEquals(1, product.getIntExtra("SelectedProductPage", -1));
        assertArrayEquals(new int[] {1, 26}, product.getIntArrayExtra("ProductIdArray"));
    }

    @Test
    public void changingAQuantityAndRemovingALineUpdateTheTotalsAndTheBadgeInTheChosenCurrency() {
        // The language and currency are written into "mypref" before the drawer opens, so every
        // price below carries the euro sign instead of the dollar.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("language", "en").putString("currency", "&euro;").putString("currency_code", "EUR").commit();
        NavigationDrawer drawer = openCartWithTwoLines();
        ListView list = cartList(drawer);
        // Tapping a quantity opens the dialog, and 3 replaces the cookbook's 2.
        row(list, 1).findViewById(R.id.tvCartItem_Qty).performClick();
        enterInDialog("3");
        // The list is looked up again rather than reused, so a list or adapter set anew after the
        // change is read. The cookbook line becomes €78 and the sub-total €116, which leaves €38
        // for the first line. The badge goes from 2+2 to 2+3 = 5.
        Shop.await(() -> text(row(cartList(drawer), 1), R.id.tvCartItem_Qty).equals("3"));
        assertEquals("\u20ac78", text(row(cartList(drawer), 1), R.id.tvCartItem_Price));
        assertEquals("\u20ac116", text(row(cartList(drawer), 2), R.id.tv_label_value));
        assertEquals("5", badge(drawer));

        row(cartList(drawer), 0).findViewById(R.id.img_delete).performClick();
        Shop.await(() -> cartList(drawer).getAdapter().getCount() == 3);
        assertEquals("The Shop Cookbook", text(row(cartList(drawer), 0), R.id.tvCartItem_name));
        assertEquals("\u20ac78", text(row(cartList(drawer), 1), R.id.tv_label_value));
        assertEquals("3", badge(drawer));
    }

    @Test
    public void aCouponCodeChangesTheTotalsAndAnUnknownOneShowsTheShopsError() {
        NavigationDrawer drawer = openCartWithTwoLines();
        drawer.findViewById(R.id.tv_apply_coupon_code).performClick();
        enterInDialog("SAVE10");
        // A valid coupon adds a fifth row, the discount, between Sub-Total and Total: $100 - $10 =
        // $90.
        Shop.await(() -> cartList(drawer).getAdapter().getCount() == 5);
        assertEquals("Coupon code apply sucessfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Discount Coupon (SAVE10):", text(row(cartList(drawer), 3), R.id.tv_label));
        assertEquals("$-10", text(row(cartList(drawer), 3), R.id.tv_label_value));
        assertEquals("$90", text(row(cartList(drawer), 4), R.id.tv_label_value));

        // A second, unknown code must show the shop's own message, which names the code.
        drawer.findViewById(R.id.tv_apply_coupon_code).performClick();
        enterInDialog("NOPE");
        Shop.await(() -> "The coupon code NOPE is not valid.".equals(Shop.toast()));
    }

    @Test
    public void placeOrderSendsAGuestToLoginFirstAndThenOpensTheCheckout() {
        NavigationDrawer drawer = openCartWithTwoLines();
        // As a guest, Place Order starts Login. The login result is handed back to the drawer with
        // receiveResult, and the cart still shows its 4 rows afterwards.
        drawer.findViewById(R.id.ll_place_order).performClick();
        Intent intent = Shop.nextStarted(drawer);
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        Login login = Shop.logIn(intent, "john@example.com", "secret1");
        shadowOf(drawer).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(4, cartList(drawer).getAdapter().getCount());

        // Once logged in, the same tap starts a NavigationDrawer with ACTIVITY_CODE 21, whose
        // frame must hold a CheckoutPager and which must not finish.
        drawer.findViewById(R.id.ll_place_order).performClick();
        Intent checkout = Shop.nextStarted(drawer);
        assertEquals(NavigationDrawer.class.getName(), checkout.getComponent().getClassName());
        assertEquals(21, checkout.getIntExtra("ACTIVITY_CODE", 0));
        NavigationDrawer pager = Robolectric.buildActivity(NavigationDrawer.class, checkout).setup().get();
        Shop.await(() -> true);
        assertTrue(pager.fragmentManager.findFragmentById(R.id.frame_container) instanceof CheckoutPager);
        assertFalse(pager.isFinishing());
    }

    @Test
    public void anEmptyCartShowsItsEmptyViewAndRefusesCouponsAndOrders() {
        NavigationDrawer drawer = Shop.open();
        // With nothing added, the cart shows its empty view. The coupon link and Place Order both
        // answer with the same toast, and nothing is started.
        drawer.findViewById(R.id.ll_cart).performClick();
        Shop.await(() -> drawer.findViewById(R.id.empty) != null && drawer.findViewById(R.id.empty).isShown());
        String noProducts = "There are no products in the cart, no stock for 1 or more product(s) or the minimum quantity requirement of a product is not met.";
        drawer.findViewById(R.id.tv_apply_coupon_code).performClick();
        assertEquals(noProducts, Shop.toast());
        // The toast is reset between taps, so the next assertion reads the toast of the second tap
        // and not a leftover of the first.
        ShadowToast.reset();
        drawer.findViewById(R.id.ll_place_order).performClick();
        assertEquals(noProducts, Shop.toast());
        assertNull(shadowOf(drawer).getNextStartedActivity());

        // a cart that could not be loaded is refused the same way
        Shop.addToGuestCart(26, 2, "[]");
        // This time the cart has a line, but its loading is made to fail. With no lines shown,
        // both actions must be refused as for an empty cart.
        Shop.SERVER.fail("KanCart.ShoppingCart.Get", "");
        drawer.findViewById(R.id.ll_cart).performClick();
        Shop.await(() -> drawer.findViewById(R.id.tv_apply_coupon_code) != null);
        ShadowToast.reset();
        drawer.findViewById(R.id.tv_apply_coupon_code).performClick();
        assertEquals(noProducts, Shop.toast());
        ShadowToast.reset();
        drawer.findViewById(R.id.ll_place_order).performClick();
        assertEquals(noProducts, Shop.toast());
    }

    @Test
    public void aRecreatedCartShowsItsLinesAgain() {
        Shop.addToGuestCart(26, 2, "[]");
        Shop.open();
        // ACTIVITY_CODE 15 opens the drawer on the cart, as the "My Cart" title checks. recreate
        // rebuilds the activity as after a rotation, and the line must show again.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationDrawer.class).putExtra("ACTIVITY_CODE", 15);
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, intent).setup().recreate().get();
        Shop.await(() -> cartList(drawer) != null && cartList(drawer).getAdapter() != null);
        assertEquals("The Shop Cookbook", text(row(cartList(drawer), 0), R.id.tvCartItem_name));
        assertEquals("My Cart", ((TextView) drawer.getSupportActionBar().getCustomView().findViewById(R.id.tv_app_name)).getText().toString());
    }

    @Test
    public void anEmptyCouponCodeOrQuantityIsRefused() {
        NavigationDrawer drawer = openCartWithTwoLines();
        drawer.findViewById(R.id.tv_apply_coupon_code).performClick();
        // An empty entry is refused with a warning and the dialog stays open. The same holds for
        // the quantity dialog below.
        enterInDialog("");
        assertEquals("Warning: Please enter a coupon code!", Shop.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        row(cartList(drawer), 0).findViewById(R.id.tvCartItem_Qty).performClick();
        enterInDialog("");
        assertEquals("Warning: Please enter a quantity!", Shop.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Two lines in the guest cart, put there as the product page does, then the drawer's cart. */
    private static NavigationDrawer openCartWithTwoLines() {
        // The first line carries two option choices as JSON sku_id/value pairs, which the cart
        // later shows as "Size: L; Extras: Gift wrap". The second line has none.
        Shop.addToGuestCart(1, 2, "[{\"sku_id\":\"1\",\"value\":\"3\"},{\"sku_id\":\"3\",\"value\":\"7\"}]");
        Shop.addToGuestCart(26, 2, "[]");
        NavigationDrawer drawer = Shop.open();
        // rl_cart is the cart icon in the action bar. The helper returns only once the cart list
        // and its adapter exist.
        drawer.findViewById(R.id.rl_cart).performClick();
        Shop.await(() -> cartList(drawer) != null && cartList(drawer).getAdapter() != null);
        return drawer;
    }

    private static ListView cartList(NavigationDrawer drawer) {
        return (ListView) drawer.findViewById(R.id.lvMainNav_lvCart);
    }

    /**
     * getView with no view to recycle inflates a fresh row, so assertions on it need no layout
     * pass.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The badge is the tv_cart_product text in the action bar's custom view.
     */
    private static String badge(NavigationDrawer drawer) {
        return ((TextView) drawer.getSupportActionBar().getCustomView().findViewById(R.id.tv_cart_product)).getText().toString();
    }

    /**
     * The latest dialog is whichever was shown last, coupon or quantity. Its edtValue gets the
     * text, then btnOk is tapped.
     */
    private static void enterInDialog(String value) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edtValue)).setText(value);
        dialog.findViewById(R.id.btnOk).performClick();
    }
}
