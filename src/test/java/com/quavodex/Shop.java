package com.quavodex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import shopstub.ShopServer;

/**
 * Test support: starts the stub shop once per test JVM, points the app at it through the shop.url
 * setting, and lets the app's requests run by idling the main looper until a condition holds.
 */
public final class Shop {

    public static final ShopServer SERVER = ShopServer.start(System.getProperty("store.status", "0"));

    static {
        System.setProperty("shop.url", SERVER.url());
    }

    private Shop() {
    }

    /** Idles the main looper until the value is neither null nor false, for at most 20 seconds. */
    public static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                T v = value.call();
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    /** The next activity that the given one starts, once it has started it. */
    public static Intent nextStarted(final Activity from) {
        return await(() -> shadowOf(from).getNextStartedActivity());
    }
}
