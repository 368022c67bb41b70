package ir.tapsell.plus.model;

/**
 * Body of the waterfall request; sent as an empty object.
 */
public class WaterfallBody {
}
