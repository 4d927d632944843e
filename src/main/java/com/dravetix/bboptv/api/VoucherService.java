/*
 * Checks a voucher for a user with a login-then-GET on vouchers/exists/ followed by both values,
 * returning one JSONObject.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;

public class VoucherService extends BaseService{

    public VoucherService(Context context, ServiceListener callback, boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    public void exists(final int user_id, final String voucher_code) throws JSONException {
        // User 7 and code X1 give vouchers/exists/7/X1; the code is inserted as given.
        this.execute_get_single("vouchers/exists/"+user_id+"/"+voucher_code);
    }
}
