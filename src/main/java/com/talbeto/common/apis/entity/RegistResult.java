/*
 * Plain bean that fastjson fills through its setters from the login answer's data, when LoginApi
 * asks for this type. gift stays null when the answer has none.
 */
package com.talbeto.common.apis.entity;

/**
 * Login answer: the user's id and token, and the gift of a first registration.
 */
public class RegistResult {
    private String id;
    private String atoken;
    private Gift gift;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtoken() {
        return atoken;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    /**
     * The amount is kept as the answer's text, with no number parsing or rounding.
     */
    public static class Gift {
        private String money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
