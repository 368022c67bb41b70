/*
 * Deserialized network list. The getter never returns null and falls back to an empty list when
 * the field was missing.
 */
package ir.tapsell.plus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The mediation server's answer to {appId}/ids: the networks to start for this app.
 */
public class AdNetworkListModel {
    public boolean debugMode;
    public String userId;
    public List<AdNetworkModel> adNets = new ArrayList<>();

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getUserId() {
        return userId;
    }

    public List<AdNetworkModel> getAdNets() {
        // When adNets is null, a new list is returned on each call, so anything added to it is
        // lost.
        return adNets != null ? adNets : new ArrayList<>();
    }
}
