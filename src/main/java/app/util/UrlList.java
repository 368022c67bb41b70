package app.util;

import log.app.Logger;

import java.net.URL;
import java.net.URLConnection;

/**
 * Utility class for trying multiple URLs in a row.
 */
public final class UrlList {

  public int index;
  public String[] urls;
  public URLConnection connection;

  public UrlList() {
    this.index = 0;
    this.urls = null;
    this.connection = null;
  }

  /**
   * Configure the list.
   *
   * @param values String[]
   * @param path String
   */
  public void setUrls(final String[] values, final String path) {
    // Each entry is base plus path, joined as is with no separator added.
    this.urls = new String[values.length];
    for (int i = 0; i < values.length; i++) {
      this.urls[i] = values[i] + path;
    }
    this.index = 0;
    this.connection = null;
  }

  /**
   * Try the next connection.
   * Call again until it returns false.
   *
   * @return true if the next connection was opened
   */
  public boolean nextConnection() {
    // setUrls must run first; urls is null until then.
    boolean done = false;
    if (this.index >= 0 && this.index < this.urls.length) {
      try {
        // index advances before opening, so a failing URL is not tried again. On failure,
        // connection keeps its previous value.
        String url = this.urls[this.index++];
        // openConnection does not contact the server. Failures here come from parsing the URL or
        // its protocol.
        this.connection = (new URL(url)).openConnection();
        done = true;
      }
      catch (Exception ex) {
        Logger.error("Exception: %s", ex.getMessage());
      }
    }
    return done;
  }
}
