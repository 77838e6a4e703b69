/*
 * Robolectric test that opens the contact screen from the drawer's contact entry and checks the
 * intent each of its five icons starts: mail through a chooser, then a dial and three view links.
 * Shop.reset runs before the test so it begins from a fresh shop.
 */
package com.quavodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void theFiveIconsStartMailDialSkypeLinkedInAndTwitter() {
        NavigationDrawer drawer = Shop.open();
        drawer.findViewById(R.id.ll_contact_us).performClick();
        // The contact screen is built from the intent the drawer started for the contact entry, so
        // it starts as the drawer launched it.
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, Shop.nextStarted(drawer))
                .setup().get();

        contact.findViewById(R.id.ivAbout_email).performClick();
        // Mail goes through a chooser, so the send intent to check is the one wrapped in the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"sales@examplecorp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        assertStarts(contact, R.id.ivAbout_call, Intent.ACTION_DIAL, "tel:+15550100000");
        assertStarts(contact, R.id.ivAbout_skype, Intent.ACTION_VIEW, "skype:examplecorp_support?call");
        assertStarts(contact, R.id.ivAbout_linkin, Intent.ACTION_VIEW, "https://www.linkedin.com/company/examplecorp");
        assertStarts(contact, R.id.ivAbout_tweeter, Intent.ACTION_VIEW, "https://twitter.com/examplecorp");
    }

    /**
     * Each click leaves one started intent, and getNextStartedActivity takes the oldest one not
     * yet read. Every earlier click's intent must already have been read for this call to get its
     * own.
     */
    private static void assertStarts(ContactUsActivity contact, int icon, String action, String uri) {
        contact.findViewById(icon).performClick();
        Intent started = shadowOf(contact).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(uri, started.getDataString());
    }
}
