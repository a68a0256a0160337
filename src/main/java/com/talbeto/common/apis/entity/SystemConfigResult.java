/*
 * Holds a map from position name to Pos plus an int config_refresh; AppConfig.saveSystemCfg stores
 * it as JSON and getSystemConfig parses it back.
 */
package com.talbeto.common.apis.entity;

import com.talbeto.common.manager.vo.Pos;

import java.util.Map;

public class SystemConfigResult {
    private Map<String, Pos> position;
    private int config_refresh;

    public int getConfig_refresh() {
        return config_refresh;
    }

    public void setConfig_refresh(int config_refresh) {
        this.config_refresh = config_refresh;
    }

    public Map<String, Pos> getPosition() {
        return position;
    }

    public void setPosition(Map<String, Pos> position) {
        this.position = position;
    }

    /**
     * Null-safe lookup: returns null both when the map was never set and when the key is missing
     * from it.
     */
    public Pos getPos(String pos) {
        if (position != null) {
            return position.get(pos);
        }
        return null;
    }
}
