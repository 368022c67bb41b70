/*
 * Banner sizes a caller picks for showBannerAd; each name gives width, then height.
 */
package ir.tapsell.plus;

/**
 * Standard banner sizes, width x height in dp.
 */
public enum TapsellPlusBannerType {
    BANNER_320x50, BANNER_320x100, BANNER_250x250, BANNER_300x250, BANNER_728x90
}
