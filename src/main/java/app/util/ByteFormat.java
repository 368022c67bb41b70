/*
 * Scales a bit rate or byte count by 1024 until the value is below 512, picking the matching unit,
 * with no space before the unit. Example: 600 bytes becomes 600 / 1024 ≈ 0.59, printed as
 * "0.6Kbytes".
 */
package app.util;

import java.text.DecimalFormat;

public final class ByteFormat
{

    /**
     * "#.#" keeps at most one fractional digit and drops a zero fraction, so 2.0 prints as "2".
     * Both methods share this one instance.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("#.#");

    public static String formatBitrate(final float bitrate)
    {
        float value = bitrate;
        if (value < 512)
        {
            return decimalFormat.format(value) + "bit/s";
        }
        value = value / 1024;
        if (value < 512)
        {
            return decimalFormat.format(value) + "Kbit/s";
        }
        value = value / 1024;
        if (value < 512)
        {
            return decimalFormat.format(value) + "Mbit/s";
        }

        value = value / 1024;
        // The giga step is the last one, so larger values stay in the top unit, e.g. "2048Gbytes".
        return decimalFormat.format(value) + "Gbit/s";
    }

    public static String formatBytes(final float bytes)
    {
        float value = bytes;
        if (value < 512)
        {
            return decimalFormat.format(value) + "bytes";
        }
        value = value / 1024;
        if (value < 512)
        {
            return decimalFormat.format(value) + "Kbytes";
        }
        value = value / 1024;
        if (value < 512)
        {
            return decimalFormat.format(value) + "Mbytes";
        }

        value = value / 1024;
        return decimalFormat.format(value) + "Gbytes";
    }
}
