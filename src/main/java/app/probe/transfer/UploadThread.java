/*
 * Uploads random data with a chunked HTTP POST on its own thread and counts the bytes written, so
 * other threads can poll bytesSent, set stopRequested to end early and check finished. One
 * 4096-byte buffer of random alphanumeric text is built once and written repeatedly until 200 MiB
 * are sent or a stop is requested. The response is never read, and exceptions are swallowed.
 */
package app.probe.transfer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

public class UploadThread extends Thread {
    public String url;
    public volatile long bytesSent;

    public volatile boolean finished = false;
    public volatile Boolean stopRequested = false;
    /**
     * One static generator shared by every instance.
     */
    public static SecureRandom random = new SecureRandom();

    public final String randomString(int len ){
        // All 62 characters are ASCII, so getBytes yields exactly len bytes and the buffer always
        // holds packetSize bytes.
        final String ALPHANUMERIC = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(len);
        for (int i=0; i<len; i++)
            sb.append( ALPHANUMERIC.charAt( random.nextInt(ALPHANUMERIC.length()) ) );
        return sb.toString();
    }

    public UploadThread(int threadID, String url) {
        this.url = url;
        stopRequested = false;
    }

    public boolean getFinished() {
        return finished;
    }

    @Override
    public void run() {
        try {
            URL uploadUrl = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) uploadUrl.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.setRequestMethod("POST");
            httpConn.setDefaultUseCaches(false);
            httpConn.setUseCaches(false);
            // Chunked streaming sends the body in 4096-byte chunks, without buffering all of it or
            // needing its length up front.
            httpConn.setChunkedStreamingMode(4096);
            httpConn.setRequestProperty("Connection", "close");
            try {
                OutputStream outputStream = httpConn.getOutputStream();
                int packetSize = 4096;
                byte[] buffer = (randomString(packetSize)).getBytes();
                bytesSent = 0;
                // 200 * 1024 * 1024 = 209,715,200 bytes, reached after 51,200 writes of 4096.
                while ((bytesSent < 200 * 1024 * 1024)) {
                    outputStream.write(buffer, 0, packetSize);
                    outputStream.flush();
                    // Counts only writes that returned; the stop flag is checked after each one.
                    bytesSent += packetSize;
                    if (stopRequested) {
                        break;
                    }
                }
            } catch (Exception ex) {
            } finally {
                httpConn.disconnect();
                // Set in finally however the loop ends; an exception from new URL or
                // openConnection leaves it false.
                finished = true;
            }
        } catch (Exception ex) {
        }
    }

}
