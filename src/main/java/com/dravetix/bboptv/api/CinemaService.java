/*
 * Lists cinemas through BaseService's login-then-GET flow on cinemas/, and the callback receives
 * the response as a JSONArray.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;

public class CinemaService extends BaseService{

	public CinemaService(Context context, ServiceListener callback,
			boolean showProgressDialog) {
		super(context, callback, showProgressDialog);
	}
	
	public void list() throws JSONException{
		this.execute_get("cinemas/");
	}

}
