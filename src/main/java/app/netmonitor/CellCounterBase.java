package app.netmonitor;

/**
 * Counts each cell identifier seen during a visit.
 */
public abstract class CellCounterBase extends CodecBase
{
}
