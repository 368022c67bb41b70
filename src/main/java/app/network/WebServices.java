/*
 * Static helpers that build a TapsellApi proxy through RetrofitClient and enqueue one call each.
 * Callers that need results pass an ApiCallback. Reports, crash reports and error logs go to
 * defaultCallback and their outcome is ignored. Every call is asynchronous and returns before the
 * request completes, and callbacks arrive on the main looper. Request values such as session id,
 * user id and user info are read from SdkSession at the moment of the call.
 */
package app.network;

import android.app.Application;
import android.content.Context;

import ads.core.AdUtils;
import ads.core.ErrorReportBuilder;
import ads.core.SdkSession;
import ads.core.TapsellLogger;

import ir.tapsell.plus.model.AdNetworkListModel;
import ir.tapsell.plus.model.DefaultErrorModel;
import ir.tapsell.plus.model.ErrorReportModel;
import ir.tapsell.plus.model.LocationEuropean;
import ir.tapsell.plus.model.ReportModel;
import ir.tapsell.plus.model.WaterfallBody;
import ir.tapsell.plus.model.WaterfallModel;

import retrofit2.Call;

public class WebServices {

    /**
     * Used for fire-and-forget sends: success, error bodies and request failures are all ignored.
     */
    public static ApiCallback<Void, DefaultErrorModel> defaultCallback = new ApiCallback<Void, DefaultErrorModel>() {

        @Override
        public void onSuccess(Call<Void> call, Void body) {
            //nothing
        }

        @Override
        public void onErrorBody(Call<Void> call, DefaultErrorModel errorBody) {
            //nothing
        }

        @Override
        public void onRequestError(Call<Void> call, Throwable t) {
            //nothing
        }
    };

    /**
     * The session id goes in the User-Agent slot and the SDK version is fixed at 25. userInfo is
     * read from SdkSession at call time.
     */
    public static void fetchAdNetworkList(String appId,
                                          ApiCallback<AdNetworkListModel, DefaultErrorModel> callback) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "get ad network list");
        // A new proxy is created on each call, but all of them share RetrofitClient's single
        // client.
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        Call<AdNetworkListModel> servicesRequest = tapsellApi.requestAdNetworkIds(
                SdkSession.getInstance().getSessionId(),
                "android",
                25,
                appId,
                SdkSession.getInstance().userInfo);
        servicesRequest.enqueue(callback);
    }

    public static void fetchWaterfall(String appId, String zoneId,
                                      ApiCallback<WaterfallModel, DefaultErrorModel> callback) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "get water fall");
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        // The user id is read at call time, and each request sends a newly built, default
        // WaterfallBody.
        Call<WaterfallModel> servicesRequest = tapsellApi.requestWaterfall(
                SdkSession.getInstance().getUserId(),
                25,
                appId,
                zoneId,
                new WaterfallBody());
        servicesRequest.enqueue(callback);
    }

    public static void sendReport(String requestId, ReportModel reportBody) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "send report");
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        // The result is ignored, so a failed report is neither retried nor surfaced.
        Call<Void> servicesRequest = tapsellApi.sendReport(requestId, reportBody);
        servicesRequest.enqueue(defaultCallback);
    }

    public static void sendCrashReport(Application application, Throwable throwable) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "send crash report");
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        // The payload is built from the application and the throwable by ErrorReportBuilder, and
        // it carries the fixed authorization value.
        Call<Void> servicesRequest = tapsellApi.postCrashReport(
                "https://sdk-sentry.tapsell.ir/api/4/store/",
                TapsellApi.SENTRY_AUTH_VALUE,
                ErrorReportBuilder.build(application, throwable)
        );
        servicesRequest.enqueue(defaultCallback);
    }

    /**
     * Fetches the European location flag.
     */
    public static void fetchEuropeanLocation(
            ApiCallback<LocationEuropean, DefaultErrorModel> callback
    ) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "getSdkConfigurations");
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        // The full address bypasses the base address, but serverOverride can still redirect it.
        Call<LocationEuropean> servicesRequest = tapsellApi.fetchEuropeanLocation(
                "https://api.tapsell.ir/v2/location/european"
        );
        servicesRequest.enqueue(callback);
    }

    /**
     * TapsellImp passes a null context here, so AdUtils.buildErrorReport receives null in those
     * cases. type tags the category, such as PLUS_SHOW_ERROR.
     */
    public static void sendErrorLog(Context context, String message, String type) {
        TapsellLogger.logInfoWithTag(false, "WebServices", "sendErrorReport");
        ErrorReportModel errorReportModel = AdUtils.buildErrorReport(context, message, type);
        TapsellApi tapsellApi = RetrofitClient.create(TapsellApi.class);
        Call<Void> servicesRequest =
                tapsellApi.postErrorReport("https://api.tapsell.ir/v2/sdk-error-log", errorReportModel);
        // Because TapsellImp calls this on every show error, each error starts its own
        // asynchronous request whose outcome is ignored.
        servicesRequest.enqueue(defaultCallback);
    }
}
