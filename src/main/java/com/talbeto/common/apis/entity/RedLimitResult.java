/*
 * Result bean holding five counts as boxed Integers; any count never set stays null rather than
 * zero.
 */
package com.talbeto.common.apis.entity;

public class RedLimitResult {
    /**
     * Each Integer getter can return null, so unboxing into a primitive, as in int n =
     * getKey_count(), throws NullPointerException when the value was never set; setters also
     * accept null, which clears a value.
     */
    private Integer key_count;
    private Integer active_cpm;
    private Integer active_count;
    private Integer reg_count;
    private Integer login_count;

    public Integer getKey_count() {
        return key_count;
    }

    public void setKey_count(Integer key_count) {
        this.key_count = key_count;
    }

    public Integer getActive_cpm() {
        return active_cpm;
    }

    public void setActive_cpm(Integer active_cpm) {
        this.active_cpm = active_cpm;
    }

    public Integer getActive_count() {
        return active_count;
    }

    public void setActive_count(Integer active_count) {
        this.active_count = active_count;
    }

    public Integer getReg_count() {
        return reg_count;
    }

    public void setReg_count(Integer reg_count) {
        this.reg_count = reg_count;
    }

    public Integer getLogin_count() {
        return login_count;
    }

    public void setLogin_count(Integer login_count) {
        this.login_count = login_count;
    }
}
