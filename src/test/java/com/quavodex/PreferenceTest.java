/*
 * Robolectric test of the preference screen: it picks a currency and a language from choice
 * dialogs and checks the results. Leaving the screen must restart the drawer with translated,
 * re-priced specials, and after Shop.reset a freshly opened drawer must read the choices back.
 * openPreference builds Preference from the intent the drawer starts. choose polls the latest
 * dialog until its list is laid out, then taps a row.
 */
package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavodex.volley.Const;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void aChosenCurrencyAndLanguageRebuildTheDrawerAndLastAfterARestart() {
        NavigationDrawer drawer = Shop.open();
        Preference preference = openPreference(drawer);
        assertEquals("US Dollar", text(preference, R.id.tv_currency));
        assertEquals("English", text(preference, R.id.tv_language));

        preference.findViewById(R.id.ll_currency).performClick();
        // The dialog offers two choices, and row 1, the second, is picked.
        choose(2, 1);
        assertEquals("\u20ac Euro", text(preference, R.id.tv_currency));
        preference.findViewById(R.id.ll_language).performClick();
        choose(2, 1);
        assertEquals("Deutsch", text(preference, R.id.tv_language));

        // Going back after a change starts a new drawer, and its intent carries IsChanges set to
        // true.
        preference.findViewById(R.id.img_back).performClick();
        Intent rebuilt = Shop.nextStarted(preference);
        assertTrue(rebuilt.getBooleanExtra("IsChanges", false));
        NavigationDrawer fresh = Robolectric.buildActivity(NavigationDrawer.class, rebuilt).setup().get();
        HListView specials = (HListView) fresh.findViewById(R.id.hlv_special_product);
        // The strip's first child is a row of tiles. The lambda returns null until that row holds
        // a tile, so the wait ends on the first tile.
        ViewGroup first = Shop.await(() -> {
            ViewGroup row = (ViewGroup) specials.getChildAt(0);
            return row.getChildCount() > 0 ? (ViewGroup) row.getChildAt(0) : null;
        });
        // The German name and the euro price show that the rebuilt drawer reloaded its specials
        // with both new choices.
        assertEquals("Klassisches rotes T-Shirt", text(first, R.id.tvshop_single_name1));
        assertEquals("\u20ac14", text(first, R.id.tvshop_single_price1));

        // After reset and reopening, the static Const values and the labels must come from what
        // was saved and not from the screens above.
        Shop.reset();
        NavigationDrawer restarted = Shop.open();
        assertEquals("EUR", Const.strCurrencyCode);
        assertEquals("de", Const.strLanguage);
        Preference again = openPreference(restarted);
        // Read back after the restart, the currency label is the plain name, without the symbol
        // shown right after choosing.
        assertEquals("Euro", text(again, R.id.tv_currency));
        assertEquals("Deutsch", text(again, R.id.tv_language));
    }

    private static Preference openPreference(NavigationDrawer drawer) {
        drawer.findViewById(R.id.ll_preference).performClick();
        return Robolectric.buildActivity(Preference.class, Shop.nextStarted(drawer)).setup().get();
    }

    /** Picks a row of the choice dialog once it shows the given number of rows. */
    private static void choose(int rows, int pick) {
        // Returns null, which keeps the wait going, until the latest dialog is showing and its
        // list has exactly the expected number of laid-out rows.
        ListView list = Shop.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView l = d == null || !d.isShowing() ? null : (ListView) d.findViewById(R.id.list_language);
            return l != null && l.getChildCount() == rows ? l : null;
        });
        // Passes the row view, its position and id 0, as a tap on that row would.
        list.performItemClick(list.getChildAt(pick), pick, 0);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Overload for views inside a list row, which are not activities.
     */
    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
