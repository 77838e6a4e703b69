package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavodex.utils.TinyDB;
import com.quavodex.volley.AppController;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void cleanShop() {
        // The stub server and the app's statics are shared by all tests, so each test begins from
        // a clean shop.
        Shop.reset();
    }

    @Test
    public void firstStartSavesTheShopDefaultsAndOpensTheHomeScreen() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = Shop.nextStarted(first);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = first.getSharedPreferences("mypref", 0);
        assertEquals("en", sp.getString("language", null));
        assertEquals("USD", sp.getString("currency_code", null));
        // The status the stub reports when store.status is not set.
        assertEquals("0", AppController.getInstance().Status_code);

        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, next).setup().get();
        final HListView categories = (HListView) drawer.findViewById(R.id.hlv_category);
        // The HListView stub's only child is a row holding every item view; more than one means
        // the categories have loaded.
        Shop.await(() -> ((ViewGroup) categories.getChildAt(0)).getChildCount() > 1);
        assertTrue(drawer.findViewById(R.id.rl_cart).isShown());
    }

    @Test
    public void aStartWithSavedCredentialsLogsInSilentlyAndLoadsTheWishlist() {
        // commit, not apply, so the values are written before FirstActivity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("language", "en").putString("currency", "$").putString("currency_code", "USD")
                .putString("email", "john@example.com").putString("password", "secret1").commit();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, Shop.nextStarted(first)).setup().get();
        // Checked right after setup, so the silent log-in must be done by the time FirstActivity
        // starts the drawer.
        assertTrue(AppController.getInstance().isLogin);
        assertEquals("Hi John", ((TextView) drawer.findViewById(R.id.tv_uname)).getText().toString());
        assertEquals(2, new TinyDB(first).getListInt("love_ids", first).size());
    }

    @Test
    public void aStartWhoseRequestsFailEndsOrGoesOnToTheDrawer() {
        // without the shop's mode no screen can be shown: the start ends, with the shop's message
        Shop.SERVER.fail("KanCart.Store.mode", "{\"result\":\"fail\",\"info\":{\"err_msg\":\"Closed today\"}}");
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Shop.await(first::isFinishing);
        assertEquals("Closed today", Shop.toast());
        // an unreadable currency or mode ends it too, and says so
        for (String method : new String[] {"KanCart.Default.Language.Currency.Get", "KanCart.Store.mode"}) {
            // Each round starts as a first start: a fresh shop, no toast from the last round and
            // no saved preferences.
            Shop.reset();
            ShadowToast.reset();
            RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit().clear().commit();
            Shop.SERVER.fail(method, "<html>Bad gateway</html>");
            FirstActivity unread = Robolectric.buildActivity(FirstActivity.class).setup().get();
            Shop.await(unread::isFinishing);
            // The method names the failing round in the assertion message.
            assertEquals(method, "The shop could not be loaded!", Shop.toast());
        }

        // a failed step of the silent log-in leaves the rest to the drawer
        RuntimeEnvironment.getApplication().getSharedPreferences("mypref", 0).edit()
                .putString("language", "en").putString("currency", "$").putString("currency_code", "USD")
                .putString("email", "john@example.com").putString("password", "secret1").commit();
        // The credentials saved above stay for every round, so each round is a start with a saved
        // log-in.
        for (String method : new String[] {"KanCart.User.Login", "KanCart.ShoppingCart.Get", "KanCart.Wishlist.View"}) {
            Shop.reset();
            // An empty answer for that one method.
            Shop.SERVER.fail(method, "");
            FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
            assertEquals(method, NavigationDrawer.class.getName(), Shop.nextStarted(again).getComponent().getClassName());
        }
    }
}
