package app.network;

import ads.core.TapsellLogger;

import g.x;

import k.s;

public class RetrofitClient {

    public static s retrofit;
    /**
     * Evaluated once at class load, so later changes to TapsellLogger.enabled do not change the
     * logging level.
     */
    public static g.i0.a_2.a_3 logLevel = TapsellLogger.enabled ? g.i0.a_2.a_3.BODY : g.i0.a_2.a_3.NONE;

    public static g.i0.a_2 loggingInterceptor;

    static {
        loggingInterceptor = new g.i0.a_2();
        loggingInterceptor.a(logLevel);
    }

    /**
     * Synchronized so that concurrent first callers build a single shared instance.
     */
    public static synchronized s getRetrofit() {
        if (retrofit == null) {
            x client = new x.b_2()
                    .a(loggingInterceptor)
                    .a();

            retrofit = new s.b_2()
                    .a(client)
                    .a("https://plus.tapsell.ir/")
                    .a(k.v.a.a_2.a())
                    .a();
        }

        return retrofit;
    }

    public static <S> S create(Class<S> serviceClass) {
        return getRetrofit().a(serviceClass);
    }
}
