/*
 * Robolectric tests of the NavigationDrawer screen. They cover the menu icon opening and closing
 * the side drawer, and each entry either swapping the fragment in frame_container or starting its
 * own activity. They also cover the back arrow, and how login state, the guest cart count and shop
 * mode show after a resume, at start and after recreation. Every test starts from Shop.reset in
 * the @Before method and opens the drawer through Shop, then waits with Shop.await where a
 * fragment change is not immediate. The helpers read the shown fragment and a TextView's text, and
 * settle the drawer's slide before its open state is checked.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.quavodex.ui.CategoryListing;
import com.quavodex.volley.AppController;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theMenuOpensTheDrawerAndEachEntryOpensItsScreen() {
        NavigationDrawer drawer = Shop.open();
        DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        View side = drawer.findViewById(R.id.ll_leftside);
        drawer.findViewById(R.id.img_navigation_menu).performClick();
        // Without settling, the slide may still be under way and isDrawerOpen could report the
        // state from before the click.
        settle(layout);
        assertTrue(layout.isDrawerOpen(side));

        drawer.findViewById(R.id.ll_categories).performClick();
        Shop.await(() -> shown(drawer) instanceof CategoryListing);
        settle(layout);
        // Choosing an entry closes the drawer; the wait and the settle let both the fragment swap
        // and the closing slide finish before the check.
        assertFalse(layout.isDrawerOpen(side));
        drawer.findViewById(R.id.ll_cart).performClick();
        Shop.await(() -> shown(drawer) instanceof CartView);
        drawer.findViewById(R.id.ll_store).performClick();
        Shop.await(() -> shown(drawer) instanceof MainActivity);

        assertOpens(drawer, R.id.ll_contact_us, ContactUsActivity.class);
        assertOpens(drawer, R.id.ll_preference, Preference.class);
        assertOpens(drawer, R.id.ll_login, Login.class);
        // My account stays hidden while nobody is logged in; the login at the next step makes it
        // reachable.
        assertEquals(View.GONE, drawer.findViewById(R.id.ll_my_account).getVisibility());
        Shop.logIn(drawer, "john@example.com", "secret1");
        assertOpens(drawer, R.id.ll_my_account, UserAccount.class);
    }

    @Test
    public void theMenuClosesAnOpenDrawer() {
        NavigationDrawer drawer = Shop.open();
        DrawerLayout layout = (DrawerLayout) drawer.findViewById(R.id.drawer_layout);
        drawer.findViewById(R.id.img_navigation_menu).performClick();
        settle(layout);
        drawer.findViewById(R.id.img_navigation_menu).performClick();
        settle(layout);
        assertFalse(layout.isDrawerVisible(drawer.findViewById(R.id.ll_leftside)));
    }

    @Test
    public void theBackArrowReturnsToTheStoreAndBackFromTheStoreLeavesTheApp() {
        NavigationDrawer drawer = Shop.open();
        assertEquals(View.GONE, drawer.findViewById(R.id.img_back).getVisibility());
        drawer.findViewById(R.id.ll_categories).performClick();
        Shop.await(() -> shown(drawer) instanceof CategoryListing);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.img_back).getVisibility());

        drawer.findViewById(R.id.img_back).performClick();
        Shop.await(() -> shown(drawer) instanceof MainActivity);
        assertEquals(View.GONE, drawer.findViewById(R.id.img_back).getVisibility());
        // The store is the last screen, so pressing back there finishes the activity instead of
        // swapping fragments.
        assertFalse(drawer.isFinishing());
        drawer.onBackPressed();
        Shop.await(drawer::isFinishing);
    }

    @Test
    public void comingBackToTheDrawerShowsALoginMadeMeanwhile() {
        Shop.addToGuestCart(26, 2, "[]");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ActivityController<NavigationDrawer> screen =
                Robolectric.buildActivity(NavigationDrawer.class, Shop.nextStarted(first)).setup();
        NavigationDrawer drawer = screen.get();
        // a Login the drawer starts without asking for its result, as the product page's wishlist does
        Intent intent = new Intent(drawer, Login.class);
        drawer.startActivity(intent);
        // Sending the drawer to the background before the login means only the restart-to-resume
        // sequence below can pick up the new state.
        screen.pause().stop();
        Shop.logIn(intent, "john@example.com", "secret1");

        // The greeting, the Logout label and the cart count of 2 from the guest cart item added
        // before start must all come from what the drawer reads on coming back.
        screen.restart().start().resume();
        assertEquals("Hi John", text(drawer, R.id.tv_uname));
        assertEquals("Logout", text(drawer, R.id.txtview_login));
        assertEquals("2", text(drawer, R.id.tv_cart_product));
    }

    @Test
    public void aShopInCatalogueModeShowsNoCart() {
        // The server is reset with this setting before the drawer opens, so the drawer reads the
        // catalogue mode at start.
        Shop.SERVER.reset("1");
        NavigationDrawer drawer = Shop.open();
        assertEquals(View.GONE, drawer.findViewById(R.id.rl_cart).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.ll_cart).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.view_cart).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.ll_categories).getVisibility());
    }

    @Test
    public void aStartWithSavedCredentialsTheShopRefusesOpensTheDrawerLoggedOut() {
        // commit writes synchronously, so the stored email and a password the shop refuses are in
        // place when the drawer starts and tries them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("language", "en").putString("currency", "$").putString("currency_code", "USD")
                .putString("email", "john@example.com").putString("password", "changed").commit();
        NavigationDrawer drawer = Shop.open();
        assertEquals("Login", text(drawer, R.id.txtview_login));
        assertEquals("Hi...", text(drawer, R.id.tv_uname));
    }

    @Test
    public void aDrawerRestoredInANewProcessShowsItsScreenWithTheCartHidden() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_categories).performClick();
        Shop.await(() -> shown(drawer) instanceof CategoryListing);
        // a new process, as after the system ended the app in the background, knows no shop mode yet
        Shop.reset();
        // Clears the shop mode the app-wide controller kept from the first start, so the restored
        // drawer has to cope with not knowing it.
        AppController.getInstance().Status_code = null;
        // recreate hands the saved state to a new instance, which brings back the category listing
        // without any entry being clicked again.
        NavigationDrawer again = Shop.screen.recreate().get();
        // A restored fragment exists before its view does, so the wait also covers the view.
        Shop.await(() -> shown(again) instanceof CategoryListing && shown(again).getView() != null);
        assertEquals(View.GONE, again.findViewById(R.id.rl_cart).getVisibility());
    }

    /** Lets the drawer's slide run to its end, as the frames drawn meanwhile would. */
    private static void settle(DrawerLayout layout) {
        // Advancing the clock by one second runs the frames posted while the slide animates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll lets the drawer's drag helper move the panel to its final position.
        layout.computeScroll();
        // Runs what the finished slide posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(NavigationDrawer drawer) {
        return drawer.fragmentManager.findFragmentById(R.id.frame_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertOpens(NavigationDrawer drawer, int entry, Class<? extends Activity> screen) {
        drawer.findViewById(entry).performClick();
        Intent intent = Shop.nextStarted(drawer);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the target from that intent and checking that it is not finishing shows the
        // screen accepts what the drawer passed instead of closing at once.
        assertFalse(Robolectric.buildActivity(screen, intent).setup().get().isFinishing());
    }
}
