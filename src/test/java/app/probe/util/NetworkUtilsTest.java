/*
 * Checks that NetworkUtils.isInternetReachable is true only while something accepts on the host
 * and port it tries. Both are static fields pointed at a loopback server socket.
 */
package app.probe.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class NetworkUtilsTest {

    @Test
    public void internetIsReachableOnlyWhileTheCheckedPortAccepts() throws Exception {
        NetworkUtils.reachabilityHost = "127.0.0.1";
        // Port 0 gets a free port from the system; the backlog of one is enough for the single
        // connection attempt.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            NetworkUtils.reachabilityPort = server.getLocalPort();
            assertTrue(NetworkUtils.isInternetReachable());
        }
        // The socket is closed by now, so the same port refuses and the check is false.
        assertFalse(NetworkUtils.isInternetReachable());
    }
}
