/*
 * A byte counter whose accepts requires an active mode (1 to 3) or the forced flag, plus a minimum
 * value. Its roundUp converts bytes to kilobytes and rounds up to a step whose size depends on the
 * mode and the magnitude.
 */
package app.netmonitor;

public final class DataCounter extends ValueBase
{
    public int mode;
    public int minValue;

    public boolean forced;


    public DataCounter()
    {
        mode = Integer.MAX_VALUE;
        minValue = Integer.MAX_VALUE;
        forced = false;
    }

    // counts regardless of the mode
    public DataCounter(byte flag)
    {
        this();
        forced = true;
    }

    @Override
    public final boolean accepts(int i)
    {
        // All three conditions must hold: an active mode or forced, the base class check, and the
        // per-counter minimum.
        if((mode==1 || mode==2 || mode==3 || forced) && super.accepts(i) && i>=minValue)
        {
            return true;
        } else
        {
            return false;
        }
    }

    // rounds the value in Kbyte up to the next step
    @Override
    public final int roundUp(int i)
    {
        // Only an exact 0 returns 0. Any value from 1 to 1023 gives k = 0 and then rounds up to
        // one full step, for example 10 in mode 1.
        if(i==0)
            return 0;

        int j = 0;
        int k = i / 1024; //Kbyte

        int size = 1;
        if(mode == 1)
        {
            size = 10;
            if(k > 100) size = 20;
        }
        if(mode == 2)
        {
            size = 100;
            if(k > 1000) size = 500;
            if(k > 5000) size = 1000;
        }
        // This check runs last, so a forced counter always uses these steps, even when mode 1 or 2
        // already picked a size.
        if(mode == 3 || forced)
        {
            size = 100;
            if(k > 1000) size = 500;
            if(k > 5000) size = 1000;
            if(k > 20000) size = 5000;
        }  

        // This always adds a step, even when k is already a multiple. For example, in mode 1, k =
        // 200 picks size 20 because 200 > 100; j is 0, so the result is 220. The result is in
        // kilobytes, not bytes.
        j = k % size;
        k += (size - j);
        return k;
    }


}
