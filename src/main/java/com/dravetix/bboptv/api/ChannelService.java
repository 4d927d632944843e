/*
 * Lists channels through BaseService's login-then-GET flow on channel/, which delivers the
 * response to the callback as a JSONArray.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;

public class ChannelService extends BaseService{

	public ChannelService(Context context, ServiceListener callback,
			boolean showProgressDialog) {
		super(context, callback, showProgressDialog);
	}

	public void list() throws JSONException{
		this.execute_get("channel/");
	}

}
