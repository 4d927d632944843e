/*
 * Wraps the movie endpoints, all through BaseService's login-then-request flow. list and
 * activeMovies fetch arrays, playMovie fetches one object by id, and pause, kill and continue send
 * PUTs keyed by id.
 */
package com.dravetix.bboptv.api;

import android.content.Context;

import com.dravetix.bboptv.api.service.ServiceListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MovieService extends BaseService{

    public MovieService(Context context, ServiceListener callback,
                        boolean showProgressDialog) {
        super(context, callback, showProgressDialog);
    }

    public void list() throws JSONException {
        this.execute_get("movies/");
    }

    public void activeMovies() throws JSONException{
        this.execute_get("movies/published");
    }

    public void playMovie(final int movieId) throws JSONException {
        // The id is appended as decimal text, so 42 gives movies/play/42, which is answered as a
        // single JSONObject.
        this.execute_get_single("movies/play/"+movieId);
    }

    public void pauseMovie(final int movieId) throws JSONException{
        JSONObject pause = new JSONObject();
        // An empty JSONObject is sent, so the PUT body is {} and only the id in the path selects
        // the movie; stopMovie and resumeMovie do the same.
        this.execute_put("movies/pause/"+movieId, pause);
    }

    public void stopMovie(final int movieId) throws JSONException{
        JSONObject stop = new JSONObject();
        this.execute_put("movies/kill/"+movieId, stop);
    }

    public void resumeMovie(final int movieId) throws JSONException{
        JSONObject stop = new JSONObject();
        this.execute_put("movies/continue/"+movieId, stop);
    }

}
