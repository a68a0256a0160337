/*
 * Request bean carrying a web version and an app version, with gtype preset to a default; webver
 * and appver start null.
 */
package com.talbeto.common.apis.entity;

public class WebVerReq {
    private String gtype = "baoshi";
    private String webver;
    private String appver;

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getWebver() {
        return webver;
    }

    public void setWebver(String webver) {
        this.webver = webver;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }
}
