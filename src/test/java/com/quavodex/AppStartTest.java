package com.quavodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.quavodex.volley.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void manifestApplicationStartsWithItsHttpClient() {
        AppController app = AppController.getInstance();
        assertNotNull(app);
        assertNotNull(app.client);
        assertNotNull(app.picasso);
        assertEquals("Quavodex Shop", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
