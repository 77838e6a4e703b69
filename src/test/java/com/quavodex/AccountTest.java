/*
 * Drives the account screens of the shop app under Robolectric against the Shop test helper.
 * openAccount opens the navigation drawer, logs in and builds the account screen from the intent
 * the drawer started. Each test then clicks into one section (account details, password, address
 * book, wishlist, order history, newsletter, cart) and checks views, toasts, saved preferences and
 * what the shop returns. Activities that a screen starts are fetched with Shop.nextStarted and
 * built by hand. Checks that depend on network replies go through Shop.await, and the screen field
 * keeps the account screen's controller so a test can recreate it.
 */
package com.quavodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quavodex.Fragment.changeUserAddress;
import com.quavodex.Fragment.singleOrderHistory;
import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void cleanShop() {
        // Tests here change the password, addresses, wishlist and newsletter, while openAccount
        // always logs in with secret1. The shop is therefore reset before each test.
        Shop.reset();
    }

    @Test
    public void accountInformationLoadsAndSaves() {
        UserAccount account = openAccount();
        // The first name is awaited because the form fills in only after the account details
        // arrive; the rest are read once it has.
        Shop.await(() -> "John".equals(text(account, R.id.et_fname)));
        assertEquals("Doe", text(account, R.id.et_lname));
        assertEquals("john@example.com", text(account, R.id.et_Email));
        setText(account, R.id.et_fname, "Johnny");
        account.findViewById(R.id.btn_edit_account_info).performClick();
        Shop.await(() -> "Successfully Changed Data..".equals(ShadowToast.getTextOfLatestToast()));
        // Saving also updates the user name kept in AppController.
        assertEquals("Johnny", AppController.getInstance().UNAME);

        account.findViewById(R.id.relview_edit_Accout_info).performClick();
        // Opening the section again reloads it, so the edited name shows that the shop kept the
        // change.
        Shop.await(() -> "Johnny".equals(text(account, R.id.et_fname)));
    }

    @Test
    public void changePasswordChangesItAtTheShopAndInTheSavedCredentials() {
        UserAccount account = openAccount();
        account.findViewById(R.id.relview_change_pass).performClick();
        changePassword(account, "secret1", "newsecret", "newsecret");
        Shop.await(() -> "Password was Changed".equals(ShadowToast.getTextOfLatestToast()));
        // The new password replaces the one in the saved credentials.
        assertEquals("newsecret", account.getSharedPreferences("mypref", 0).getString("password", null));

        // Old password secret1 no longer matches, since the first change made it newsecret, so the
        // shop refuses.
        changePassword(account, "secret1", "othersecret", "othersecret");
        Shop.await(() -> Shop.toast().startsWith("Your current password"));
        assertEquals("Your current password did not match the password in our records.", Shop.toast());
    }

    @Test
    public void changePasswordWantsTheOldPasswordAMatchingConfirmationAndSevenCharacters() {
        UserAccount account = openAccount();
        account.findViewById(R.id.relview_change_pass).performClick();
        // Each of these three attempts is refused on the screen before anything is sent, and each
        // leaves its own toast.
        changePassword(account, "", "newsecret", "newsecret");
        assertEquals("Old Password was not null!!!", Shop.toast());
        changePassword(account, "secret1", "newsecret", "newsecreT");
        assertEquals("Conform Password not Match!!!", Shop.toast());
        changePassword(account, "secret1", "short", "short");
        assertEquals("Password must be between 7 and 20 characters!", Shop.toast());
        // None of the rejected attempts reached the saved credentials.
        assertEquals("secret1", account.getSharedPreferences("mypref", 0).getString("password", null));
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for three addresses on the screen
    public void addressBookListsAddsEditsAndRemovesAddresses() {
        UserAccount account = openAccount();
        account.findViewById(R.id.relview_modify_addressbook).performClick();
        // The address book uses the same list view as the other sections; two rows come from the
        // shop's starting data.
        ListView list = rows(account, 2);
        assertEquals("John Doe", text(list.getChildAt(0), R.id.tv_Name));
        assertEquals("Apt 4", text(list.getChildAt(0), R.id.tv_Address2));
        assertEquals("Doe Consulting", text(list.getChildAt(1), R.id.tv_Company));

        account.findViewById(R.id.img_addAddress).performClick();
        Intent add = Shop.nextStarted(account);
        changeUserAddress form = Robolectric.buildActivity(changeUserAddress.class, add).setup().get();
        Spinner country = (Spinner) form.findViewById(R.id.spCheckOut_country);
        Shop.await(() -> country.getCount() == 4);
        country.setSelection(3);
        setText(form, R.id.etCheckOut_Fname, "John");
        setText(form, R.id.etCheckOut_Lname, "Doe");
        setText(form, R.id.etCheckOut_address1, "1 Lake Road");
        setText(form, R.id.etCheckOut_city, "Toronto");
        setText(form, R.id.etCheckOut_pin, "M5H 2N2");
        setText(form, R.id.et_state, "Ontario");
        save(account, add, form);
        list = rows(account, 3);
        // A row joins the city and postal code with " - ", so the new third row reads Toronto and
        // M5H 2N2.
        assertEquals("Toronto - M5H 2N2", text(list.getChildAt(2), R.id.tv_City));
        assertEquals("Canada", text(list.getChildAt(2), R.id.tv_Country));

        list.getChildAt(1).findViewById(R.id.tv_edit_address).performClick();
        Intent change = Shop.nextStarted(account);
        changeUserAddress edit = Robolectric.buildActivity(changeUserAddress.class, change).setup().get();
        // The edit form is filled from the stored address, which is why the old city is awaited
        // first.
        Shop.await(() -> "Chicago".equals(text(edit, R.id.etCheckOut_city)));
        assertEquals("99 Office Park", text(edit, R.id.etCheckOut_address1));
        setText(edit, R.id.etCheckOut_city, "Evanston");
        save(account, change, edit);
        // Only the city changed, so the postal code 60601 is kept, and the list stays at three
        // rows.
        Shop.await(() -> "Evanston - 60601".equals(text(rows(account, 3).getChildAt(1), R.id.tv_City)));

        // Removing the middle row leaves two, and the Toronto address moves up to index 1.
        rows(account, 3).getChildAt(1).findViewById(R.id.tv_remove_address).performClick();
        list = rows(account, 2);
        assertEquals("Address are removed", ShadowToast.getTextOfLatestToast());
        assertEquals("Toronto - M5H 2N2", text(list.getChildAt(1), R.id.tv_City));
    }

    @Test
    public void wishlistListsOpensAndRemovesProducts() {
        UserAccount account = openAccount();
        account.findViewById(R.id.relview_modify_wishlist).performClick();
        ListView list = rows(account, 2);
        View jacket = list.getChildAt(0);
        assertEquals("Alpine Rain Jacket", text(jacket, R.id.tv_wishlist_name));
        TextView regular = (TextView) jacket.findViewById(R.id.tv_wishlist_price);
        assertEquals("$89", regular.getText().toString());
        // When a special price is shown, the regular price is struck through.
        assertTrue((regular.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$69", text(jacket, R.id.tv_wishlist_special));
        assertEquals(View.VISIBLE, jacket.findViewById(R.id.tv_wishlist_special).getVisibility());
        assertEquals("Voltix Wireless Headphones", text(list.getChildAt(1), R.id.tv_wishlist_name));

        // Clicking the second product sends its position, 1, together with the ids of all wishlist
        // products in list order, 9 then 24.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent product = Shop.nextStarted(account);
        assertEquals(19, product.getIntExtra("ACTIVITY_CODE", 0));
        assertEquals(1, product.getIntExtra("SelectedProductPage", -1));
        assertArrayEquals(new int[] {9, 24}, product.getIntArrayExtra("ProductIdArray"));

        list.getChildAt(0).findViewById(R.id.tv_remove_address).performClick();
        list = rows(account, 1);
        assertEquals("Voltix Wireless Headphones", text(list.getChildAt(0), R.id.tv_wishlist_name));
        // The local copy of the wishlist ids is updated along with the list.
        assertEquals(Collections.singletonList(24), new TinyDB(account).getListInt("love_ids", account));
        String held = Shop.post("method=KanCart.Wishlist.View&session=" + AppController.sessionKey);
        // The trailing comma keeps the match exact, so 24 cannot also match an id such as 240.
        assertTrue(held, held.contains("\"product_id\":24,") && !held.contains("\"product_id\":9,"));
    }

    @Test
    public void orderHistoryOpensAnOrderAndReordersAnItemIntoTheCart() {
        UserAccount account = openAccount();
        account.findViewById(R.id.relview_order_history).performClick();
        ListView list = rows(account, 2);
        // Orders are listed newest first, so order 2 comes before order 1.
        assertEquals("Order No. 2", text(list.getChildAt(0), R.id.tv_Orderno));
        assertEquals("Status : Processing", text(list.getChildAt(0), R.id.tv_Status));
        assertEquals("Order No. 1", text(list.getChildAt(1), R.id.tv_Orderno));
        assertEquals("Status : Delivered", text(list.getChildAt(1), R.id.tv_Status));

        list.getChildAt(1).performClick();
        singleOrderHistory order = Robolectric.buildActivity(singleOrderHistory.class, Shop.nextStarted(account))
                .setup().get();
        assertEquals("Order No.1", text(order, R.id.tv_oreder_id));
        assertEquals("John Doe", text(order, R.id.tv_da_user_name));
        assertEquals("12 Main Street", text(order, R.id.tv_sa_address1));
        assertEquals("62701 Springfield", text(order, R.id.tv_sa_postalCode_city));
        ListView items = (ListView) order.findViewById(R.id.lv_order_history_product);
        ListView statuses = (ListView) order.findViewById(R.id.lv_order_history);
        // Both lists fill after replies arrive: more than two item rows (the products plus the
        // sub-total) and four status rows.
        Shop.await(() -> items.getChildCount() > 2 && statuses.getChildCount() == 4);
        assertEquals("Classic Red T-Shirt", text(items.getChildAt(0), R.id.tvCartItem_name));
        assertEquals("2", text(items.getChildAt(0), R.id.tvCartItem_Qty));
        assertEquals("Voltix Wireless Headphones", text(items.getChildAt(1), R.id.tvCartItem_name));
        assertEquals("Sub-Total:", text(items.getChildAt(2), R.id.tvLabel));
        assertEquals("$111", text(items.getChildAt(2), R.id.tvLabel_value));
        // Every adapter row is laid out, so the last child really is the final Total row.
        assertEquals(items.getAdapter().getCount(), items.getChildCount());
        assertEquals("Total:", text(items.getChildAt(items.getChildCount() - 1), R.id.tvLabel));
        assertEquals("Delivered", text(statuses.getChildAt(3), R.id.tv_history_status));
        assertEquals("Delivered to the front door.", text(statuses.getChildAt(3), R.id.tv_history_comment));

        items.getChildAt(0).findViewById(R.id.option_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the reorder item, as if the user had chosen
        // it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.product_Reorder));
        Shop.await(() -> "Classic Red T-Shirt added in cart".equals(ShadowToast.getTextOfLatestToast()));
        // After the reorder the cart count and the cart badge on the order screen both read 2.
        assertEquals(2, AppController.cartItem);
        assertEquals("2", text(order, R.id.tv_cart_product));
        // recreated, as after a rotation, the account screen shows the orders again
        assertEquals("Order No. 2", text(rows(screen.recreate().get(), 2).getChildAt(0), R.id.tv_Orderno));
    }

    @Test
    public void newsletterLoadsAndSavesTheSwitch() {
        openAccount().findViewById(R.id.relview_newsletter).performClick();
        switchOn(screen.get());
        // recreated, as after a rotation, the screen loads the switch again and saves it
        UserAccount account = screen.recreate().get();
        Switch newsletter = switchOn(account);
        newsletter.setChecked(false);
        account.findViewById(R.id.button_send).performClick();
        Shop.await(() -> "Successfully Changed Data..".equals(ShadowToast.getTextOfLatestToast()));
        // The shop's user record now shows the newsletter as off.
        assertTrue(Shop.post("method=KanCart.User.Get&session=" + AppController.sessionKey).contains("\"newslatter\":\"0\""));
    }

    @Test
    public void theCartIconOnTheAccountBarOpensTheCart() {
        UserAccount account = openAccount();
        account.findViewById(R.id.rl_cart).performClick();
        Intent cart = Shop.nextStarted(account);
        assertEquals(15, cart.getIntExtra("ACTIVITY_CODE", 0));
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, cart).setup().get();
        // The intent from the cart icon, built into the drawer, ends with CartView in the frame
        // container.
        Shop.await(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof CartView);
    }

    @Test
    public void anAddressFormWhoseCountryListFailsClosesWithAMessage() {
        // With the country-list call failing, the add form cannot offer countries and is expected
        // to close.
        Shop.SERVER.fail("KanCart.Countries.Get", "");
        Intent add = new Intent(RuntimeEnvironment.getApplication(), changeUserAddress.class).putExtra("operation", "Add");
        changeUserAddress form = Robolectric.buildActivity(changeUserAddress.class, add).setup().get();
        Shop.await(form::isFinishing);
        assertEquals("Countries could not be loaded!", Shop.toast());
    }

    private static Switch switchOn(UserAccount account) {
        // Yields the switch only once it exists and is checked, and null before that.
        return Shop.await(() -> {
            Switch s = (Switch) account.findViewById(R.id.switch_newsLetter);
            return s != null && s.isChecked() ? s : null;
        });
    }

    /**
     * Set by openAccount, so it holds a value only in tests that called openAccount first.
     */
    private ActivityController<UserAccount> screen;

    private UserAccount openAccount() {
        NavigationDrawer drawer = Shop.open();
        Shop.logIn(drawer, "john@example.com", "secret1");
        drawer.findViewById(R.id.ll_my_account).performClick();
        // The controller is kept so tests can recreate the screen, as after a rotation.
        screen = Robolectric.buildActivity(UserAccount.class, Shop.nextStarted(drawer)).setup();
        return screen.get();
    }

    /** The account screen's list once it shows the given number of rows. */
    private static ListView rows(UserAccount account, int count) {
        // Null comes back until the list exists, has an adapter and shows exactly count rows. A
        // different count, even a larger one, does not satisfy it.
        return Shop.await(() -> {
            ListView list = (ListView) account.findViewById(R.id.lv_order_list);
            return list != null && list.getAdapter() != null && list.getChildCount() == count ? list : null;
        });
    }

    /** Saves the address form and hands its result back to the address book, as Android would. */
    private static void save(UserAccount account, Intent request, changeUserAddress form) {
        form.findViewById(R.id.bCheckOut_save).performClick();
        Shop.await(form::isFinishing);
        // The request intent lets the account screen match the form's result to the request it
        // started it with.
        shadowOf(account).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private static void changePassword(UserAccount account, String old, String pass1, String pass2) {
        // The password fields appear only after the section opens, so their presence is awaited
        // first.
        Shop.await(() -> account.findViewById(R.id.edittext_password0) != null);
        setText(account, R.id.edittext_password0, old);
        setText(account, R.id.edittext_password1, pass1);
        setText(account, R.id.edittext_password2, pass2);
        account.findViewById(R.id.button_ChangePassword).performClick();
    }

    private static void setText(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(Activity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        // Null for a view that is not shown yet lets checks such as the first-name wait be polled
        // early.
        return t == null ? null : t.getText().toString();
    }

    private static String text(View row, int id) {
        // Used only on rows that are already laid out, so no null check is made.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
