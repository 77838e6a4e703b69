/*
 * Checks how push messages become notifications and where their taps lead. deliver hands a
 * RemoteMessage to a newly created MyFirebaseMessageingService and reads the first notification
 * posted. tap takes the intent saved in that notification's content PendingIntent. FirstActivity,
 * built from that intent, starts a NavigationDrawer whose ACTIVITY_CODE extra selects the screen
 * the tests then check. The last test drives MyFirebaseInstanceIDService's token registration and
 * its retry on the main looper.
 */
package com.quavodex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.quavodex.ui.DirectCategoryProductListing;
import com.quavodex.ui.MainProductListing;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void cleanShop() {
        Shop.reset();
    }

    @Test
    public void aProductMessageNotifiesAndItsTapOpensTheProduct() {
        // With link_type 1, link carries the product id and title carries the product's name; the
        // notification titles itself with the shop's name and uses the message body as its text.
        Notification notification = deliver("Back in stock", "link_type", "1", "link", "24", "title", "Voltix Wireless Headphones");
        assertEquals("Quavodex Shop", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Back in stock", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent route = Shop.nextStarted(Robolectric.buildActivity(FirstActivity.class, tap(notification)).setup().get());
        // Code 22 opens a product listing over the ids given, here the single id 24 from link.
        assertEquals(22, route.getIntExtra("ACTIVITY_CODE", 0));
        assertArrayEquals(new int[] {24}, route.getIntArrayExtra("ProductIdArray"));
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, route).setup().get();
        assertTrue(shown(drawer) instanceof MainProductListing);
        // The title bar shows the product's name taken from the message.
        assertEquals("Voltix Wireless Headphones", title(drawer));
    }

    @Test
    public void aCategoryMessageAfterAProductMessageReplacesItAndItsTapOpensTheCategorysProducts() {
        // This product message is replaced by the category message below.
        deliver("Back in stock", "link_type", "1", "link", "22", "title", "Voltix One Smartphone");
        // With link_type 2 the category comes from the id key instead of link.
        Notification notification = deliver("New headphones", "link_type", "2", "id", "8");
        // Only one notification is left, so deliver's getNotification(0) returns the category
        // message.
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        Intent route = Shop.nextStarted(Robolectric.buildActivity(FirstActivity.class, tap(notification)).setup().get());
        // Code 16 opens the category's products under the shop's own title.
        assertEquals(16, route.getIntExtra("ACTIVITY_CODE", 0));
        NavigationDrawer drawer = Robolectric.buildActivity(NavigationDrawer.class, route).setup().get();
        assertTrue(shown(drawer) instanceof DirectCategoryProductListing);
        assertEquals("Quavodex Shop", title(drawer));
        ListView list = (ListView) drawer.findViewById(R.id.lvShopItems);
        Shop.await(() -> list.getAdapter() != null);
        // Builds the first row straight from the adapter, so no layout pass is needed to read it.
        assertEquals("Voltix Wireless Headphones",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvshop_single_name1)).getText().toString());
    }

    @Test
    public void theBackArrowOfAProductFromAMessageOpensTheStore() {
        Notification notification = deliver("Back in stock", "link_type", "1", "link", "24", "title", "Voltix Wireless Headphones");
        Intent route = Shop.nextStarted(Robolectric.buildActivity(FirstActivity.class, tap(notification)).setup().get());
        ActivityController<NavigationDrawer> screen = Robolectric.buildActivity(NavigationDrawer.class, route).setup();
        NavigationDrawer drawer = screen.get();
        drawer.findViewById(R.id.img_back).performClick();
        // Back from a product opened by a message shows the store instead of finishing the
        // activity.
        Shop.await(() -> shown(drawer) instanceof MainActivity);
        assertEquals("Quavodex Shop", title(drawer));
        assertFalse(drawer.isFinishing());

        // also once recreated, as after a rotation: the store again, over the product and the store
        NavigationDrawer again = screen.recreate().get();
        again.findViewById(R.id.img_back).performClick();
        // After recreation, going back leaves three back stack entries with the store on top.
        Shop.await(() -> shown(again) instanceof MainActivity && again.fragmentManager.getBackStackEntryCount() == 3);
        assertFalse(again.isFinishing());
    }

    @Test
    public void aMessageOfAnotherLinkTypeNotifiesNothing() {
        MyFirebaseMessageingService service = Robolectric.buildService(MyFirebaseMessageingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        // Link type 3 is neither a product (1) nor a category (2).
        data.put("link_type", "3");
        service.onMessageReceived(new RemoteMessage(data, "Hello"));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aRefreshedTokenIsRegisteredWithTheShopAndAgainAMinuteAfterAServerError() {
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        service.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Registration happens on its own, so the test waits until the server holds the token.
        Shop.await(() -> Shop.SERVER.tokens().contains(token));

        // The reset empties the server's tokens, so the next registration can be seen anew.
        Shop.reset();
        // An empty answer from the register script counts as a server error.
        Shop.SERVER.fail("/webservices/insert_updatedata.php", "");
        service.onTokenRefresh();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Waits until the error has scheduled a later task on the main looper, the retry.
        Shop.await(() -> main.getNextScheduledTaskTime().toMillis() > 0);
        assertTrue(Shop.SERVER.tokens().isEmpty());
        // Passing null removes the failure, so the retry can succeed.
        Shop.SERVER.fail("/webservices/insert_updatedata.php", null);
        // Advancing the main looper by one minute runs the scheduled retry.
        main.idleFor(Duration.ofMinutes(1));
        Shop.await(() -> Shop.SERVER.tokens().contains(token));
    }

    /** Delivers a message with the given body and data (key, value, ...) to the app's service; returns its notification. */
    private static Notification deliver(String body, String... data) {
        Map<String, String> map = new HashMap<>();
        // data is read as key, value pairs; an odd count makes data[i + 1] go out of bounds.
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessageingService.class).create().get()
                .onMessageReceived(new RemoteMessage(map, body));
        return shadowOf(notifications()).getNotification(0);
    }

    /** The intent the notification's tap starts. */
    private static Intent tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // The tap must lead to FirstActivity, which routes the app to the right screen.
        assertEquals(FirstActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Fragment shown(NavigationDrawer drawer) {
        return drawer.fragmentManager.findFragmentById(R.id.frame_container);
    }

    private static String title(NavigationDrawer drawer) {
        return ((TextView) drawer.findViewById(R.id.tv_app_name)).getText().toString();
    }
}
