/*
 * Downloads a URL with HTTP GET on its own thread and counts body bytes as they arrive, so other
 * threads can poll bytesRead, set stopRequested to end early and check finished. A non-empty
 * CF-Cache-Status header is appended, with ';', to the shared static NetworkDiagnostics.cfPop.
 * Exceptions are swallowed and no result is returned.
 */
package app.probe.transfer;

import app.network.probe.NetworkDiagnostics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
    public String url = "";
    /**
     * Reset to 0 once the response stream opens.
     */
    public volatile long bytesRead;

    public volatile boolean finished = false;
    public volatile Boolean stopRequested = false;
    public String cacheStatus = "";

    public DownloadThread(int threadID, String url) {
        this.url = url;
        stopRequested = false;
    }

    public boolean getFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("GET");
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setRequestProperty("Connection", "close");
            try {
                // Reading a header makes HttpURLConnection send the request, so the connection is
                // made here.
                cacheStatus = connection.getHeaderField("CF-Cache-Status");
                if (cacheStatus != null && !cacheStatus.isEmpty()) {
                    NetworkDiagnostics.cfPop += cacheStatus + ";";
                }
            } catch (Exception ex) {
            }
            try {
                InputStream downloadStream = connection.getInputStream();
                byte[] buffer = new byte[4096];
                int length = 0;
                bytesRead = 0;
                while ((length = downloadStream.read(buffer)) != -1) {
                    bytesRead += length;
                    // Checked only after a read returns, so a stop can wait up to the 5000 ms read
                    // timeout.
                    if (stopRequested) {
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                connection.disconnect();
                // Set however the loop ends; if new URL or openConnection throws, finished stays
                // false.
                finished = true;
            }
        } catch (Exception ex) {
        }
    }

}
