/*
 * Stores each measurement's value through setValue, cast to int, which drops the fraction.
 */
package app.netmonitor;

import com.obletia.client.ObletiaMeasurement;

public final class LatencyTracker extends CodecBase
{
    public final void onMeasurement(ObletiaMeasurement measurement) {
        setValue((int)measurement.getValue());
    }

}
