/*
 * One network's row in a ReportModel: whether it filled and won, its response time, and a message.
 */
package ir.tapsell.plus.model;

public class WaterfallReportModel {
    public AdNetworkEnum adNetwork;
    public long responseTime;
    public boolean isFilled;
    public boolean isWin;
    public String message;
}
