/*
 * Abstract event base where subclasses must handle win and failure, while onAdShown is optional.
 */
package app.core.callback;

import ir.tapsell.plus.model.AdNetworkEnum;

public abstract class AdEventAdapter {
    public abstract void onAdWin(AdNetworkEnum adNetwork);
    public abstract void onAdFailed(String message);
    public void onAdShown(AdNetworkEnum adNetwork,String zoneId,String adId){}


}
