/*
 * Request bean carrying a game type, channel and target OS; gtype and target_os start at fixed
 * defaults that a setter can overwrite, while channel stays null until set.
 */
package com.talbeto.common.apis.entity;

public class AppVerReq {
    private String gtype = "baoshi";

    private String channel;

    private String target_os = "android";

    public String getGtype() {
        return gtype;
    }

    public void setGtype(String gtype) {
        this.gtype = gtype;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTarget_os() {
        return target_os;
    }

    public void setTarget_os(String target_os) {
        this.target_os = target_os;
    }

}
