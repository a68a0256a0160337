package com.talbeto.common.manager.vo;

import java.io.Serializable;

/**
 * One ad of a position: its placement code, network type, sub type (Pos.AdSubType key) and weight
 * in the weighted pick of Pos.doAdShow.
 */
public class AdParams implements Serializable {
    /**
     * Field names match the config's JSON keys, sub_type included; a renamed field stays unset
     * when parsed.
     */
    private String code;
    private String type;
    private String sub_type;
    /**
     * 0 when the config gives no weight.
     */
    private int weight;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
