package com.quavodex;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host, not part of the plain test run: `mvn test -Dtest=AppStart`
 * (add -Dstore.status=1 for the stub shop in catalogue mode). It starts the stub shop, launches
 * FirstActivity as the launcher does, lets the real code run until the drawer shows its home
 * screen, writes a picture of that screen and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    /**
     * The home screen's lists whose shown texts are printed, in this order, one line each.
     */
    private static final int[] STRIPS = {R.id.hlv_category, R.id.lvSpecial, R.id.grid_category,
            R.id.popoulat_category_list, R.id.hlv_hotdeal, R.id.hlv_special_product, R.id.hlv_manufacturer};

    @Test
    public void start() throws Exception {
        NavigationDrawer drawer = Shop.open();
        final ViewGroup categories = (ViewGroup) drawer.findViewById(R.id.hlv_category);
        // The first strip's first child fills only once the shop's categories have arrived, so the
        // picture waits for that.
        Shop.await(() -> ((ViewGroup) categories.getChildAt(0)).getChildCount() > 0);
        // A fixed three seconds of wall-clock time; the sleep lets work on other threads finish
        // between turns of the main looper.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // images arrive, on Picasso's clock too
            Thread.sleep(50);
        }
        View screen = drawer.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this needs the window laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Picture of the screen: " + file);
        System.out.println("Title: " + ((TextView) drawer.findViewById(R.id.tv_app_name)).getText());
        System.out.println("Cart shown: " + drawer.findViewById(R.id.rl_cart).isShown());
        for (int id : STRIPS) {
            StringBuilder texts = new StringBuilder();
            collect(drawer.findViewById(id), texts);
            System.out.println(drawer.getResources().getResourceEntryName(id) + ":" + texts);
        }
    }

    /**
     * Depth first, so texts come in screen order; only shown, non-empty TextViews count.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
