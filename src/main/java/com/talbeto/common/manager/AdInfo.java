/*
 * Holds an ad's eCPM and code; the static factory builds one from a cent amount given as text.
 */
package com.talbeto.common.manager;

public class AdInfo {
    private double ecpm = 0;
    private String code;

    public double getEcpm() {
        return this.ecpm;
    }

    public void setEcpm(double ecpm) {
        this.ecpm = ecpm;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdInfo() {

    }

    public AdInfo(double cpm, String adId) {
        this.ecpm = cpm;
        this.code = adId;
    }

    /**
     * Divides the parsed cents by 100, e.g. "250" gives 2.5; null or unparsable text is caught and
     * yields 0.
     */
    public static AdInfo AdInfoWithCpmCent(String cpm_cent, String code) {
        double cpm;
        try {
            cpm = Double.parseDouble(cpm_cent) / 100.0;
        } catch (Exception ex) {
            cpm = 0;
        }
        return new AdInfo(cpm, code);
    }
}
