/*
 * Runs every REST call in two asynchronous stages on one AsyncHttpClient. A public execute_*
 * method first posts the configured service username and password to users/login. The login
 * success handler then stores the returned access_token as a Bearer Authorization header and calls
 * the matching private _get, _get_single, _put or _post against SERVICE_ENDPOINT plus a relative
 * key. Those handlers hand parsed JSON to callback.completed or a ServiceException to
 * callback.failed. The context, callback, progress flag and dialog are instance fields read by
 * both stages, and each execute_* call overwrites progressBar.
 */
package com.dravetix.bboptv.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceConfiguration;
import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.api.service.ServiceMethods;
import com.dravetix.bboptv.api.ui.TransparentProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses only pick a relative key and call an execute_* method, so in the shown subclasses
 * every data request is preceded by its own login request.
 */
public abstract class BaseService extends AsyncHttpClient implements ServiceMethods{

    /**
     * Used to create the progress dialog and passed as the request context to the post and put
     * calls.
     */
    protected Context context;
    /**
     * Created only when showProgressDialog is true, and every dismiss sits behind the same check,
     * so it is not dereferenced while the flag is false.
     */
    protected ProgressDialog progressBar;
    /**
     * Typed with Object because _get delivers a JSONArray while the other paths deliver a
     * JSONObject; the constructor takes a raw ServiceListener and assigns it here unchecked.
     */
    protected ServiceListener<Object> callback;
    protected boolean showProgressDialog;

    public BaseService(Context context, ServiceListener callback, boolean showProgressDialog){
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        this.callback = callback;

        // Set on the client at construction, so both the login request and every later data
        // request carry these JSON headers.
        this.addHeader("Content-Type", "application/json");
        this.addHeader("Accept", "application/json");
    }

    /**
     * Logs in, then sends json_data as a PUT to key. A login failure of either body type reports
     * only the fixed text Connection failed, dropping the status code and any server message.
     */
    @Override
    public void execute_put(final String key, final JSONObject json_data) throws JSONException{

        // The dialog opens before the login request and is first dismissed in the login handlers,
        // so it covers the login round trip.
        if(showProgressDialog)
            progressBar = TransparentProgressDialog.createProgressDialog(context);

        // The login body is rebuilt on every call from the ServiceConfiguration constants and sent
        // as a UTF-8 JSON entity.
        JSONObject admin_credentials = new JSONObject();
        admin_credentials.put("username", ServiceConfiguration.SERVICE_USERNAME);
        admin_credentials.put("password", ServiceConfiguration.SERVICE_PASSWORD);
        StringEntity entity = new StringEntity(admin_credentials.toString(), "UTF-8");

        this.post(context, ServiceConfiguration.SERVICE_ENDPOINT.concat("users/login"), entity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject login_response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                // optString returns an empty string when access_token is missing, so the next
                // request then carries only the Bearer prefix. The header is stored on the client,
                // so it also applies to later requests through this instance.
                BaseService.this.addHeader("Authorization", "Bearer ".concat(login_response.optString("access_token")));
                // The data request starts only here, after the token header is set; calling _put
                // directly would skip the login.
                _put(key, json_data);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A non-JSON error body is routed to the JSON overload with a null body, so both
                // failure kinds share one reporting path.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException("Connection failed"));
            }

        });

    }

    /**
     * Same login-then-request flow as execute_put, ending in _get, which hands only an array
     * response to the callback.
     */
    @Override
    public void execute_get(final String key) throws JSONException{

        if(showProgressDialog)
            progressBar = TransparentProgressDialog.createProgressDialog(context);

        JSONObject admin_credentials = new JSONObject();
        admin_credentials.put("username", ServiceConfiguration.SERVICE_USERNAME);
        admin_credentials.put("password", ServiceConfiguration.SERVICE_PASSWORD);
        StringEntity entity = new StringEntity(admin_credentials.toString(), "UTF-8");

        this.post(context, ServiceConfiguration.SERVICE_ENDPOINT.concat("users/login"), entity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject login_response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                BaseService.this.addHeader("Authorization", "Bearer ".concat(login_response.optString("access_token")));
                _get(key);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException("Connection failed"));
            }

        });

    }

    /**
     * Login-then-GET for a single object. Unlike the other execute_* methods, its login failures
     * report server text: the raw body for a non-JSON response, otherwise the error field or the
     * throwable's message.
     */
    @Override
    public void execute_get_single(final String key) throws JSONException{

        if(showProgressDialog)
            progressBar = TransparentProgressDialog.createProgressDialog(context);

        JSONObject admin_credentials = new JSONObject();
        admin_credentials.put("username", ServiceConfiguration.SERVICE_USERNAME);
        admin_credentials.put("password", ServiceConfiguration.SERVICE_PASSWORD);
        StringEntity entity = new StringEntity(admin_credentials.toString(), "UTF-8");

        this.post(context, ServiceConfiguration.SERVICE_ENDPOINT.concat("users/login"), entity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject login_response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                BaseService.this.addHeader("Authorization", "Bearer ".concat(login_response.optString("access_token")));
                _get_single(key);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException(response));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                // With a JSON error body such as {"error":"Unauthorized"} the message is
                // Unauthorized; with no parsed body it falls back to throwable.getMessage().
                callback.failed(new ServiceException(errorResponse == null ? throwable.getMessage() : errorResponse.optString("error")));
            }

        });

    }

    /**
     * Login-then-POST. A login failure reports the throwable's message for both body types,
     * because the string overload passes a null JSON body.
     */
    @Override
    public void execute_post(final String key, final JSONObject json_data) throws JSONException{

        if(showProgressDialog)
            progressBar = TransparentProgressDialog.createProgressDialog(context);

        JSONObject admin_credentials = new JSONObject();
        admin_credentials.put("username", ServiceConfiguration.SERVICE_USERNAME);
        admin_credentials.put("password", ServiceConfiguration.SERVICE_PASSWORD);
        StringEntity entity = new StringEntity(admin_credentials.toString(), "UTF-8");

        this.post(context, ServiceConfiguration.SERVICE_ENDPOINT.concat("users/login"), entity, "application/json", new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject login_response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                BaseService.this.addHeader("Authorization", "Bearer ".concat(login_response.optString("access_token")));
                _post(key, json_data);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException(throwable.getMessage()));
            }

        });

    }

    /**
     * Issues the authorized GET but overrides only the JSONArray success overload, so only an
     * array response reaches callback.completed here.
     */
    private void _get(String key){

        this.get(ServiceConfiguration.SERVICE_ENDPOINT.concat(key), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.completed(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

               if(showProgressDialog)
                    progressBar.dismiss();

                try {

                    // Prefers the error field of a JSON error body and falls back to the
                    // throwable's message when the body was absent or not JSON.
                    callback.failed(new ServiceException(errorResponse == null ? throwable.getMessage() : errorResponse.optString("error")));

                }catch (Exception e){
                    e.getMessage();
                }
            }

        });

    }

    /**
     * Like _get, but it overrides the JSONObject success overload, so it delivers a single object
     * to execute_get_single's callers.
     */
    private void _get_single(String key){

        this.get(ServiceConfiguration.SERVICE_ENDPOINT.concat(key), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.completed(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                // Failure messages follow the same rule as _get: the error field when a JSON body
                // is present, otherwise the throwable's message.
                callback.failed(new ServiceException(errorResponse == null ? throwable.getMessage() : errorResponse.optString("error")));
            }

        });

    }

    /**
     * Sends json_data serialized as UTF-8 JSON in a PUT to SERVICE_ENDPOINT plus key; an empty
     * JSONObject goes out as the body {}.
     */
    private void _put(String key, JSONObject json_data){

        StringEntity put_entity = new StringEntity(json_data.toString(), "UTF-8");
        this.put(context, ServiceConfiguration.SERVICE_ENDPOINT.concat(key), put_entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.completed(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException(errorResponse == null ? throwable.getMessage() : errorResponse.optString("error")));
            }

        });

    }


    /**
     * POST counterpart of _put. The success handler takes a JSONObject and passes it unchanged to
     * callback.completed.
     */
    private void _post(String key, JSONObject json_data){

        StringEntity post_entity = new StringEntity(json_data.toString(), "UTF-8");
        this.post(context, ServiceConfiguration.SERVICE_ENDPOINT.concat(key), post_entity, "application/json", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.completed(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                if(showProgressDialog)
                    progressBar.dismiss();

                callback.failed(new ServiceException(errorResponse == null ? throwable.getMessage() : errorResponse.optString("error")));
            }

        });

    }

}
