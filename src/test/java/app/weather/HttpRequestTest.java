package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import localserver.LocalServer;

public class HttpRequestTest {

    /** Answers "METHOD query|body", so the test sees what the request sent. */
    private static String echoUrl() {
        LocalServer server = LocalServer.start();
        synchronized (HttpRequestTest.class) {
            try {
                server.http().createContext("/echo-test", exchange -> LocalServer.reply(exchange, 200, "text/plain",
                        exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|"
                                + LocalServer.body(exchange)));
            } catch (IllegalArgumentException alreadyThere) {
                // registered by the other test
            }
        }
        return server.baseUrl() + "/echo-test";
    }

    @Test
    public void getSendsTheParametersAsAQueryAndPostAsAForm() throws Exception {
        HttpRequest get = new HttpRequest(echoUrl());
        get.addParam("orig_latlng", "35.6,51.4");
        get.addParam("versioncode", null);
        get.send(HttpRequest.HttpMethod.GET);
        assertEquals("GET orig_latlng=35.6%2C51.4&versioncode=null|", get.getResponse());

        HttpRequest post = new HttpRequest(echoUrl());
        post.addParam("regid", "a b");
        post.execute(HttpRequest.HttpMethod.POST);
        assertEquals("POST null|regid=a+b", post.getResponse());
    }

    @Test
    public void anErrorStatusLeavesNoResponse() throws Exception {
        HttpRequest request = new HttpRequest(LocalServer.start().baseUrl() + "/no-such-path");
        request.send(HttpRequest.HttpMethod.GET);
        assertNull(request.getResponse());
    }
}
