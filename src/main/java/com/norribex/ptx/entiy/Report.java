/*
 * Holds one report reason: a fixed type and text, plus a checked flag that setChoosed can change.
 */
package com.norribex.ptx.entiy;

/**
 * 举报原因的一项：类型、原因文字和是否选中。
 */
public class Report {

    private int reportType; //举报类型，从1开始
    private String reportReason; //举报原因
    private boolean choosed; //是否选中

    public Report(int reportType, String reportReason, boolean choosed) {
        this.reportType = reportType;
        this.reportReason = reportReason;
        this.choosed = choosed;
    }

    public int getReportType() {
        return reportType;
    }

    public String getReportReason() {
        return reportReason;
    }

    public boolean isChoosed() {
        return choosed;
    }

    /**
     * Changes only this item; nothing here clears other items, so single choice must be kept by
     * the caller.
     */
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
