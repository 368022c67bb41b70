// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): its start-up, which reports ready at once.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Set only by a test's own call: loads then answer onError (no fill). */
    public static boolean noFill;

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Reports success at once on the calling thread and never fails, unlike the real SDK,
         * which initialises asynchronously.
         */
        public void initialize() {
            if (listener != null) {
                listener.onInitialized(new InitResult("ready"));
            }
        }
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        private final String message;

        public InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
