package app.network.probe;

/** Diagnostics gathered by the probe transfers. */
public class NetworkDiagnostics {
    /** CF-Cache-Status values seen by DownloadThread, each followed by ";". */
    public static String cfPop = "";
}
