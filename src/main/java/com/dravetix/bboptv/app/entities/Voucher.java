/*
 * Holds one voucher read from a JSONObject. Any key that is missing falls back to 0, an empty
 * string or false.
 */
package com.dravetix.bboptv.app.entities;

import org.json.JSONObject;

public class Voucher {
    private int id, promotion_id;
    private String serial_number;
    private Boolean used;

    public Voucher(JSONObject object) {
        setId(object.optInt("id"));
        setPromotion_id(object.optInt("promotion_id"));
        setSerial_number(object.optString("serial_number"));
        // optBoolean makes used false rather than null when the key is missing or not a boolean.
        setUsed(object.optBoolean("used"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPromotion_id() {
        return promotion_id;
    }

    /**
     * The parameter name differs from the field's, but the value is stored in promotion_id.
     */
    public void setPromotion_id(int promo_id) {
        this.promotion_id = promo_id;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public Boolean getUsed() {
        return used;
    }

    public void setUsed(Boolean used) {
        this.used = used;
    }
}
