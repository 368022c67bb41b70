/*
 * Holds two byte arrays in public final fields; getFirst and getSecond return those same arrays,
 * with no copying or checks.
 */
package app.qrcode.encoder;

public final class BytePair
{

    public final byte[] bytes;
    public final byte[] bits;

    public BytePair(final byte[] bytes, final byte[] bits)
    {
        this.bytes = bytes;
        this.bits = bits;
    }

    public byte[] getFirst()
    {
        return this.bytes;
    }

    public byte[] getSecond()
    {
        return this.bits;
    }
}
