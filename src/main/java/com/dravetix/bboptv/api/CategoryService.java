/*
 * Fetches all categories by running BaseService's login-then-GET flow on categories/, so the
 * callback receives a JSONArray.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;

public class CategoryService extends BaseService{

    public CategoryService(Context context, ServiceListener callback, boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    /*Retrieve all categories*/
    public void list() throws JSONException {
        this.execute_get("categories/");
    }

}
