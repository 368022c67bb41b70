// Stand-in for the Chartboost ad SDK (com.chartboost.sdk): why an impression failed.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        NO_AD_FOUND
    }
}
