/*
 * Robolectric tests drive the account screens from end to end against the shop backend reached
 * through Shop: the drawer's login entry, Login, ForgetPassword and SignUp, and logout. Each test
 * starts from Shop.reset and opens the drawer. It clicks views by id and builds each next activity
 * from the intent Shop.nextStarted reports, because Robolectric records started activities instead
 * of launching them. Server replies arrive asynchronously, so checks that depend on them first
 * poll with Shop.await. openSignUp keeps the drawer, the Login activity and both launching intents
 * in fields, and the sign-up test needs these to hand each activity's result back up the chain by
 * hand.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void cleanShop() {
        // Runs before every test, so each one starts from the state Shop.reset sets up and not
        // from the previous test's login or cart.
        Shop.reset();
    }

    @Test
    public void logInGreetsTheUserLoadsCartAndWishlistAndSavesTheCredentials() throws Exception {
        NavigationDrawer drawer = Shop.open();
        // Adds two units of item 24 before logging in, and the cart badge checked after login is
        // expected to read this quantity, 2.
        Shop.post("method=KanCart.ShoppingCart.Add&item_id=24&qty=2");
        // Goes through the login screens with a known account, and the password expected in the
        // saved preferences below is the one typed here.
        Shop.logIn(drawer, "john@example.com", "secret1");
        assertEquals("Hi John", text(drawer, R.id.tv_uname));
        assertEquals("Logout", text(drawer, R.id.txtview_login));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ll_my_account).getVisibility());
        assertEquals("2", text(drawer, R.id.tv_cart_product));
        // The wishlist ids are read back from TinyDB in order, 9 then 24, as they stand after the
        // login.
        assertEquals(Arrays.asList(9, 24), new TinyDB(drawer).getListInt("love_ids", drawer));
        // Mode 0 is Context.MODE_PRIVATE, and both email and password are expected to be stored
        // verbatim.
        SharedPreferences sp = drawer.getSharedPreferences("mypref", 0);
        assertEquals("john@example.com", sp.getString("email", null));
        assertEquals("secret1", sp.getString("password", null));
    }

    @Test
    public void logInWithoutEmailOrWithAWrongPasswordShowsTheErrorAndStaysOnLogin() {
        NavigationDrawer drawer = Shop.open();
        // While logged out, the login entry starts Login, and the test builds Login from the
        // intent the drawer started.
        drawer.findViewById(R.id.ll_login).performClick();
        Login login = Robolectric.buildActivity(Login.class, Shop.nextStarted(drawer)).setup().get();
        // Both fields are empty here, and the warning toast is asserted at once with no wait, so
        // it has to appear without a server round trip.
        login.findViewById(R.id.button_login).performClick();
        assertEquals("Warning: No match for E-Mail Address and/or Password.", Shop.toast());

        ((TextView) login.findViewById(R.id.edittext_email)).setText("john@example.com");
        ((TextView) login.findViewById(R.id.edittext_password)).setText("wrong");
        login.findViewById(R.id.button_login).performClick();
        // Only the server rejects the wrong password, so the test waits until a toast starting
        // with Error replaces the earlier warning.
        Shop.await(() -> Shop.toast().startsWith("Error"));
        assertEquals("Error: No match for E-Mail Address and/or Password.", Shop.toast());
        // A failed login must keep Login open and leave the global login flag unset.
        assertFalse(login.isFinishing());
        assertFalse(AppController.getInstance().isLogin);
    }

    @Test
    public void forgotPasswordSendsThePasswordByEmail() {
        ForgetPassword forget = openForgetPassword();
        ((TextView) forget.findViewById(R.id.edittext_forgetemail)).setText("john@example.com");
        forget.findViewById(R.id.button_send).performClick();
        // The reply to the send request is asynchronous, and any toast ends the wait because this
        // test showed none before.
        Shop.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Password was send in your Email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordWantsAnEmailTheShopKnows() {
        ForgetPassword forget = openForgetPassword();
        // An empty address is refused locally, so its toast is read immediately.
        forget.findViewById(R.id.button_send).performClick();
        assertEquals("A email was required ", Shop.toast());

        ((TextView) forget.findViewById(R.id.edittext_forgetemail)).setText("nobody@example.com");
        forget.findViewById(R.id.button_send).performClick();
        // Only the server refuses an unknown address, so the test waits for the reply that starts
        // with Sorry.
        Shop.await(() -> Shop.toast().startsWith("Sorry"));
        assertEquals("Sorry, there is no account with that e-mail address.", Shop.toast());
    }

    @Test
    public void signUpRegistersLogsInAddsTheAddressAndGreetsTheNewUser() {
        SignUp signUp = openSignUp();
        Spinner country = (Spinner) signUp.findViewById(R.id.sp_country);
        // The country list comes from the server, and four entries are expected before one is
        // chosen. Entry 1 is the one the stored address later reports as Germany.
        Shop.await(() -> country.getCount() == 4);
        country.setSelection(1);
        // Both password fields match here, and the helper also fills the fixed phone, street,
        // city, postcode and state.
        fillSignUp(signUp, "Anna", "Berg", "anna@example.com", "secret77", "secret77");
        ((Switch) signUp.findViewById(R.id.switch_newsLetter)).setChecked(true);
        signUp.findViewById(R.id.btn_signup).performClick();
        // SignUp finishes on success. Its result and then Login's result are delivered by hand,
        // using the activities and request intents openSignUp saved, because the activities were
        // built separately.
        Shop.await(signUp::isFinishing);
        shadowOf(login).receiveResult(toSignUp, shadowOf(signUp).getResultCode(), shadowOf(signUp).getResultIntent());
        Shop.await(login::isFinishing);
        // The drawer shows the new name only after it receives Login's result for the toLogin
        // request.
        shadowOf(drawer).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("Hi Anna", text(drawer, R.id.tv_uname));

        assertTrue(AppController.getInstance().isLogin);
        assertEquals("Anna", AppController.getInstance().UNAME);
        assertEquals("anna@example.com", signUp.getSharedPreferences("mypref", 0).getString("email", null));
        // The session key the app now holds is used to query the server directly, which confirms
        // that signing up also stored the address.
        String addresses = Shop.post("method=KanCart.User.Addresses.Get&session=" + AppController.sessionKey);
        assertTrue(addresses, addresses.contains("\"address1\":\"1 Hafenweg\"") && addresses.contains("\"country_name\":\"Germany\""));
        assertTrue(Shop.post("method=KanCart.User.Get&session=" + AppController.sessionKey).contains("\"newslatter\":\"1\""));
    }

    @Test
    public void signUpMarksEmptyRequiredFieldsAndChecksTheConfirmation() {
        SignUp signUp = openSignUp();
        // The last name and the password confirmation are left empty to trigger the required-field
        // check.
        fillSignUp(signUp, "Anna", "", "anna@example.com", "secret77", "");
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals("* A required field was not filled ! ", Shop.toast());
        // 0xFFFF0000 is opaque red in ARGB, and each empty required field gets a red hint.
        assertEquals(0xFFFF0000, ((TextView) signUp.findViewById(R.id.et_lname)).getCurrentHintTextColor());
        assertEquals(0xFFFF0000, ((TextView) signUp.findViewById(R.id.et_pass2)).getCurrentHintTextColor());
        assertEquals(View.VISIBLE, signUp.findViewById(R.id.lv_password).getVisibility());

        fillSignUp(signUp, "Anna", "Berg", "anna@example.com", "secret77", "secret78");
        // Counting toasts shows that the mismatch adds exactly one new toast, rather than the
        // earlier required-field toast simply staying the latest.
        int shown = ShadowToast.shownToastCount();
        signUp.findViewById(R.id.btn_signup).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Password confirmation does not match password!", Shop.toast());
        assertFalse(signUp.isFinishing());
        assertFalse(AppController.getInstance().isLogin);
    }

    @Test
    public void aSignUpWhoseCountryListFailsClosesWithAMessage() {
        // The country call is set to fail before SignUp is built, so the screen meets the failure
        // as it loads and must close itself.
        Shop.SERVER.fail("KanCart.Countries.Get", "");
        SignUp signUp = openSignUp();
        Shop.await(signUp::isFinishing);
        assertEquals("Countries could not be loaded!", Shop.toast());
    }

    @Test
    public void logOutEndsTheSessionAndClearsTheSavedState() {
        NavigationDrawer drawer = Shop.open();
        Shop.logIn(drawer, "john@example.com", "secret1");
        // The session key is kept before logout so that afterwards the server can be asked whether
        // it still accepts it.
        String session = AppController.sessionKey;
        drawer.findViewById(R.id.ll_login).performClick();
        // Logging out starts a new drawer, and this intent is built below to check the logged-out
        // header.
        Intent next = Shop.nextStarted(drawer);

        assertEquals("Sussesfully logout", ShadowToast.getTextOfLatestToast());
        assertFalse(AppController.getInstance().isLogin);
        assertFalse(drawer.getSharedPreferences("mypref", 0).contains("email"));
        assertFalse(drawer.getSharedPreferences("mypref", 0).contains("password"));
        assertTrue(new TinyDB(drawer).getListInt("love_ids", drawer).isEmpty());
        // The old session must now be refused by the server.
        assertTrue(Shop.post("method=KanCart.User.Get&session=" + session).contains("\"result\":\"fail\""));
        NavigationDrawer fresh = Robolectric.buildActivity(NavigationDrawer.class, next).setup().get();
        assertEquals("Login", text(fresh, R.id.txtview_login));
        assertEquals("Hi...", text(fresh, R.id.tv_uname));
        assertEquals(View.GONE, fresh.findViewById(R.id.ll_my_account).getVisibility());
    }

    /**
     * Opens Drawer, then Login, then the forgot-password link, building each activity from the
     * intent the previous one started.
     */
    private ForgetPassword openForgetPassword() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_login).performClick();
        Login login = Robolectric.buildActivity(Login.class, Shop.nextStarted(drawer)).setup().get();
        login.findViewById(R.id.textview_forgot_password).performClick();
        return Robolectric.buildActivity(ForgetPassword.class, Shop.nextStarted(login)).setup().get();
    }

    /**
     * openSignUp sets these and the sign-up test reads them, and they always hold only the most
     * recently opened chain.
     */
    private NavigationDrawer drawer;
    private Login login;
    private Intent toLogin, toSignUp;

    /**
     * Opens Drawer, then Login, then SignUp, and saves each activity and launching intent in the
     * fields above. It must run before anything reads those fields.
     */
    private SignUp openSignUp() {
        drawer = Shop.open();
        drawer.findViewById(R.id.ll_login).performClick();
        toLogin = Shop.nextStarted(drawer);
        login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        login.findViewById(R.id.button_sign_up).performClick();
        toSignUp = Shop.nextStarted(login);
        return Robolectric.buildActivity(SignUp.class, toSignUp).setup().get();
    }

    /**
     * ids and values are parallel arrays of ten entries, so values[i] goes into the field ids[i],
     * and an empty string leaves that field blank.
     */
    private static void fillSignUp(SignUp s, String first, String last, String email, String pass1, String pass2) {
        int[] ids = {R.id.et_fname, R.id.et_lname, R.id.et_Email, R.id.et_tel, R.id.et_address1, R.id.et_city,
                R.id.et_pin, R.id.et_state, R.id.et_pass1, R.id.et_pass2};
        String[] values = {first, last, email, "040-5550123", "1 Hafenweg", "Hamburg", "20457", "Hamburg", pass1, pass2};
        for (int i = 0; i < ids.length; i++) ((TextView) s.findViewById(ids[i])).setText(values[i]);
    }

    /**
     * Reads the current text of the TextView with that id, and throws if no view has the id or the
     * view is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
