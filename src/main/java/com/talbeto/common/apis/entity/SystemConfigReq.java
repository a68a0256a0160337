/*
 * System-config request bean extending BaseReq. Its fields are public, so direct field access and
 * the getters and setters read and write the same storage; gtype and os start at fixed defaults.
 */
package com.talbeto.common.apis.entity;

public class SystemConfigReq extends BaseReq {

    public String channel;
    public String pos;
    public String gtype = "baoshi";
    public String os = "android";
    /**
     * The getter getApp_ver keeps the underscore, so a bean-property reader names this property
     * app_ver.
     */
    public String app_ver;

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }
}
