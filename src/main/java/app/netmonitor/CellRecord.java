/*
 * Pairs a report's JSON text with its RecordStore row id, which is needed for removal.
 */
package app.netmonitor;

/**
 * One stored report: its JSON text and its row id in the RecordStore (-1 until stored).
 */
public final class CellRecord
{
    public long id = -1;
    public String json;
}
