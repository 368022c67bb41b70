/*
 * Server answer describing a zone's waterfall. getWaterfall repairs a null list in place, so later
 * callers share one list.
 */
package ir.tapsell.plus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The waterfall of one zone: the networks in the order they are tried, with the gap before the
 * next one starts and the time-out of the whole request, in milliseconds.
 */
public class WaterfallModel {
    public String requestId;
    public List<ZoneModel> waterfall = new ArrayList<>();
    public long primaryGapTime;
    public long timeout;

    public String getRequestId() {
        return requestId;
    }

    public List<ZoneModel> getWaterfall() {
        // A JSON null overwrites the default list, so it is replaced here and kept, which lets
        // callers add to the list they get back.
        if (waterfall == null) {
            waterfall = new ArrayList<>();
        }
        return waterfall;
    }

    public long getPrimaryGapTime() {
        return primaryGapTime;
    }

    public long getTimeout() {
        return timeout;
    }
}
