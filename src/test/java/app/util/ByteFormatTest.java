/*
 * Checks that ByteFormat moves to the next unit, 1024 times larger, once a value reaches half of
 * it. Values are shown with at most one decimal place.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteFormatTest {

    @Test
    public void stepsUpByAFactorOf1024AtHalfTheNextUnit() {
        assertEquals("511bit/s", ByteFormat.formatBitrate(511));
        // 600 is past half of 1024, so it is shown as 600 / 1024 ≈ 0.586, rounded to 0.6 Kbit/s.
        assertEquals("0.6Kbit/s", ByteFormat.formatBitrate(600));
        assertEquals("1Mbit/s", ByteFormat.formatBitrate(1048576));
        assertEquals("1.5Gbytes", ByteFormat.formatBytes(1.5f * 1024 * 1024 * 1024));
    }
}
