/*
 * Checks that HttpUtil.request returns the response body whatever the status. The local echo
 * server returns the posted text with the status asked for in the query. A failure with no body
 * gives an empty string, not an exception.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    /**
     * Each call opens a new connection with five-second timeouts and a plain-text body.
     */
    private static String post(String query, String data) throws Exception {
        URL url = new URL(LocalServer.start().baseUrl() + "/probe/echo?" + query);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "text/plain");
        return HttpUtil.request((HttpURLConnection) url.openConnection(), 5000, 5000, "POST", headers, data);
    }

    @Test
    public void requestReturnsTheBodyAndAnEmptyTextWhenAFailureHasNoErrorStream() throws Exception {
        assertEquals("a=1", post("status=200", "a=1"));
        // A 500 still returns its body, read from the error stream.
        assertEquals("a=2", post("status=500", "a=2"));
        // 204 carries no body, so the result is an empty string.
        assertEquals("", post("status=204", "a=3"));
    }
}
