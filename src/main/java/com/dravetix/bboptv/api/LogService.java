/*
 * Posts a log record to logs/ after the service login. The JSON is first written to the Android
 * error log under the POSTING tag, so every payload appears in logcat.
 */
package com.dravetix.bboptv.api;

import android.content.Context;
import android.util.Log;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LogService extends BaseService{

	public LogService(Context context, ServiceListener callback,
			boolean showProgressDialog) {
		super(context, callback, showProgressDialog);
	}

    public void save(JSONObject json_data) throws JSONException{
        Log.e("POSTING", json_data.toString());
        this.execute_post("logs/", json_data);
    }

}
