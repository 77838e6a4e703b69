package com.quavodex;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavodex.ui.CategoryListing;
import com.quavodex.volley.AppController;
import com.quavodex.volley.Const;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopstub.ShopServer;

/**
 * Test support: starts the stub shop once per test JVM, points the app at it through the shop.url
 * setting, and lets the app's requests run by idling the main looper until a condition holds.
 */
public final class Shop {

    /**
     * Built when the class loads, so one stub serves every test in the JVM. store.status sets the
     * store status the stub reports; it is "0" unless set, and the stub takes cart additions only
     * at "0".
     */
    public static final ShopServer SERVER = ShopServer.start(System.getProperty("store.status", "0"));

    static {
        // Set after start(), so url() is known. It is set only once, when Shop is first used.
        System.setProperty("shop.url", SERVER.url());
    }

    private Shop() {
    }

    /**
     * A clean shop and a clean process: the stub's state is reloaded, and the app's static state,
     * which a real process would start without, is cleared.
     */
    public static void reset() {
        SERVER.reset();
        AppController.sessionKey = "";
        AppController.cartItem = 0;
        Const.strLanguage = "";
        Const.strCurrency = "";
        Const.strCurrencyCode = "";
        Const.VIEW_TYPE = Const.GRIDVIEW;
        // the screens' cached answers
        for (String cache : new String[] {"strHomeScreen", "strspecialproduct", "strManufacturer"}) {
            // Looked up by name at run time, so a renamed field fails here rather than at compile
            // time.
            ReflectionHelpers.setStaticField(MainActivity.class, cache, null);
        }
        ReflectionHelpers.setStaticField(CategoryListing.class, "strCategory", null);
    }

    /** The drawer that open() returned last, to recreate it as the system does after a rotation. */
    public static ActivityController<NavigationDrawer> screen;

    /** Opens the app as the launcher does and returns the drawer that it opens on. */
    public static NavigationDrawer open() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        screen = Robolectric.buildActivity(NavigationDrawer.class, nextStarted(first)).setup();
        return screen.get();
    }

    /** Logs in through the drawer's Login entry and hands Login's result back to the drawer. */
    public static void logIn(NavigationDrawer drawer, String email, String password) {
        drawer.findViewById(R.id.ll_login).performClick();
        Intent intent = nextStarted(drawer);
        Login login = logIn(intent, email, password);
        // Robolectric does not pass the result back by itself; this calls the drawer's
        // onActivityResult with Login's code and data.
        shadowOf(drawer).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Logs in on the Login screen the intent starts; returns that screen once it finishes. */
    public static Login logIn(Intent intent, String email, String password) {
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.edittext_email)).setText(email);
        ((TextView) login.findViewById(R.id.edittext_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // The log-in answer comes through the main looper, so the screen finishes only while await
        // idles it.
        await(login::isFinishing);
        return login;
    }

    /** Idles the main looper until the value is neither null nor false, for at most 20 seconds. */
    public static <T> T await(Callable<T> value) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs what the app has posted to the main thread, such as answers handed back
                // from its network threads.
                shadowOf(Looper.getMainLooper()).idle();
                T v = value.call();
                // Only null and Boolean.FALSE keep waiting; any other value, TRUE included, is
                // returned.
                if (v != null && !Boolean.FALSE.equals(v)) {
                    return v;
                }
                // A short pause, so background threads can finish a request between idles.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep fail the test. An AssertionError from the
            // condition is an Error and passes through unwrapped.
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    /** A form post straight to the stub shop, for a test's set-up and look-ups; returns its answer. */
    public static String post(String form) {
        try {
            // Sent from the test thread rather than through the app's queue, so the answer is back
            // before the main looper is idled.
            HttpURLConnection c = (HttpURLConnection) new URL(Const.URL1).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                // The caller URL-encodes the form's values; format=JSON is added to every post.
                out.write((form + "&format=JSON").getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                // "\\A" matches only at the start, so next() returns the whole body. An empty body
                // makes next() throw NoSuchElementException.
                return in.useDelimiter("\\A").next();
            }
        } catch (IOException e) {
            // HttpURLConnection also throws an IOException for an error status, so such an answer
            // fails the test here.
            throw new AssertionError(e);
        }
    }

    /** Puts a line into the guest cart, with the fields the product page sends. */
    public static void addToGuestCart(int item, int qty, String skus) {
        try {
            // No session is sent, so the line goes to the guest cart, which the stub moves into
            // the customer's cart at log-in.
            assertTrue(post("method=KanCart.ShoppingCart.Add&item_id=" + item + "&qty=" + qty
                    + "&skus=" + URLEncoder.encode(skus, "UTF-8")).contains("\"success\""));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The latest toast's text: ErrorParser's message view where it has one, else its plain text. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // A toast with a custom view has no plain text. A view without tv_error_msg falls back to
        // the toast's text.
        View message = toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_error_msg);
        return message != null ? ((TextView) message).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that the given one starts, once it has started it. */
    public static Intent nextStarted(final Activity from) {
        // The shadow hands out each started intent once, so the next call waits for a later start.
        return await(() -> shadowOf(from).getNextStartedActivity());
    }
}
