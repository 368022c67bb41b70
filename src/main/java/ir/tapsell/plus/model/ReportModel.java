/*
 * Groups one entry per network tried under the report id; the list starts empty and entries are
 * appended to it.
 */
package ir.tapsell.plus.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the view report: how each network of a waterfall answered.
 */
public class ReportModel {
    public int id;
    public List<WaterfallReportModel> waterfall = new ArrayList<>();

    public ReportModel(int id) {
        this.id = id;
    }
}
