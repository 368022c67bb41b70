/*
 * Holds one network's request timing and outcome: start stamps the clock, then finish or fail sets
 * the elapsed milliseconds and fill state, and markWin flags the winner.
 */
package ads.core;

public class RequestTiming {

    // -1: never requested, -2: request started and still waiting for a result
    public long responseTime = -1;
    public long startTime;
    public boolean isFilled;
    public boolean isWin;
    public String message;

    public void start() {
        startTime = System.currentTimeMillis();
        responseTime = -2;
    }

    public void finish() {
        responseTime = System.currentTimeMillis() - startTime;
        isFilled = true;
    }

    public void markWin() {
        isWin = true;
    }

    public void fail(String errorMessage) {
        // If start never ran, startTime is still 0, and responseTime is set to 0 instead of the
        // time since the epoch.
        if (startTime == 0)
            responseTime = 0;
        else
            responseTime = System.currentTimeMillis() - startTime;
        isFilled = false;
        message = errorMessage;
    }

}
