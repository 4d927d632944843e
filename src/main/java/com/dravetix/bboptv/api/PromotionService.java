/*
 * Fetches active promotions with BaseService's login-then-GET flow on promotions/active,
 * delivering a JSONArray to the callback.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;

public class PromotionService extends BaseService {

	public PromotionService(Context context, ServiceListener callback,
                            boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
	}
	
	public void active_promos() throws JSONException {
		this.execute_get("promotions/active");
	}

}
