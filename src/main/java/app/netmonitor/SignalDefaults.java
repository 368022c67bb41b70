package app.netmonitor;

public final class SignalDefaults extends LevelMapper {
    /**
     * The no-argument form leaves defaultLevel as LevelMapper sets it.
     */
    public SignalDefaults() {
    }

    /**
     * Creates an instance with a default level of 10
     */
    public SignalDefaults(byte flag) {
        defaultLevel = 10;
    }
}
