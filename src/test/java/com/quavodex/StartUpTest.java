package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.quavodex.volley.AppController;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Before
    public void cleanShop() {
        Shop.SERVER.reset();
    }

    @Test
    public void firstStartSavesTheShopDefaultsAndOpensTheHomeScreen() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        Intent next = Shop.nextStarted(first);
        assertEquals(NavigationDrawer.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = first.getSharedPreferences("mypref", 0);
        assertEquals("en", sp.getString("language", null));
        assertEquals("USD", sp.getString("currency_code", null));
        assertEquals("0", AppController.getInstance().Status_code);

        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, next).setup().get();
        final HListView categories = (HListView) drawer.findViewById(R.id.hlv_category);
        Shop.await(() -> ((ViewGroup) categories.getChildAt(0)).getChildCount() > 1);
        assertTrue(drawer.findViewById(R.id.rl_cart).isShown());
    }
}
