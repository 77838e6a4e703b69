/*
 * Runs the checkout that NavigationDrawer hosts under ACTIVITY_CODE 21, against the stub shop,
 * through billing address, shipping address, delivery method, payment method and order
 * confirmation. Each step is a fragment tagged BillingAdddress, ShippingAddressList,
 * DeliveryMethod, PaymentMethod or ConfirmOrder. openCheckout logs John in with two cart lines and
 * keeps the activity controller in the static screen so a test can recreate it, and toPayment and
 * the other helpers advance by tapping each step's button. Activities a step starts (the address
 * forms, the card form, the PayPal page) are built from the started intent, driven, and their
 * result is handed back with receiveResult. Shop.SERVER.fail switches failures of single stub
 * methods on, and passing null switches them off again.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrivio.simplenosql.NoSQL;
import com.obrivio.simplenosql.NoSQLEntity;
import com.quavodex.Fragment.singleOrderHistory;
import com.quavodex.checkout.BillingAdddress11;
import com.quavodex.checkout.DeliveryAddress;
import com.quavodex.checkout.Payment_Details_Authorise;
import com.quavodex.checkout.paymentStep;
import com.quavodex.model.Place;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void aCashOrderWithNewAddressesIsPlacedEmptiesTheCartAndShowsInTheOrderHistory() {
        NavigationDrawer checkout = openCheckout();
        ListView billing = list(checkout, "BillingAdddress", R.id.lv_address_list);
        // The billing list starts with 2 saved addresses. The new one saved through the form makes
        // it 3, and choosing position 2 picks that new one.
        Shop.await(() -> billing.getAdapter() != null && billing.getAdapter().getCount() == 2);
        view(checkout, "BillingAdddress").findViewById(R.id.btn_use_my_new_address).performClick();
        Intent form = Shop.nextStarted(checkout);
        assertEquals(BillingAdddress11.class.getName(), form.getComponent().getClassName());
        fillAddressForm(checkout, form, BillingAdddress11.class, "1 Billing Lane");
        Shop.await(() -> billing.getAdapter().getCount() == 3);
        choose(billing, 2);
        view(checkout, "BillingAdddress").findViewById(R.id.btn_continue).performClick();

        ListView shipping = list(checkout, "ShippingAddressList", R.id.lv_address_list);
        // Shipping starts at 3 (the 2 earlier addresses plus the new billing one), and its form
        // adds a fourth at position 3.
        Shop.await(() -> shipping.getAdapter() != null && shipping.getAdapter().getCount() == 3);
        view(checkout, "ShippingAddressList").findViewById(R.id.btn_use_my_new_address).performClick();
        form = Shop.nextStarted(checkout);
        assertEquals(DeliveryAddress.class.getName(), form.getComponent().getClassName());
        fillAddressForm(checkout, form, DeliveryAddress.class, "7 Harbour Road");
        Shop.await(() -> shipping.getAdapter().getCount() == 4);
        choose(shipping, 3);
        view(checkout, "ShippingAddressList").findViewById(R.id.btn_continue).performClick();

        ListView methods = list(checkout, "DeliveryMethod", R.id.listview_deliveryMethod);
        Shop.await(() -> methods.getAdapter() != null);
        assertEquals("Flat Rate - $5", text(methods.getAdapter().getView(0, null, methods), R.id.rdo_method));
        assertEquals("Express Delivery - $15", text(methods.getAdapter().getView(1, null, methods), R.id.rdo_method));
        // Picks Express Delivery at $15. The comment typed next is later found in the placed
        // order's history.
        choose(methods, 1);
        ((TextView) view(checkout, "DeliveryMethod").findViewById(R.id.shipping_comment)).setText("Leave it with the porter, please");
        ListView payments = toPayment(checkout);
        // Three payment methods. Position 0, Cash on Delivery, is not tapped, yet the order later
        // shows it as its payment method.
        assertEquals(3, payments.getAdapter().getCount());
        assertEquals("Cash on Delivery", text(payments.getAdapter().getView(0, null, payments), R.id.rdo_method));
        view(checkout, "PaymentMethod").findViewById(R.id.next).performClick();

        ListView confirm = list(checkout, "ConfirmOrder", R.id.lv_confirm_order);
        Shop.await(() -> confirm.getAdapter() != null);
        // Five rows: the 2 lines, a row at 2, the delivery row at 3 and the total at 4. The first
        // line is 2 × $21 = $42, and the total is the cart's $100 plus $15 = $115.
        assertEquals(5, confirm.getAdapter().getCount());
        View line = confirm.getAdapter().getView(0, null, confirm);
        assertEquals("$21", text(line, R.id.tvCartItem_unitPrice));
        assertEquals("$42", text(line, R.id.tvCartItem_Price));
        assertEquals("Express Delivery:", text(confirm.getAdapter().getView(3, null, confirm), R.id.tv_label));
        assertEquals("$115", text(confirm.getAdapter().getView(4, null, confirm), R.id.tv_label_value));
        for (String step : new String[] {"ShippingAddressList", "DeliveryMethod", "PaymentMethod", "ConfirmOrder"}) {
            // each step hides the ones under it and keeps their buttons from taps
            assertEquals(PixelFormat.OPAQUE, view(checkout, step).getBackground().getOpacity());
            assertTrue(view(checkout, step).isClickable());
        }
        // After the order is placed, the new home drawer's badge reads 0.
        NavigationDrawer home = confirmOrder(checkout);
        assertEquals("0", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.tv_cart_product)).getText().toString());

        home.findViewById(R.id.ll_my_account).performClick();
        UserAccount account = Robolectric.buildActivity(UserAccount.class, Shop.nextStarted(home)).setup().get();
        account.findViewById(R.id.relview_order_history).performClick();
        ListView orders = Shop.await(() -> (ListView) account.findViewById(R.id.lv_order_list));
        Shop.await(() -> orders.getAdapter() != null);
        // Three orders show, and the new one comes first as "Order No. 3".
        assertEquals(3, orders.getAdapter().getCount());
        View newest = orders.getAdapter().getView(0, null, orders);
        assertEquals("Order No. 3", text(newest, R.id.tv_Orderno));
        newest.performClick();
        Activity order = Robolectric.buildActivity(singleOrderHistory.class, Shop.nextStarted(account)).setup().get();
        // The billing address shows under tv_da_address1 and the shipping address under
        // tv_sa_address1, each matching the street typed into its form.
        assertEquals("1 Billing Lane", text(order, R.id.tv_da_address1));
        assertEquals("7 Harbour Road", text(order, R.id.tv_sa_address1));
        assertEquals("Payment Method: Cash on Delivery", text(order, R.id.tv_payment_method));
        ListView history = (ListView) order.findViewById(R.id.lv_order_history);
        assertEquals("Leave it with the porter, please", text(history.getAdapter().getView(1, null, history), R.id.tv_history_comment));
    }

    @Test
    public void theHeaderLabelsAndTheBackIconGoBackAStepAndLeaveTheCheckout() {
        NavigationDrawer checkout = openCheckout();
        toPayment(checkout);
        // At the payment step the back stack holds 5 entries. Header 1 pops back to the shipping
        // step (3 entries, delivery and payment gone), header 0 pops back to billing (2 entries),
        // and the tapped header shows its white line.
        assertEquals(5, checkout.fragmentManager.getBackStackEntryCount());
        header(checkout, 1).performClick();
        Shop.await(() -> checkout.fragmentManager.getBackStackEntryCount() == 3);
        assertNull(checkout.fragmentManager.findFragmentByTag("DeliveryMethod"));
        assertNull(checkout.fragmentManager.findFragmentByTag("PaymentMethod"));
        assertEquals(View.VISIBLE, header(checkout, 1).findViewById(R.id.white_line).getVisibility());
        header(checkout, 0).performClick();
        Shop.await(() -> checkout.fragmentManager.getBackStackEntryCount() == 2);
        assertNull(checkout.fragmentManager.findFragmentByTag("ShippingAddressList"));
        assertEquals(View.VISIBLE, header(checkout, 0).findViewById(R.id.white_line).getVisibility());

        // From billing, img_back leaves the checkout: the activity finishes with an empty back
        // stack.
        checkout.findViewById(R.id.img_back).performClick();
        Shop.await(checkout::isFinishing);
        assertEquals(0, checkout.fragmentManager.getBackStackEntryCount());
    }

    @Test
    public void payPalOpensItsPageAndTheOrderIsPlacedOnceTheShopConfirmsThePayment() {
        NavigationDrawer checkout = openCheckout();
        ListView payments = toPayment(checkout);
        choose(payments, 2);
        view(checkout, "PaymentMethod").findViewById(R.id.next).performClick();
        Shop.await(() -> list(checkout, "ConfirmOrder", R.id.lv_confirm_order).getAdapter() != null);
        // The first attempt gets token EC-0001, but the stub does not yet approve payments. A
        // toast reports that no order was placed and the checkout stays open. After
        // approvePayments(true), the second attempt gets EC-0002 and the order is placed.
        payWithPayPal(checkout, "EC-0001");
        Shop.await(() -> "PayPal has not confirmed the payment; the order was not placed.".equals(Shop.toast()));
        assertFalse(checkout.isFinishing());

        Shop.SERVER.approvePayments(true);
        payWithPayPal(checkout, "EC-0002");
        confirmed(checkout);
    }

    /** Confirms the order, approves it on the PayPal page the app opens and hands the result back. */
    private static void payWithPayPal(NavigationDrawer checkout, String token) {
        view(checkout, "ConfirmOrder").findViewById(R.id.btn_confirm_order).performClick();
        Intent intent = Shop.nextStarted(checkout);
        // The started intent carries the PayPal URL under Const.Main_URL with the token.
        // paymentStep loads that URL in the WebView that is its content's first child.
        assertEquals(Const.Main_URL + "/paypal/express_checkout?token=" + token, intent.getStringExtra("paypal_redirect_url"));
        paymentStep paypal = Robolectric.buildActivity(paymentStep.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) paypal.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(intent.getStringExtra("paypal_redirect_url"), shadowOf(web).getLastLoadedUrl());
        // Calling the WebView client with the return URL, token and PayerID plays PayPal's
        // redirect back. The page must finish, and its result is handed to the checkout.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/zenapp?token=" + token + "&PayerID=PAYER1");
        assertTrue(paypal.isFinishing());
        shadowOf(checkout).receiveResult(intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
    }

    @Test
    public void aDeclinedCardPlacesNoOrderAndAnApprovedOneDoes() {
        NavigationDrawer checkout = openCheckout();
        Payment_Details_Authorise card = cardForm(checkout);
        // A 16-digit number with a 3-digit code passes and the form finishes. Its result goes back
        // to the checkout, which moves on to ConfirmOrder.
        enterCard(card, "John Doe", "4111111111111111", "123");
        assertTrue(card.isFinishing());
        shadowOf(checkout).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        Shop.await(() -> list(checkout, "ConfirmOrder", R.id.lv_confirm_order).getAdapter() != null);

        // Payments are not yet approved, so the confirm tap shows the decline toast and starts
        // nothing.
        view(checkout, "ConfirmOrder").findViewById(R.id.btn_confirm_order).performClick();
        Shop.await(() -> "Your credit card was declined. Please try another card or payment method.".equals(Shop.toast()));
        assertNull(shadowOf(checkout).getNextStartedActivity());

        Shop.SERVER.approvePayments(true);
        NavigationDrawer home = confirmOrder(checkout);
        home.findViewById(R.id.ll_my_account).performClick();
        UserAccount account = Robolectric.buildActivity(UserAccount.class, Shop.nextStarted(home)).setup().get();
        account.findViewById(R.id.relview_order_history).performClick();
        ListView orders = Shop.await(() -> (ListView) account.findViewById(R.id.lv_order_list));
        Shop.await(() -> orders.getAdapter() != null);
        assertEquals(3, orders.getAdapter().getCount());
    }

    @Test
    public void theCardFormWantsAnOwnerASixteenDigitNumberAndAThreeDigitCode() {
        NavigationDrawer checkout = openCheckout();
        Payment_Details_Authorise card = cardForm(checkout);
        // Each case breaks one rule: an empty owner, a 15-digit number, then a 2-digit code. Each
        // shows the same toast, and the form stays open.
        String message = "Please Enter Correct Card Number, Card Owner and CVC";
        enterCard(card, "", "4111111111111111", "123");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        enterCard(card, "John Doe", "411111111111111", "123");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        enterCard(card, "John Doe", "4111111111111111", "12");
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(card.isFinishing());
    }

    @Test
    public void aStepGoesOnOnlyOnceTheShopHasSavedItsChoice() {
        NavigationDrawer checkout = openCheckout();
        // Each row holds a step's tag, the stub method its continue tap saves through, and the tag
        // of the step that follows.
        String[][] steps = {{"BillingAdddress", "KanCart.ShoppingCart.Addresses.Update", "ShippingAddressList"},
            {"ShippingAddressList", "KanCart.ShoppingCart.Addresses.Update", "DeliveryMethod"},
            {"DeliveryMethod", "KanCart.ShoppingCart.ShippingMethods.Update", "PaymentMethod"}};
        for (String[] step : steps) {
            // The delivery step uses other ids for its list and button than the address steps.
            ListView list = list(checkout, step[0], step[0].equals("DeliveryMethod") ? R.id.listview_deliveryMethod : R.id.lv_address_list);
            Shop.await(() -> list.getAdapter() != null);
            // The save answers with result "fail" and err_msg "Not saved". The toast must show
            // that message and the next step must not be added. Passing null lets the method
            // answer again, and the same button then goes on.
            Shop.SERVER.fail(step[1], "{\"result\":\"fail\",\"info\":{\"err_msg\":\"Not saved\"}}");
            ShadowToast.reset();
            View next = view(checkout, step[0]).findViewById(step[0].equals("DeliveryMethod") ? R.id.next : R.id.btn_continue);
            next.performClick();
            Shop.await(() -> "Not saved".equals(Shop.toast()));
            assertNull(step[0], checkout.fragmentManager.findFragmentByTag(step[2]));
            Shop.SERVER.fail(step[1], null);
            next.performClick();
            Shop.await(() -> checkout.fragmentManager.findFragmentByTag(step[2]) != null);
        }
    }

    @Test
    public void aStepWhoseListDidNotLoadAsksForAChoiceAndStays() {
        // With the address list failing to load, billing has no address to choose, so continue
        // asks for one and no shipping step is added.
        Shop.SERVER.fail("KanCart.User.Addresses.Get", "");
        NavigationDrawer checkout = openCheckout();
        list(checkout, "BillingAdddress", R.id.lv_address_list);
        view(checkout, "BillingAdddress").findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select an address!", Shop.toast());
        assertNull(checkout.fragmentManager.findFragmentByTag("ShippingAddressList"));

        // the list comes back, as after a new address, and the shipping step's does not
        reloadAddresses(checkout, "BillingAdddress");
        // The failure is switched on again just before continuing, so the shipping step's own load
        // fails.
        Shop.SERVER.fail("KanCart.User.Addresses.Get", "");
        view(checkout, "BillingAdddress").findViewById(R.id.btn_continue).performClick();
        list(checkout, "ShippingAddressList", R.id.lv_address_list);
        ShadowToast.reset();
        view(checkout, "ShippingAddressList").findViewById(R.id.btn_continue).performClick();
        assertEquals("Please select an address!", Shop.toast());
        assertNull(checkout.fragmentManager.findFragmentByTag("DeliveryMethod"));

        // no shipping methods, then no payment methods
        reloadAddresses(checkout, "ShippingAddressList");
        // With the checkout detail failing, the delivery step gets no methods and refuses to go
        // on.
        Shop.SERVER.fail("KanCart.ShoppingCart.Checkout.Detail", "");
        view(checkout, "ShippingAddressList").findViewById(R.id.btn_continue).performClick();
        list(checkout, "DeliveryMethod", R.id.listview_deliveryMethod);
        view(checkout, "DeliveryMethod").findViewById(R.id.next).performClick();
        assertEquals("Please select a shipping method!", Shop.toast());
        assertNull(checkout.fragmentManager.findFragmentByTag("PaymentMethod"));
        // Header 1 goes back to shipping. The failure is cleared so the delivery step is loaded
        // anew with its methods, then switched on again before continuing, so the payment step
        // loads none.
        header(checkout, 1).performClick();
        Shop.SERVER.fail("KanCart.ShoppingCart.Checkout.Detail", null);
        Shop.await(() -> checkout.fragmentManager.findFragmentByTag("DeliveryMethod") == null);
        view(checkout, "ShippingAddressList").findViewById(R.id.btn_continue).performClick();
        Shop.await(() -> list(checkout, "DeliveryMethod", R.id.listview_deliveryMethod).getAdapter() != null);
        Shop.SERVER.fail("KanCart.ShoppingCart.Checkout.Detail", "");
        view(checkout, "DeliveryMethod").findViewById(R.id.next).performClick();
        list(checkout, "PaymentMethod", R.id.listview_deliveryMethod);
        view(checkout, "PaymentMethod").findViewById(R.id.next).performClick();
        assertEquals("Please select a payment method!", Shop.toast());
        assertNull(checkout.fragmentManager.findFragmentByTag("ConfirmOrder"));
    }

    /** The shop answers again and the step loads its addresses, as after a new address. */
    private static void reloadAddresses(NavigationDrawer checkout, String step) {
        Shop.SERVER.fail("KanCart.User.Addresses.Get", null);
        // onActivityResult is called directly on the step's fragment with request code 15 and
        // RESULT_OK, as when the new-address form returns, and the step then loads its list again.
        checkout.fragmentManager.findFragmentByTag(step).onActivityResult(15, Activity.RESULT_OK, null);
        ListView list = list(checkout, step, R.id.lv_address_list);
        Shop.await(() -> list.getAdapter() != null);
    }

    @Test
    public void theAddressFormsCloseWithAMessageWithoutTheCountryList() {
        // Without the country list, each address form finishes itself with a toast.
        Shop.SERVER.fail("KanCart.Countries.Get", "");
        for (Class<? extends Activity> form : Arrays.asList(BillingAdddress11.class, DeliveryAddress.class)) {
            ShadowToast.reset();
            Activity a = Robolectric.buildActivity(form).setup().get();
            Shop.await(a::isFinishing);
            assertEquals("Countries could not be loaded!", Shop.toast());
        }
    }

    @Test
    public void theDeliveryFormShowsTheSavedAddressWithItsStateAndSavesOneWhoseCountryIsGone() {
        Activity form = Robolectric.buildActivity(DeliveryAddress.class).setup().get();
        Spinner country = (Spinner) form.findViewById(R.id.spCheckOut_country);
        Shop.await(() -> country.getAdapter() != null);
        // Country position 3, a first name and a typed state are saved, and a fresh form must show
        // all three again.
        country.setSelection(3);
        ((TextView) form.findViewById(R.id.etCheckOut_Fname)).setText("Ann");
        ((TextView) form.findViewById(R.id.et_state)).setText("Ontario");
        form.findViewById(R.id.bCheckOut_save).performClick();
        Activity again = Robolectric.buildActivity(DeliveryAddress.class).setup().get();
        Shop.await(() -> text(again, R.id.etCheckOut_Fname).equals("Ann"));
        assertEquals("Ontario", text(again, R.id.et_state));
        assertEquals(3, ((Spinner) again.findViewById(R.id.spCheckOut_country)).getSelectedItemPosition());

        // a country the shop no longer lists leaves the first one chosen
        Place gone = new Place();
        gone.firstname = "Ann";
        gone.country_id = 999;
        // A Place with an unlisted country_id is stored under the "shipping"/"Delivery" entity.
        // The next form shows Ann with the spinner at position 0 instead of 3, and the test ends
        // by saving it, which must not throw.
        NoSQLEntity<Place> entity = new NoSQLEntity<Place>("shipping", "Delivery");
        entity.setData(gone);
        NoSQL.with(form).using(Place.class).save(entity);
        Activity third = Robolectric.buildActivity(DeliveryAddress.class).setup().get();
        Shop.await(() -> text(third, R.id.etCheckOut_Fname).equals("Ann"));
        assertEquals(0, ((Spinner) third.findViewById(R.id.spCheckOut_country)).getSelectedItemPosition());
        third.findViewById(R.id.bCheckOut_save).performClick();
    }

    @Test
    public void aRecreatedCheckoutShowsItsStepAgainAndGoesOn() {
        toPayment(openCheckout());
        // screen still holds the controller openCheckout built, so recreate rebuilds that checkout
        // as after a rotation. The payment header keeps its white line, and the 4 tagged step
        // fragments come back.
        NavigationDrawer checkout = screen.recreate().get();
        Shop.await(() -> list(checkout, "PaymentMethod", R.id.listview_deliveryMethod).getAdapter() != null);
        assertEquals(View.VISIBLE, header(checkout, 3).findViewById(R.id.white_line).getVisibility());
        assertEquals(4, checkout.fragmentManager.getFragments().stream().filter(f -> f != null && f.getTag() != null).count());
        view(checkout, "PaymentMethod").findViewById(R.id.next).performClick();
        Shop.await(() -> list(checkout, "ConfirmOrder", R.id.lv_confirm_order).getAdapter() != null);
        // A second recreate at the confirm step, after which the order must still go through.
        NavigationDrawer last = screen.recreate().get();
        Shop.await(() -> list(last, "ConfirmOrder", R.id.lv_confirm_order).getAdapter() != null);
        confirmOrder(last);
    }

    /**
     * Set by each openCheckout call, so a test that recreates must call openCheckout first.
     */
    private static ActivityController<NavigationDrawer> screen;

    /** John, with two lines in his cart, goes from the cart's Place Order to the checkout drawer. */
    private static NavigationDrawer openCheckout() {
        // The same two lines as the cart tests: $42 and $58.
        Shop.addToGuestCart(1, 2, "[{\"sku_id\":\"1\",\"value\":\"3\"},{\"sku_id\":\"3\",\"value\":\"7\"}]");
        Shop.addToGuestCart(26, 2, "[]");
        NavigationDrawer drawer = Shop.open();
        // Because John logs in before the cart opens, Place Order starts the checkout directly,
        // without Login.
        Shop.logIn(drawer, "john@example.com", "secret1");
        drawer.findViewById(R.id.rl_cart).performClick();
        Shop.await(() -> ((ListView) drawer.findViewById(R.id.lvMainNav_lvCart)).getAdapter() != null);
        drawer.findViewById(R.id.ll_place_order).performClick();
        Intent intent = Shop.nextStarted(drawer);
        assertEquals(21, intent.getIntExtra("ACTIVITY_CODE", 0));
        screen = Robolectric.buildActivity(NavigationDrawer.class, intent).setup();
        return screen.get();
    }

    /** Continues with the chosen addresses and delivery method; returns the loaded payment methods. */
    private static ListView toPayment(NavigationDrawer checkout) {
        // When the delivery step is already in the fragment manager, the address steps are not
        // tapped again.
        if (checkout.fragmentManager.findFragmentByTag("DeliveryMethod") == null) {
            ListView billing = list(checkout, "BillingAdddress", R.id.lv_address_list);
            Shop.await(() -> billing.getAdapter() != null);
            view(checkout, "BillingAdddress").findViewById(R.id.btn_continue).performClick();
            ListView shipping = list(checkout, "ShippingAddressList", R.id.lv_address_list);
            Shop.await(() -> shipping.getAdapter() != null);
            view(checkout, "ShippingAddressList").findViewById(R.id.btn_continue).performClick();
        }
        Shop.await(() -> list(checkout, "DeliveryMethod", R.id.listview_deliveryMethod).getAdapter() != null);
        view(checkout, "DeliveryMethod").findViewById(R.id.next).performClick();
        ListView payments = list(checkout, "PaymentMethod", R.id.listview_deliveryMethod);
        Shop.await(() -> payments.getAdapter() != null);
        return payments;
    }

    private static Payment_Details_Authorise cardForm(NavigationDrawer checkout) {
        // Position 1 is the card method, and continuing starts the card form.
        choose(toPayment(checkout), 1);
        view(checkout, "PaymentMethod").findViewById(R.id.next).performClick();
        Intent intent = Shop.nextStarted(checkout);
        return Robolectric.buildActivity(Payment_Details_Authorise.class, intent).setup().get();
    }

    private static void enterCard(Activity card, String owner, String number, String cvc) {
        ((TextView) card.findViewById(R.id.edt_cardOwner)).setText(owner);
        ((TextView) card.findViewById(R.id.edt_cardNumber)).setText(number);
        ((TextView) card.findViewById(R.id.edt_cardCVCNumber)).setText(cvc);
        card.findViewById(R.id.next).performClick();
    }

    /** Taps Confirm Order and returns the home screen the app goes back to. */
    private static NavigationDrawer confirmOrder(NavigationDrawer checkout) {
        view(checkout, "ConfirmOrder").findViewById(R.id.btn_confirm_order).performClick();
        return confirmed(checkout);
    }

    private static NavigationDrawer confirmed(NavigationDrawer checkout) {
        Intent home = Shop.nextStarted(checkout);
        // A placed order shows the success toast, finishes the checkout, sets
        // AppController.cartItem to 0 and starts a home drawer with ACTIVITY_CODE 0.
        assertTrue(ShadowToast.showedToast("SUCCESSFULLY ORDER CONFIRM"));
        assertTrue(checkout.isFinishing());
        assertEquals(0, AppController.cartItem);
        assertEquals(0, home.getIntExtra("ACTIVITY_CODE", 0));
        return Robolectric.buildActivity(NavigationDrawer.class, home).setup().get();
    }

    /** Fills the new-address form the step started, saves it and hands its result back. */
    private static void fillAddressForm(NavigationDrawer checkout, Intent intent, Class<? extends Activity> form, String street) {
        // The form is built from the very intent the step started, so the receiveResult below
        // answers the request the step made.
        Activity a = Robolectric.buildActivity(form, intent).setup().get();
        Spinner country = (Spinner) a.findViewById(R.id.spCheckOut_country);
        // Fields are filled only once the country spinner has its adapter, that is, once the
        // country list has loaded.
        Shop.await(() -> country.getAdapter() != null);
        ((TextView) a.findViewById(R.id.etCheckOut_Fname)).setText("Ann");
        ((TextView) a.findViewById(R.id.etCheckOut_Lname)).setText("Lee");
        ((TextView) a.findViewById(R.id.etCheckOut_address1)).setText(street);
        ((TextView) a.findViewById(R.id.etCheckOut_city)).setText("Boston");
        ((TextView) a.findViewById(R.id.etCheckOut_pin)).setText("02101");
        a.findViewById(R.id.bCheckOut_save).performClick();
        Shop.await(a::isFinishing);
        shadowOf(checkout).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Checks the radio button of a row, as a tap on it does. */
    private static void choose(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // Address rows carry radio_address and method rows carry rdo_method, so whichever one the
        // row has is tapped.
        row.findViewById(row.findViewById(R.id.radio_address) != null ? R.id.radio_address : R.id.rdo_method).performClick();
    }

    private static View header(NavigationDrawer checkout, int step) {
        // The header's first child holds one view per step, from 0 for billing to 3 for payment.
        return ((ViewGroup) ((ViewGroup) checkout.findViewById(R.id.lv_checkout_header)).getChildAt(0)).getChildAt(step);
    }

    private static View view(NavigationDrawer checkout, String tag) {
        return checkout.fragmentManager.findFragmentByTag(tag).getView();
    }

    private static ListView list(NavigationDrawer checkout, String tag, int id) {
        // findFragmentByTag is null until the step's transaction has run, and the view is null
        // until the fragment has created it, so the helper waits on both.
        Shop.await(() -> checkout.fragmentManager.findFragmentByTag(tag) != null && view(checkout, tag) != null);
        return (ListView) view(checkout, tag).findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
