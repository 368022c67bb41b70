/*
 * Collects parameters in insertion order; send builds one URL-encoded form from them and either
 * appends it to the URL or writes it as the body. Transport errors and timeouts propagate as
 * exceptions, while a non-2xx status leaves the response null without throwing.
 */
package app.weather;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A synchronous HTTP request, run from background tasks. GET sends the parameters as a query string, POST as a
 * form. The response body is kept when the server answers 2xx; otherwise getResponse() is null.
 */
public class HttpRequest {
    public enum HttpMethod { GET, POST }

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String response;

    public HttpRequest(String url) {
        this.url = url;
    }

    /** A null value is sent as the text "null". */
    public void addParam(String name, String value) {
        // Parameters keep the order they were added in; adding a name again replaces its earlier
        // value.
        params.put(name, String.valueOf(value));
    }

    public void send(HttpMethod method) throws Exception {
        // Cleared first, so a failed or non-2xx send never leaves an earlier body readable.
        response = null;
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        String target = url;
        if (method == HttpMethod.GET && form.length() > 0) {
            // Example: a URL ending in ?a=1 with parameter b set to "x y" becomes ...?a=1&b=x+y.
            target = url + (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        // 15 s to connect and 30 s per read, so a stalled server throws instead of blocking the
        // background task without end.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (method == HttpMethod.POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                    // The bytes are collected first and decoded once, so a UTF-8 character split
                    // across two 4096-byte reads comes out whole.
                    response = body.toString("UTF-8");
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    public void execute(HttpMethod method) throws Exception {
        send(method);
    }

    public String getResponse() {
        return response;
    }
}
