/*
 * A concrete LevelMapper that keeps the inherited name conversions and rounding, with either the
 * inherited step or a step of 10.
 */
package app.netmonitor;

public final class LevelCounter extends LevelMapper {
    /**
     * The no-argument form leaves defaultLevel as LevelMapper sets it.
     */
    public LevelCounter() {
    }

    /**
     * Creates an instance with a default level of 10
     */
    public LevelCounter(byte flag) {
        defaultLevel = 10;
    }
}
