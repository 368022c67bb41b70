/*
 * Checks that MaskPenalty gives the same values as zxing's mask-penalty rules one to four and the
 * same result as zxing's mask bit, on a fixed matrix and on every mask over a 12 by 12 area. The
 * zxing methods are called by reflection, so the test compares against them directly and not
 * against copied numbers.
 */
package app.qrcode.encoder;

import static org.junit.Assert.assertEquals;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

public class MaskPenaltyTest {

    /** zxing's own mask rules, which MaskPenalty restates. */
    private static Object zxing(String name, Class<?>[] types, Object... args) throws Exception {
        // setAccessible lets the test call zxing methods that are not visible from this package.
        Method method = Class.forName("com.google.zxing.qrcode.encoder.MaskUtil").getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    @Test
    public void rulesOneToFourAndMaskBitsAgreeWithZxing() throws Exception {
        // Width 21 and height 25, so a mix-up of rows and columns would give different penalties.
        ByteMatrix matrix = new ByteMatrix(21, 25);
        // A fixed seed gives the same matrix on every run, with about a third of the cells set to
        // 1.
        Random random = new Random(7);
        for (int y = 0; y < 25; y++) {
            for (int x = 0; x < 21; x++) {
                matrix.set(x, y, random.nextInt(3) == 0 ? 1 : 0);
            }
        }
        // The same eleven-cell pattern is written across row 3 and down column 17, so rule three
        // has a horizontal and a vertical match to count.
        String finder = "10111010000";
        for (int i = 0; i < finder.length(); i++) {
            matrix.set(i, 3, finder.charAt(i) - '0');
            matrix.set(17, 10 + i, finder.charAt(i) - '0');
        }
        Class<?>[] one = {ByteMatrix.class};
        assertEquals(zxing("applyMaskPenaltyRule1", one, matrix), MaskPenalty.runPenalty(matrix));
        assertEquals(zxing("applyMaskPenaltyRule2", one, matrix), MaskPenalty.blockPenalty(matrix));
        assertEquals(zxing("applyMaskPenaltyRule3", one, matrix), MaskPenalty.finderPenalty(matrix));
        assertEquals(zxing("applyMaskPenaltyRule4", one, matrix), MaskPenalty.balancePenalty(matrix));
        Class<?>[] three = {int.class, int.class, int.class};
        // All eight masks are compared at every cell of the 12 by 12 corner.
        for (int mask = 0; mask < 8; mask++) {
            for (int y = 0; y < 12; y++) {
                for (int x = 0; x < 12; x++) {
                    assertEquals(zxing("getDataMaskBit", three, mask, x, y), MaskPenalty.isMaskApplied(mask, x, y));
                }
            }
        }
    }
}
