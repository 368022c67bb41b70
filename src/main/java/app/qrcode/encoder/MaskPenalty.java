/*
 * Scores a ByteMatrix of 0/1 cells, where 1 counts as dark, with four penalties: long same-valued
 * runs, 2x2 same-valued blocks, 1011101 patterns with a light margin, and dark/light imbalance.
 * isEmptyRange and isEmptyColumnRange serve the pattern check. isMaskApplied separately reports
 * whether a numbered mask formula (0 to 7) evaluates to zero at a cell. Every method is static and
 * only reads the matrix, so the methods can be called in any order.
 */
package app.qrcode.encoder;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class MaskPenalty
{

    public static int runPenalty(final ByteMatrix matrix)
    {
        // Rows and columns are scored independently, so a cell can add to both a horizontal and a
        // vertical run.
        return runPenaltyOf(matrix, true) + runPenaltyOf(matrix, false);
    }

    public static int blockPenalty(final ByteMatrix matrix)
    {
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();

        int count = 0;
        // Both loops stop one short of the edge because each block reaches x + 1 and y + 1.
        // Overlapping blocks each count: a 3x3 area of one value holds 4 blocks, which scores 12.
        for (int y = 0; y < height - 1; y++)
        {
            final byte[] arrayY = array[y];

            for (int x = 0; x < width - 1; x++)
            {
                final byte value = arrayY[x];
                if (value == arrayY[x + 1]
                        && value == array[y + 1][x]
                        && value == array[y + 1][x + 1])
                {
                    count++;
                }
            }
        }
        return count * 3;
    }

    public static int finderPenalty(final ByteMatrix matrix)
    {
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();

        int count = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                final byte[] arrayY = array[y];
                // The x + 6 < width test comes first, so the seven reads stay inside the row. The
                // margin ranges are clipped to the row, so at x = 0 the range -4..0 is empty and
                // counts as light. A pattern starting at the left edge therefore always scores.
                if (x + 6 < width
                    && arrayY[x] == 1
                    && arrayY[x + 1] == 0
                    && arrayY[x + 2] == 1
                    && arrayY[x + 3] == 1
                    && arrayY[x + 4] == 1
                    && arrayY[x + 5] == 0
                    && arrayY[x + 6] == 1
                    && (isEmptyRange(arrayY, x - 4, x)
                        || isEmptyRange(arrayY, x + 7, x + 11)))
                {
                    count++;
                }

                // Vertical counterpart of the row test. The y + 6 < height guard again runs before
                // any cell is read.
                if (y + 6 < height
                    && array[y][x] == 1
                    && array[y + 1][x] == 0
                    && array[y + 2][x] == 1
                    && array[y + 3][x] == 1
                    && array[y + 4][x] == 1
                    && array[y + 5][x] == 0
                    && array[y + 6][x] == 1
                    && (isEmptyColumnRange(array, x, y - 4, y)
                        || isEmptyColumnRange(array, x, y + 7, y + 11)))
                {
                    count++;
                }
            }
        }
        // Each match scores 40, and a cell can start both a horizontal and a vertical match.
        return count * 40;
    }

    public static int balancePenalty(final ByteMatrix matrix)
    {
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();

        int count = 0;
        for (int y = 0; y < height; y++)
        {
            final byte[] arrayY = array[y];

            for (int x = 0; x < width; x++)
            {
                if (arrayY[x] == 1)
                {
                    count++;
                }
            }
        }

        final int size = width * height;
        // diff is |dark - light|, since light = size - count. Example: a 10x10 matrix with 60 dark
        // cells gives |120 - 100| = 20.
        final int diff = Math.abs((count << 1) - size);
        // Integer division truncates to whole tenths of diff/size before the final scaling. The
        // example continues as 20 * 10 / 100 = 2, then 2 * 10 = 20.
        return diff * 10 / size * 10;
    }

    /**
     * Returns true when no cell in [fromX, toX), clipped to the row, equals 1. A range clipped to
     * nothing returns true.
     */
    public static boolean isEmptyRange(byte[] arrayY, int fromX, int toX)
    {
        final int first = Math.max(fromX, 0);
        final int end = Math.min(toX, arrayY.length);
        for (int x = first; x < end; x++)
        {
            if (arrayY[x] == 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Same as isEmptyRange, but down column x. Only the y bounds are clipped, so x must already be
     * a valid column.
     */
    public static boolean isEmptyColumnRange(byte[][] array, int x, int fromY, int toY)
    {
        final int first = Math.max(fromY, 0);
        final int end = Math.min(toY, array.length);
        for (int y = first; y < end; y++)
        {
            if (array[y][x] == 1)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each case computes its formula, and the cell counts as masked only when the result is 0. In
     * case 5 both terms must be zero. Example: mask 2 at x = 3 gives 3 % 3 = 0, so it returns
     * true.
     */
    public static boolean isMaskApplied(final int maskPattern, final int x, final int y)
    {
        int pattern;
        switch (maskPattern)
        {
            case 1:
                // (y) % 2
                pattern = y & 1;
                break;

            case 2:
                // (x) % 3
                pattern = x % 3;
                break;

            case 3:
                // (x + y) % 3
                pattern = (x + y) % 3;
                break;

            case 4:
                // (x / 3 + y / 2) % 2
                pattern = ((x / 3) + (y / 2)) & 1;
                break;

            case 5:
                // (y * x) % 3 + (y * x) % 2
                pattern = ((y * x) % 3) + ((y * x) & 1);
                break;

            case 6:
                // ((y * x) % 3 + (y * x) % 2) % 2
                pattern = (((y * x) % 3) + ((y * x) & 1)) & 1;
                break;

            case 7:
                // ((y * x) % 3 + (y + x) % 2) % 2
                pattern = (((y * x) % 3) + ((y + x) & 1)) & 1;
                break;

            case 0:
                // (x + y) % 2
                pattern = (y + x) & 1;
                break;

            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return pattern == 0;
    }

    public static int runPenaltyOf(final ByteMatrix matrix, final boolean horizontal)
    {
        // In horizontal mode the outer loop walks rows and the inner loop walks positions along a
        // row. In vertical mode the two are swapped.
        final int iterations = horizontal? matrix.getHeight() : matrix.getWidth();
        final int offsets = horizontal? matrix.getWidth() : matrix.getHeight();

        final byte[][] array = matrix.getArray();
        int points = 0;

        for (int outer = 0; outer < iterations; outer++)
        {
            int count = 0;
            // -1 never equals a 0/1 cell, so the first cell always starts a new run with count 1.
            byte prev = -1;
            for (int offset = 0; offset < offsets; offset++)
            {
                final byte value = horizontal? array[outer][offset] : array[offset][outer];
                if (value == prev)
                {
                    count++;
                }
                else
                {
                    if (count >= 5)
                    {
                        // A run of n cells (n >= 5) adds n - 2. Five cells add 3 and six add 4.
                        points += count - 5 + 3;
                    }
                    count = 1;
                    prev = value;
                }
            }
            // A run that reaches the end of the line never meets a differing value, so it is
            // scored here.
            if (count >= 5)
            {
                points += count - 5 + 3;
            }
        }
        return points;
    }
}
