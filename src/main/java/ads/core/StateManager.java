/*
 * Keeps a WaterfallState per zone id, holding the request state and the index of the current
 * waterfall step. newRequest decides what a new request should do. It starts or restarts a
 * waterfall at step 0, reports one already in progress, or reports an ad already loaded in
 * ResponseManager. incrementStep moves through the zone list in WaterfallStore until the last step
 * or until the state is DELIVERED or FINISHED. setDelivered and setFinished change the state, and
 * ShowManager calls setFinished through clearState.
 */
package ads.core;

import app.network.WebServices;

import ir.tapsell.plus.model.RequestStateEnum;
import ir.tapsell.plus.model.WaterfallState;

import java.util.HashMap;

public class StateManager {

    public static StateManager instance;
    public HashMap<String, WaterfallState> states = new HashMap<>();

    public static StateManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "StateManager",
                    "make instance");
            instance = new StateManager();
        }
        return instance;
    }

    /**
     * With no state for the zone, a LOGIC_ERROR_TYPE log is sent and nothing is recorded.
     */
    public void setDelivered(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "StateManager",
                "set delivered");

        WaterfallState waterfallState = states.get(zoneId);
        if (waterfallState == null) {
            WebServices.sendErrorLog(null, "waterfallState is null in setDelivered", "LOGIC_ERROR_TYPE");
            return;
        }
        waterfallState.state = RequestStateEnum.DELIVERED;
    }

    /**
     * Unlike setDelivered, a missing state is skipped silently.
     */
    public void setFinished(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "StateManager",
                "set finished");

        WaterfallState waterfallState = states.get(zoneId);
        if (waterfallState != null) {
            waterfallState.state = RequestStateEnum.FINISHED;
        }
    }

    /**
     * A zone with no state counts as finished, after a LOGIC_ERROR_TYPE log is sent.
     */
    public boolean isFinished(String zoneId) {
        WaterfallState waterfallState = states.get(zoneId);
        if (waterfallState == null) {
            WebServices.sendErrorLog(null, "waterfallState is null in isFinished", "LOGIC_ERROR_TYPE");
            return true;
        }
        return waterfallState.state == RequestStateEnum.FINISHED;
    }

    /**
     * A zone with no state counts as delivered, and no log is sent.
     */
    public boolean isDelivered(String zoneId) {
        WaterfallState waterfallState = states.get(zoneId);
        return waterfallState == null || waterfallState.state == RequestStateEnum.DELIVERED;
    }

    /**
     * Returns true only when the step actually advanced, so a false result means there is no
     * further network to try for this request.
     */
    public boolean incrementStep(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "StateManager",
                "inc state");

        WaterfallState waterfallState = states.get(zoneId);
        if (waterfallState == null) {
            return false;
        }

        // Needs WaterfallStore to return a list for the zone; a null list throws
        // NullPointerException. With 3 zones the steps are 0, 1 and 2: from step 1 the step moves
        // to 2, and at step 2 (2 >= 3 - 1) the call returns false. An empty list gives 0 >= -1,
        // which also returns false.
        if (waterfallState.state == RequestStateEnum.FINISHED ||
                waterfallState.state == RequestStateEnum.DELIVERED ||
                waterfallState.step >= WaterfallStore.getInstance().getZones(zoneId).size() - 1) {
            return false;
        }

        waterfallState.step++;
        return true;
    }

    public int getStep(String zoneId) {
        // Throws NullPointerException when the zone has no state, so call it only after newRequest
        // has run for the zone.
        return states.get(zoneId).step;
    }

    public RequestStateEnum newRequest(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "StateManager",
                "new request");

        WaterfallState waterfallState = states.get(zoneId);
        if (waterfallState == null) {

            TapsellLogger.logDebugWithTag(
                    false,
                    "StateManager",
                    "waterFallState is null -> new request");

            // The state is stored as IN_REQUEST while SEND_REQUEST is returned, so a second call
            // before any result returns IN_REQUEST instead of starting a duplicate waterfall.
            states.put(zoneId, new WaterfallState(RequestStateEnum.IN_REQUEST));
            return RequestStateEnum.SEND_REQUEST;
        } else if (waterfallState.state == RequestStateEnum.IN_REQUEST) {

            TapsellLogger.logDebugWithTag(
                    false,
                    "StateManager",
                    "waterFallState is in request");

            return RequestStateEnum.IN_REQUEST;
        } else if (ResponseManager.getInstance().isAvailable(zoneId)) {

            TapsellLogger.logDebugWithTag(
                    false,
                    "StateManager",
                    "responseManager is available");

            return RequestStateEnum.IS_READY;
        } else {

            TapsellLogger.logDebugWithTag(
                    false,
                    "StateManager",
                    "new request");

            // Reuses the existing state object and resets it to the first step, so the waterfall
            // restarts from its highest-priority network.
            waterfallState.state = RequestStateEnum.IN_REQUEST;
            waterfallState.step = 0;
            return RequestStateEnum.SEND_REQUEST;
        }
    }
}
