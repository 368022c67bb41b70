package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlListTest {

    @Test
    public void triesEachBaseWithThePathAndSkipsOnesThatCannotOpen() {
        UrlList list = new UrlList();
        String base = LocalServer.start().baseUrl() + "/";
        list.setUrls(new String[] {"nope://a/", base}, "report");

        assertFalse(list.nextConnection());
        assertTrue(list.nextConnection());
        assertEquals(base + "report", list.connection.getURL().toString());
        assertFalse(list.nextConnection());
    }
}
