/*
 * Builds the single shared Retrofit instance that every WebServices call goes through. Each
 * request passes through redirect, which can send it to another server, and then through the
 * logging interceptor. Callbacks are posted to the main looper. serverOverride is read on every
 * request, so setting it after the client exists still takes effect.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import ads.core.TapsellLogger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    public static Retrofit retrofit;
    /**
     * Read once when the class loads. Changing TapsellLogger.enabled later does not change the
     * interceptor's level.
     */
    public static HttpLoggingInterceptor.Level logLevel = TapsellLogger.enabled ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;

    public static HttpLoggingInterceptor loggingInterceptor;

    /**
     * Null keeps the addresses the code names. A test or the start command sets it (for example
     * "http://127.0.0.1:8080/mediation/") to send every call to that server, under its path.
     */
    public static String serverOverride;

    static {
        loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(logLevel);
    }

    /**
     * Synchronized so that concurrent first calls build only one client.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                    .addInterceptor(loggingInterceptor)
                    .build();

            // Off Android, Retrofit answers on OkHttp's threads; the callers expect the main looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl("https://plus.tapsell.ir/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }

        return retrofit;
    }

    public static Request redirect(Request request) {
        if (serverOverride == null) {
            return request;
        }
        HttpUrl server = HttpUrl.get(serverOverride);
        // Drops the override path's last character, so the override is expected to end with a
        // slash.
        String prefix = server.encodedPath().substring(0, server.encodedPath().length() - 1);
        return request.newBuilder().url(request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port())
                .encodedPath(prefix + request.url().encodedPath()).build()).build();
    }

    /**
     * Each call makes a new service proxy backed by the same shared Retrofit and client.
     */
    public static <S> S create(Class<S> serviceClass) {
        return getRetrofit().create(serviceClass);
    }
}
