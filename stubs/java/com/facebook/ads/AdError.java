// Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads): why a load failed.
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
