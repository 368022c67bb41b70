/*
 * Maps SmartState names to their mValue numbers and back, and LevelMapper routes fromName and
 * toName through these overrides. The step stays at 1, so each state value is its own level.
 */
package app.netmonitor;

import app.location.smart.SmartState;

public final class SmartStateMapper extends LevelMapper {
    @Override
    public final int toLevelValue(String levelName) {
        // Any exception from the lookup, such as one for an unknown name, yields
        // Integer.MAX_VALUE.
        try {
            return SmartState.valueOf(levelName).mValue;
        }
        catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public final String toLevelName(int levelValue) {
        // A value the lookup cannot resolve is shown as "?".
        try {
            return SmartState.fromInt(levelValue).toString();
        }
        catch (Exception e) {
            return "?";
        }
    }
}
