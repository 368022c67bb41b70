/*
 * Records speeds from location fixes in levels whose width grows with speed: 5 up to 50, 10 up to
 * 100, 20 up to 200, and 100 above that.
 */
package app.netmonitor;

import com.obletia.smartposition.SmartLocation;

public final class SpeedMapper extends LevelMapper {
    public final void onLocation(final SmartLocation smartLocation) {
        // Only readings from 5 to 1000 are kept. NaN is checked first because casting it to long
        // gives 0.
        if (!Double.isNaN(smartLocation.getSpeedKmh()) && 5 <= (long) smartLocation.getSpeedKmh() && (long) smartLocation.getSpeedKmh() <= 1000) {
            applyStep((int) smartLocation.getSpeedKmh());
        }
    }

    @Override
    public final int roundToStep(final int value) {
        // Zero is returned as is; onLocation never passes it, because it drops speeds under 5.
        if (value == 0) {
            return 0;
        }
        // Rounds up to the next step: 7 gives 10 and 150 gives 160. A value already on a step
        // moves up a full step, so 10 gives 15.
        final int step = value <= 50 ? 5 : (value <= 100 ? 10 : (value <= 200 ? 20 : 100));
        return value + (step - (value % step));
    }
}
