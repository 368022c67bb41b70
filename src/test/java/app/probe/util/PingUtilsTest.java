/*
 * Checks that pingAverage gives a round-trip time of zero or more for localhost, and -1 when the
 * name cannot be resolved.
 */
package app.probe.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PingUtilsTest {

    @Test
    public void averagesTheRoundTripOfAReachableHostAndGivesMinusOneForAnUnknownOne() {
        assertTrue(PingUtils.pingAverage("localhost", 2, 3, 0.2) >= 0);
        // The .invalid top-level name is reserved and never resolves, so this always takes the -1
        // path.
        assertEquals(-1, PingUtils.pingAverage("no-such-host.invalid", 1, 1, 0.2));
    }
}
