/*
 * Checks the transfer threads against the local server. DownloadThread counts every byte it reads
 * and adds the server's cache status to NetworkDiagnostics.cfPop. UploadThread keeps sending
 * chunks until asked to stop. Both run as plain threads, and the test waits for each to end.
 */
package app.probe.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.network.probe.NetworkDiagnostics;
import localserver.LocalServer;

import org.junit.Test;

public class TransferThreadTest {

    @Test
    public void downloadCountsTheBytesAndCollectsTheCacheStatus() throws Exception {
        String url = LocalServer.start().baseUrl() + "/probe/download?bytes=100000";
        // cfPop is static and grows with each download, so it is cleared first.
        NetworkDiagnostics.cfPop = "";
        // Two downloads of the same URL, one after the other: the server answers the first as a
        // miss and the second as a hit.
        for (int i = 0; i < 2; i++) {
            DownloadThread thread = new DownloadThread(i, url);
            thread.start();
            thread.join(10000);
            assertEquals(100000, thread.bytesRead);
        }
        // Each status is added to the end with a ";" after it.
        assertEquals("MISS;HIT;", NetworkDiagnostics.cfPop);
    }

    @Test
    public void uploadSendsChunksUntilAskedToStop() throws Exception {
        UploadThread thread = new UploadThread(0, LocalServer.start().baseUrl() + "/probe/upload");
        // Set before start, yet one 4096-byte chunk is still sent before the flag is seen.
        thread.stopRequested = true;
        thread.start();
        thread.join(10000);
        assertTrue(thread.getFinished());
        assertEquals(4096, thread.bytesSent);
    }
}
