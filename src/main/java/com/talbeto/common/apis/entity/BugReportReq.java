/*
 * Bug-report request bean extending BaseReq with report text, device info and a gtype preset to a
 * default; report and devinfo stay null until their setters run.
 */
package com.talbeto.common.apis.entity;

public class BugReportReq extends BaseReq {
    private String report;
    private String gtype = "baoshi";
    private String devinfo;

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getDevinfo() {
        return devinfo;
    }

    public void setDevinfo(String devinfo) {
        this.devinfo = devinfo;
    }
}
