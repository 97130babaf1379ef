/*
 * Checks how isInMenuActivity classifies URLs: 1 for menu pages, 2 for share pages and 0 for the
 * rest.
 */
package com.melletec.newfirstreader.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void menuListIsCheckedBeforeShareList() {
        assertEquals(1, Global.isInMenuActivity("https://newsreader.example/dydz/h5/Home/article/7"));
        // The same path on another host also gives 1, so matching is not tied to the base host.
        assertEquals(1, Global.isInMenuActivity("https://xinhuaapp.com/Home/article/7"));
        assertEquals(2, Global.isInMenuActivity("https://newsreader.example/dydz/h5/Live/video/3"));
        assertEquals(0, Global.isInMenuActivity(Global.URL_BOOK));
    }
}
