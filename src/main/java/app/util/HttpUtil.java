package app.util;

import log.app.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Network util methods.
 */
public final class HttpUtil {

  /**
   * Read the entire stream as string.
   *
   * @param stream InputStream
   * @return String
   */
  public static String readStream(final InputStream stream) throws IOException {
    String line;
    StringBuilder out = new StringBuilder();
    // Decodes with the platform default charset. readLine drops line terminators, so lines are
    // joined without them. The stream is not closed here.
    BufferedReader input = new BufferedReader(new InputStreamReader(stream));
    while ((line = input.readLine()) != null) {
      out.append(line);
    }
    return out.toString();
  }

  /**
   * Split an URL query string.
   *
   * @param query String
   * @return UrlParams
   */
  public static HashMap<String, String> parseQuery(final String query)
      throws UnsupportedEncodingException {
    HashMap<String, String> params = new HashMap<String, String>();
    // Each pair must contain "=", otherwise substring(0, -1) throws; an empty query fails the same
    // way. Values may contain "=" because the split is at the first one. A repeated key keeps its
    // last value.
    String[] pairs = query.split("&");
    for (String pair : pairs) {
      int idx = pair.indexOf("=");
      params.put(
          URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
          URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
      );
    }
    return params;
  }

  /**
   * Make web request. Return response string.
   *
   * @param connection HttpURLConnection
   * @param connectTimeout int timeout (ms)
   * @param readTimeout int timeout (ms)
   * @param method String (POST, GET, PUT)
   * @param headers HashMap String -> String
   * @param data String
   * @return String
   */
  public static String request(
      final HttpURLConnection connection,
      final int connectTimeout,
      final int readTimeout,
      final String method,
      final HashMap<String, String> headers,
      final String data) throws IOException {

    Logger.debug("%s(%s): %s",
        connection.getURL().getProtocol(),
        connection.getURL().getHost(),
        connection.getURL().getPath());

    // A timeout of 0 means waiting without limit.
    connection.setConnectTimeout(connectTimeout);
    connection.setReadTimeout(readTimeout);
    // Must be set before connect(). Output is enabled only when there is a body.
    connection.setDoOutput(data != null && !data.isEmpty());
    connection.setDoInput(true);
    connection.setRequestMethod(method);

    // add all headers

    for (String name : headers.keySet()) {
      // headers must not be null.
      connection.addRequestProperty(name, headers.get(name));
    }

    // connect

    connection.connect();

    // write content

    if (data != null && !data.isEmpty()) {
      OutputStream raw = connection.getOutputStream();
      OutputStream sink = new BufferedOutputStream(raw);
      // The body is encoded with the platform default charset.
      sink.write(data.getBytes());
      sink.flush();
    }

    // check status code

    boolean failure = (connection.getResponseCode() != HttpURLConnection.HTTP_OK);

    // read stream content

    String response;
    // Only 200 counts as success. Any other status, such as 201 or 204, is read from the error
    // stream, if there is one, and logged.
    if (!failure) {
      response = readStream(connection.getInputStream());
    }
    else {
      InputStream error = connection.getErrorStream();
      response = error == null ? "" : readStream(error);
    }

    // log failures

    if (failure) {
      Logger.error("%s(%s): %d %s",
          connection.getURL().getProtocol(),
          connection.getURL().getHost(),
          connection.getResponseCode(),
          response);
    }

    return response;
  }
}
