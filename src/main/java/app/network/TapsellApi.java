/*
 * Declares the HTTP endpoints used by WebServices. Relative paths resolve against the base address
 * set in RetrofitClient. Methods that take @Url receive full addresses, which still pass through
 * RetrofitClient.redirect. Every method returns a Call that WebServices enqueues for asynchronous
 * delivery.
 */
package app.network;

import ir.tapsell.plus.model.AdNetworkListModel;
import ir.tapsell.plus.model.ErrorReportModel;
import ir.tapsell.plus.model.LocationEuropean;
import ir.tapsell.plus.model.ReportModel;
import ir.tapsell.plus.model.UserInfoBody;
import ir.tapsell.plus.model.WaterfallBody;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.sentry.SentryCrashModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface TapsellApi {

    /**
     * Header name used by postCrashReport for the authorization value below.
     */
    String AUTHORIZATION_HEADER = "X-Sentry-Auth";
    /**
     * Concatenated into a single header value, which sendCrashReport passes unchanged.
     */
    String SENTRY_AUTH_VALUE = "Sentry " +
            "sentry_version=6," +
            "sentry_client=sentry-java/1.7.14-548f5," +
            "sentry_key=YOUR_SENTRY_KEY";

    /**
     * The sdk-version header is sent as the decimal text of the int. appId fills the path segment.
     */
    @POST("{appId}/ids")
    Call<AdNetworkListModel> requestAdNetworkIds(
            @Header("User-Agent") String userAgent,
            @Header("platform") String platform,
            @Header("sdk-version") int sdkVersion,
            @Path("appId") String appId,
            @Body UserInfoBody userInfoBody
            );

    /**
     * Both the app id and the zone id are path segments, and the caller's user id goes in a
     * header.
     */
    @POST("waterfall/{appId}/{zoneId}")
    Call<WaterfallModel> requestWaterfall(
            @Header("user-id") String userId,
            @Header("sdk-version") int sdkVersion,
            @Path("appId") String appId,
            @Path("zoneId") String zoneId,
            @Body WaterfallBody waterfallBody
    );

    /**
     * Void calls discard any response body, so callers only learn success or failure.
     */
    @POST("view/{requestId}")
    Call<Void> sendReport(
            @Path("requestId") String requestId,
            @Body ReportModel reportBody
    );

    /**
     * WebServices passes the full error-log address here.
     */
    @POST
    Call<Void> postErrorReport(
            @Url String url,
            @Body ErrorReportModel errorReportModel
    );

    /**
     * Full address supplied by the caller, plus the authorization header.
     */
    @POST
    Call<Void> postCrashReport(
            @Url String url,
            @Header(AUTHORIZATION_HEADER) String authorization,
            @Body SentryCrashModel crashModel
    );

    /**
     * WebServices passes the full location address here.
     */
    @GET
    Call<LocationEuropean> fetchEuropeanLocation(
        @Url String url
    );

}
