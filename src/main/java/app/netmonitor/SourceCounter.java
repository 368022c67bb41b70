/*
 * Feeds location fixes into a LevelMapper with a 10-metre step: an accuracy of 37.8 is truncated
 * to 37, which roundToStep maps to 30. Invalid fixes are ignored and do not end the current level.
 * A NaN accuracy from this source ends the level, just as a fix from another source does.
 */
package app.netmonitor;

import app.location.smart.LocationSource;

import com.obletia.smartposition.SmartLocation;

/**
 * Time at each accuracy level (metres, in steps of 10) of the fixes from one source.
 */
public final class SourceCounter extends LevelMapper
{
    public final LocationSource source;

    public SourceCounter(LocationSource source)
    {
        this.source = source;
        defaultLevel = 10;
    }

    /**
     * A valid fix from another source ends the current level.
     */
    public final void onLocation(SmartLocation location)
    {
        if(!location.isValid())
            return;
        if(location.getSource() == source && !Double.isNaN(location.getAccuracy()))
            setValue((int) location.getAccuracy());
        else
            clear();
    }
}
