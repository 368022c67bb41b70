/*
 * A concrete CellCounterBase with nothing added, used for each cell-identifier counter in
 * CellSample.
 */
package app.netmonitor;

public final class CellCounter extends CellCounterBase
{
}
