/*
 * Records how each ad network fared for a zone's waterfall and sends the collected results as one
 * report. Entries in requests are keyed by zone id plus network name. onNewRequest starts the
 * timing, onResponse completes it as filled, onError records a failure, and onWin marks the
 * winner. onWin and onFailedToLoad both call buildReport, which moves every network's entry for
 * the zone into a ReportModel. submitReport then sends it under the request id of the zone's
 * cached waterfall.
 */
package ads.core;

import app.network.WebServices;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.ReportModel;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.WaterfallReportModel;

import java.util.HashMap;
import java.util.Random;

public class ReportManager {

    public static ReportManager instance;
    /**
     * Keys join zone id and network name with no separator, e.g. zone "42" with TAPSELL gives
     * "42TAPSELL"; an entry stays until bindWaterfallData removes it.
     */
    public HashMap<String, RequestTiming> requests = new HashMap<>();
    public Random random;

    public static ReportManager getInstance() {
        if (instance == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ReportManager",
                    "make instance");
            instance = new ReportManager();
        }
        return instance;
    }

    public ReportManager() {
        random = new Random();
    }

    public void onNewRequest(String zoneId, AdNetworkEnum network) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "new request " + network.name());

        RequestTiming requestTiming = new RequestTiming();
        requestTiming.start();
        // A second request for the same zone and network replaces the earlier timing.
        requests.put(zoneId + network.name(), requestTiming);
    }

    public void onResponse(String zoneId, AdNetworkEnum network) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "response " + network.name());

        RequestTiming requestTiming = requests.get(zoneId + network.name());
        // A response with no prior onNewRequest is ignored, so it leaves no entry to report.
        if (requestTiming == null)
            return;

        requestTiming.finish();
    }

    public void onError(String zoneId, AdNetworkEnum network, String errorMessage) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                network.name() + " error " + errorMessage);

        RequestTiming requestTiming = requests.get(zoneId + network.name());
        // An error that arrives without a start still gets an entry; with startTime left at 0,
        // fail records a responseTime of 0.
        if (requestTiming == null) {
            requestTiming = new RequestTiming();
            requests.put(zoneId + network.name(), requestTiming);
        }
        requestTiming.fail(errorMessage);
    }

    public void onWin(String zoneId, AdNetworkEnum network) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "win" + network.name());

        RequestTiming requestTiming = requests.get(zoneId + network.name());
        // A win with no recorded request still gets an entry so the winner appears in the report;
        // its responseTime stays at the initial -1.
        if (requestTiming == null) {
            TapsellLogger.logDebugWithTag(
                    false,
                    "ReportManager",
                    "request time is null");

            requestTiming = new RequestTiming();
            requests.put(zoneId + network.name(), requestTiming);
        }
        requestTiming.markWin();

        buildReport(zoneId);
    }

    public void onFailedToLoad(String zoneId) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "failedToLoad");

        buildReport(zoneId);
    }

    public final void buildReport(String zoneId) {

        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "make report");

        // nextInt spans the whole int range, so the report id may be negative.
        ReportModel report = new ReportModel(random.nextInt());

        // These calls fix the order of report.waterfall. A network not listed here is never
        // reported, and its entry is never removed from requests.
        bindWaterfallData(zoneId, AdNetworkEnum.TAPSELL, report);
        bindWaterfallData(zoneId, AdNetworkEnum.CHART_BOOST, report);
        bindWaterfallData(zoneId, AdNetworkEnum.AD_MOB, report);
        bindWaterfallData(zoneId, AdNetworkEnum.UNITY_ADS, report);
        bindWaterfallData(zoneId, AdNetworkEnum.FACEBOOK, report);
        bindWaterfallData(zoneId, AdNetworkEnum.AD_COLONY, report);
        bindWaterfallData(zoneId, AdNetworkEnum.VUNGLE, report);
        bindWaterfallData(zoneId, AdNetworkEnum.APPLOVIN, report);

        submitReport(zoneId, report);
    }

    public final void bindWaterfallData(String zoneId, AdNetworkEnum network, ReportModel report) {

        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "bind ad network data: " + network.name());

        // Removing rather than reading means each entry is reported at most once; a network with
        // no entry for this zone adds nothing to the report.
        RequestTiming requestTiming = requests.remove(zoneId + network.name());
        if (requestTiming == null)
            return;
        WaterfallReportModel waterfallReportModel = new WaterfallReportModel();
        waterfallReportModel.adNetwork = network;
        waterfallReportModel.responseTime = requestTiming.responseTime;
        waterfallReportModel.isFilled = requestTiming.isFilled;
        waterfallReportModel.isWin = requestTiming.isWin;
        waterfallReportModel.message = requestTiming.message;

        report.waterfall.add(waterfallReportModel);
    }

    public final void submitReport(String zoneId, ReportModel report) {
        TapsellLogger.logDebugWithTag(
                false,
                "ReportManager",
                "send report");
        WaterfallModel cachedWaterfall = WaterfallStore.getInstance().getCachedWaterfall(zoneId);
        // Without a cached waterfall the report is dropped, and the entries that bindWaterfallData
        // already removed are lost with it.
        if (cachedWaterfall == null) {
            return;
        }

        WebServices.sendReport(cachedWaterfall.getRequestId(), report);
    }
}
