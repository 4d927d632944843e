/*
 * Promotions uses the same two roles as Channel. The array constructor fills promotions with one
 * entry per element, while the object constructor reads id, name and avatar. The avatar is
 * prefixed with the promotions avatar upload path, and no constructor here adds anything to the
 * vouchers list.
 */
package com.dravetix.bboptv.app.entities;

import android.util.Log;

import com.dravetix.bboptv.api.service.ServiceConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotions implements Serializable {
    private int id;
    private String name, avatar;
    private List<Voucher> vouchers = new ArrayList<>();
    private List<Promotions> promotions = new ArrayList<>();
    /**
     * For example, an "avatar" of "p.png" becomes SERVICE_UPLOADS followed by
     * "promotions/avatar/p.png".
     */
    private static final String BASE_URL = ServiceConfiguration.SERVICE_UPLOADS + "promotions/avatar/";

    /**
     * Leaves id at 0, name and avatar null, and both lists empty.
     */
    public Promotions() { }

    public Promotions(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            // Each element must be a JSON object: optJSONObject returns null otherwise, and the
            // object constructor then fails calling optInt on null.
            promotions.add(new Promotions(jsonArray.optJSONObject(i)));
        }
    }

    public Promotions(JSONObject object) {
        setId(object.optInt("id"));
        setName(object.optString("name"));
        // Logs the full avatar URL at debug level, once for each promotion parsed.
        Log.d("Images", BASE_URL + object.optString("avatar"));
        setAvatar(BASE_URL + object.optString("avatar"));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public List<Voucher> getVouchers() {
        return vouchers;
    }

    public List<Promotions> getPromotions() {
        return promotions;
    }
}
