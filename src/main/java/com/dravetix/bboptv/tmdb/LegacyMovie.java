/*
 * Each instance is itself an HTTP client with the Accept header set to JSON. upcoming and popular
 * both go through list, which can show a spinner, then sends the GET. When the JSON object answer
 * arrives, it dismisses the spinner and passes on the results array. Failures dismiss the spinner
 * too and end in callback.failed.
 */
package com.dravetix.bboptv.tmdb;

import android.app.ProgressDialog;
import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.api.ui.TransparentProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Asks the movie database's API for its movie lists and hands the "results" array of the answer
 * to the listener. The API's address and key are read from system properties.
 */
public class LegacyMovie extends AsyncHttpClient {

    private static final String API = System.getProperty("bboptv.tmdb", "https://api.themoviedb.org/3/");
    private static final String API_KEY = System.getProperty("bboptv.tmdb.key", "");
    /**
     * Set by list and dismissed in its handlers; used only when showProgressDialog is true.
     */
    protected ProgressDialog progressBar;
    protected Context context;
    protected ServiceListener<Object> callback;
    protected boolean showProgressDialog;

    public LegacyMovie(Context context, ServiceListener callback, boolean showProgressDialog) {
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        this.callback = callback;
        addHeader("Accept", "application/json");
    }

    public void upcoming() {
        // Each becomes one request, such as API + "movie/upcoming?api_key=" + API_KEY.
        list("movie/upcoming");
    }

    public void popular() {
        list("movie/popular");
    }

    private void list(String path) {
        // The same flag guards creation and dismissal, so with false no dialog is touched at all.
        if (showProgressDialog) {
            progressBar = TransparentProgressDialog.createProgressDialog(context);
        }
        get(API + path + "?api_key=" + API_KEY, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (showProgressDialog) {
                    progressBar.dismiss();
                }
                // optJSONArray yields null when the answer has no results array, and that null is
                // passed on as it is.
                callback.completed(response.optJSONArray("results"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (showProgressDialog) {
                    progressBar.dismiss();
                }
                // The API names its refusal in "status_message".
                callback.failed(new ServiceException(errorResponse != null
                        ? errorResponse.optString("status_message") : throwable.getMessage()));
            }
        });
    }
}
