package app.network;

import ir.tapsell.plus.model.AdNetworkListModel;
import ir.tapsell.plus.model.ErrorReportModel;
import ir.tapsell.plus.model.LocationEuropean;
import ir.tapsell.plus.model.ReportModel;
import ir.tapsell.plus.model.UserInfoBody;
import ir.tapsell.plus.model.WaterfallBody;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.sentry.SentryCrashModel;

import k.b_2;
import k.w.a_2;
import k.w.e_2;
import k.w.h_2;
import k.w.m;
import k.w.q;
import k.w.v;

/**
 * Path placeholders in braces match the names given to the parameters, so renaming one side alone
 * breaks the request.
 */
public interface TapsellApi {

    /**
     * Header under which postCrashReport sends SENTRY_AUTH_VALUE.
     */
    String AUTHORIZATION_HEADER = "X-Sentry-Auth";
    String SENTRY_AUTH_VALUE = "Sentry " +
            "sentry_version=6," +
            "sentry_client=sentry-java/1.7.14-548f5," +
            "sentry_key=YOUR_SENTRY_KEY";

    /**
     * WebServices fills the User-Agent slot with the session id, not a browser agent string.
     */
    @m("{appId}/ids")
    b_2<AdNetworkListModel> requestAdNetworkIds(
            @h_2("User-Agent") String userAgent,
            @h_2("platform") String android,
            @h_2("sdk-version") int sdkVersion,
            @q("appId") String appId,
            @a_2 UserInfoBody userInfoBody
            );

    @m("waterfall/{appId}/{zoneId}")
    b_2<WaterfallModel> requestWaterfall(
            @h_2("user-id") String userId,
            @h_2("sdk-version") int sdkVersion,
            @q("appId") String appId,
            @q("zoneId") String zoneId,
            @a_2 WaterfallBody waterfallBody
    );

    @m("view/{requestId}")
    b_2<Void> sendReport(
            @q("requestId") String requestId,
            @a_2 ReportModel reportBody
    );

    /**
     * Despite the parameter name, WebServices passes the full error-log address here.
     */
    @m
    b_2<Void> postErrorReport(
            @v String shouldBeNull,
            @a_2 ErrorReportModel errorReportModel
    );

    @m
    b_2<Void> postCrashReport(
            @v String url,
            @h_2(AUTHORIZATION_HEADER) String authorization,
            @a_2 SentryCrashModel crashModel
    );

    /**
     * Despite the parameter name, WebServices passes the full location address here.
     */
    @e_2
    b_2<LocationEuropean> fetchEuropeanLocation(
        @v String shouldBeNull
    );

}
