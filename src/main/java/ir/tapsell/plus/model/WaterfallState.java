/*
 * Mutable request state of one zone; step starts at zero.
 */
package ir.tapsell.plus.model;

/**
 * Request state of one zone and the waterfall step it has reached.
 */
public class WaterfallState {
    public RequestStateEnum state;
    public int step = 0;

    public WaterfallState(RequestStateEnum state) {
        this.state = state;
    }
}
