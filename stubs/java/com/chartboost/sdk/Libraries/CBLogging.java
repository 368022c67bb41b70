// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): its log levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        ALL
    }
}
