/*
 * Carries update and web settings: a download URL, a target version, a version to ignore, and
 * nullable Boolean flags for agreement and two settings named after x5. Only shouldUpdate holds
 * logic, and it leaves the comparison of targetVer against the given current version entirely to
 * CommonUtils.shouldUpdate.
 */
package com.talbeto.common.manager.vo;

import com.talbeto.common.utils.CommonUtils;

public class WebStoreInfo {


    private String downloadUrl;
    private String ignoreVer;
    private String targetVer;
    /**
     * These flags are boxed, so an unset value is null, and unboxing one directly in a condition
     * throws NullPointerException.
     */
    private Boolean hasAgree;
    private Boolean skipX5;
    private Boolean using_x5;

    public Boolean getUsing_x5() {
        return using_x5;
    }

    public void setUsing_x5(Boolean using_x5) {
        this.using_x5 = using_x5;
    }

    public String getIgnoreVer() {
        return ignoreVer;
    }

    public void setIgnoreVer(String ignoreVer) {
        this.ignoreVer = ignoreVer;
    }

    public Boolean getHasAgree() {
        return hasAgree;
    }

    public void setHasAgree(Boolean hasAgree) {
        this.hasAgree = hasAgree;
    }

    public Boolean getSkipX5() {
        return skipX5;
    }

    public void setSkipX5(Boolean skipX5) {
        this.skipX5 = skipX5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTargetVer() {
        return targetVer;
    }

    public void setTargetVer(String targetVer) {
        this.targetVer = targetVer;
    }

    /**
     * The target version is passed first and the current version second, matching the order
     * CommonUtils.shouldUpdate is called with.
     */
    public boolean shouldUpdate(String currentVer) {
        return CommonUtils.shouldUpdate(targetVer, currentVer);
    }
}
