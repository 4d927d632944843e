/*
 * Maps user operations onto BaseService, each preceded by the service-level login. Lookups by
 * email or id fetch one JSONObject, register and signin POST the given JSON, and updates PUT it.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends BaseService{

    public UserService(Context context, ServiceListener callback, boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    public void retrieve(String emailAddress) throws JSONException {
        this.execute_get_single("users/retrieve/"+emailAddress);
    }

    public void register(JSONObject json_data) throws JSONException{
        this.execute_post("users/app_register", json_data);
    }

    /**
     * The user's own credentials travel in json_data to users/auth, while the Bearer token comes
     * from the separate service login.
     */
    public void signin(JSONObject json_data) throws JSONException{
        this.execute_post("users/auth", json_data);
    }

    public void getUser(final int userId) throws JSONException {
        this.execute_get_single("users/"+userId);
    }

    public void updateUserDetails(int userId, JSONObject json_data) throws JSONException{
        this.execute_put("users/"+userId, json_data);
    }
}
