/*
 * Enum of three sources, TAPSELL, WATERFALL and NONE, with no logic of its own.
 */
package ir.tapsell.plus.model;

public enum WaterfallAvailable {
    TAPSELL, WATERFALL, NONE
}
