/*
 * Describes one ad placement: a show rate, a list of weighted candidate configs, report flags and
 * a parameter string, plus two enums that map short string keys to ad sub-types and ad actions.
 * doAdShow first rolls against show_rate, then draws candidates by weight and hands each one to an
 * AdShowHandler until one reports success. Every drawn candidate is removed from adconfig, so the
 * list held here shrinks with each call and later calls see only the remainder.
 */
package com.talbeto.common.manager.vo;

import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Pos implements Serializable {

    private static final String TAG = Pos.class.getSimpleName();

    public enum AdSubType {
        TopOn_Info("N_INFO", "TopOn-信息流"),
        TopOn_Banner("N_BANNER", "TopOn-Banner"),
        TopOn_Splash("N_SPLASH", "TopOn-开屏"),
        TopOn_Inspire("N_INSPIRE", "TopOn-激励视频"),
        TopOn_FullVideo("N_FULLVIDEO", "TopOn-全屏视频"),

        CSJMsdk_Splash("E_SPLASH", "Msdk-开屏"),
        CSJMsdk_Inspire("E_INSPIRE", "Msdk-激励视频"),
        CSJMsdk_FullVideo("E_FULLVIDEO", "Msdk-全屏视频"),

        ;

        private String key;
        private String name;

        AdSubType(String key, String name) {
            this.key = key;
            this.name = name;
        }

        /**
         * Enum constants are created before this static block runs, so values() is complete here;
         * fromKey returns null for any key not in the map.
         */
        static Map<String, AdSubType> allTypes = new HashMap<>();
        static {
            for(AdSubType t: AdSubType.values()) {
                allTypes.put(t.getKey(), t);
            }
        }

        public String getKey() {
            return key;
        }

        /**
         * The map is filled once at class load, so a key changed here is not seen by fromKey,
         * which still answers to the old key.
         */
        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public static AdSubType fromKey(String key) {
            if (key == null) {
                return null;
            }
            return allTypes.get(key);
        }
    }

    public enum AdAction {
        Show("S", "广告展现"),
        Click("C", "广告点击"),
        Finish("F", "广告展现完毕"),
        Close("W", "广告关闭"),

        ;

        private String key;
        private String name;

        AdAction(String key, String name) {
            this.key = key;
            this.name = name;
        }

        static Map<String, AdAction> allTypes = new HashMap<>();
        static {
            for(AdAction t: AdAction.values()) {
                allTypes.put(t.getKey(), t);
            }
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public static AdAction fromKey(String key) {
            if (key == null) {
                return null;
            }
            return allTypes.get(key);
        }
    }


    /**
     * Receives this placement and one drawn candidate; returning false makes doAdShow remove it
     * and draw again.
     */
    public interface AdShowHandler {
        boolean show(Pos pos, AdParams target);
    }

    private String name;
    private int show_rate; // %
    private ArrayList<AdParams> adconfig;
    private boolean report_click;
    private boolean report_finish;
    private boolean report_show;
    private String param;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isReport_show() {
        return report_show;
    }

    public void setReport_show(boolean report_show) {
        this.report_show = report_show;
    }

    public boolean isReport_finish() {
        return report_finish;
    }

    public void setReport_finish(boolean report_finish) {
        this.report_finish = report_finish;
    }

    public ArrayList<AdParams> getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(ArrayList<AdParams> adconfig) {
        this.adconfig = adconfig;
    }

    public boolean isReport_click() {
        return report_click;
    }

    public void setReport_click(boolean report_click) {
        this.report_click = report_click;
    }

    public int getShow_rate() {
        return show_rate;
    }

    public void setShow_rate(int show_rate) {
        this.show_rate = show_rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean doAdShow(AdShowHandler handler) {

        Logger.trace(TAG, "doAdShow begin");

        // The roll gates the whole call, e.g. with show_rate 30 the draw goes ahead only when the
        // roll is 30 or less, so a rate of 0 or below never shows.
        int rate = CommonUtils.randomInt(1, 100);
        if (rate > show_rate
                || adconfig == null
                || adconfig.size() == 0) {
            Logger.trace(TAG, "no adparam, false");
            return false;
        }

        Logger.trace(TAG, "doAdShow, adparam size:" + adconfig.size());

        // Weighted random pick; a failed candidate is removed and the draw repeats
        int weight_total;
        while (adconfig.size() > 0) {
            weight_total = 0;
            for (AdParams p: adconfig) {
                weight_total += p.getWeight();
            }
            // Only zero-weight candidates are left: none of them is ever drawn
            if (weight_total <= 0) {
                break;
            }

            // Picks a point within the summed weights, e.g. weights 2 and 3 give 1 to 5, where 1
            // to 2 selects the first entry and 3 to 5 the second.
            int index = CommonUtils.randomInt(1, weight_total);
            // Running weight total; the first entry whose total reaches index is the one drawn.
            int accu_weight = 0;
            for (int i=0; i<adconfig.size(); i++) {
                AdParams p = adconfig.get(i);
                accu_weight += p.getWeight();
                // Given an index of at least 1, a zero-weight entry adds nothing to the total and
                // so is never the first to reach index.
                if (accu_weight >= index) {
                    // Removed before the handler runs, so a failed candidate is not drawn again.
                    adconfig.remove(i);
                    if (handler.show(this, p)) {
                        Logger.trace(TAG, "doAdShow, true");
                        return true;
                    } else {
                        // Leaves only the scan, not the while loop, so the total is recomputed
                        // over the remaining entries before the next draw.
                        break;
                    }
                }
            }

        }
        Logger.trace(TAG, "doAdShow false");
        // Reached when every drawn candidate failed or only zero-weight candidates remain.
        return false;
    }

}
