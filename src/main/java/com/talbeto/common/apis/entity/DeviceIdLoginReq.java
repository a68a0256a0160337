/*
 * Device-ID login request bean. Both constructors leave oatype, gtype and os at their field
 * defaults, because field initializers run before either constructor body; hash is only filled
 * through setHash.
 */
package com.talbeto.common.apis.entity;

public class DeviceIdLoginReq {
    private String code;
    private String muid;
    private String channel;
    private String hash;
    private String oatype = "dev";
    private String gtype = "baoshi";
    /**
     * Boxed Boolean, so besides true and false it can be null, which is what the no-arg
     * constructor leaves it as.
     */
    private Boolean fresh_install;
    private String os = "android";

    public Boolean getFresh_install() {
        return fresh_install;
    }

    public void setFresh_install(Boolean fresh_install) {
        this.fresh_install = fresh_install;
    }

    /**
     * Parameter order is channel, code, muid, fresh_install, which differs from field order;
     * swapping channel and code at a call site still compiles because both are Strings.
     */
    public DeviceIdLoginReq(String channel, String code, String muid, Boolean fresh_install) {
        this.code = code;
        this.muid = muid;
        this.channel = channel;
        this.fresh_install = fresh_install;
    }

    public DeviceIdLoginReq() {

    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getOatype() {
        return oatype;
    }

    public void setOatype(String oatype) {
        this.oatype = oatype;
    }

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }
}
