/*
 * Fetches the now-showing film schedule for one Ster-Kinekor cinema as JSON and hands it to a
 * ServiceListener. The constructor stores the context, callback and dialog flag and sets the JSON
 * headers. getFeed then starts an asynchronous GET, and its handler closes the progress dialog,
 * when there is one, before it reports success or failure.
 */
package pro.draleto.app.ster_kinekor;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.dravetix.bboptv.api.service.ServiceException;
import com.dravetix.bboptv.api.service.ServiceListener;
import com.dravetix.bboptv.api.ui.TransparentProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SterKinekor extends AsyncHttpClient {

    protected ProgressDialog progressBar;
    protected Context context;
    /**
     * The service base can be overridden through the "bboptv.feed" system property, while the
     * query always asks for cinema 1061 in JSON format.
     */
    private static final String FEED = System.getProperty("bboptv.feed", "https://movies.sterkinekor.co.za/WSVistaWebClient/OData.svc/") + "GetNowShowingScheduledFilms?CinemaId=1061&$format=json";
    private static final int CINEMA_ID = 1061;
    protected ServiceListener<Object> callback;
    protected boolean showProgressDialog;

    public SterKinekor(Context context, ServiceListener callback, boolean showProgressDialog) {
        this.context = context;
        this.showProgressDialog = showProgressDialog;
        this.callback = callback;
        // Headers added on the client are sent with every request it makes, including the one in
        // getFeed.
        addHeader("Content-Type", "application/json");
        addHeader("Accept", "application/json");
    }


    public void getFeed() {
        if (showProgressDialog) {
            // The dialog is created only when the flag is set, and both handlers check the same
            // flag before dismissing it, so progressBar is never touched when it was never made.
            progressBar = TransparentProgressDialog.createProgressDialog(context);
        }
        get(FEED, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                if (showProgressDialog) {
                    progressBar.dismiss();
                }
                callback.completed(jsonObject);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // A failure whose body is not JSON is routed to the JSON overload with a null
                // body, so the dialog cleanup and the callback run in one place.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("Error", throwable.getMessage());
                if (showProgressDialog) {
                    progressBar.dismiss();
                }

                // The listener receives only the throwable's message, wrapped in a
                // ServiceException; the status code and headers are dropped.
                callback.failed(new ServiceException(throwable.getMessage()));
            }
        });
    }

}
