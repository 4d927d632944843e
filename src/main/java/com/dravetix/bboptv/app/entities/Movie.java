/*
 * Parses the movies answer into Movie objects holding ids, a title and two full URLs, one for the
 * poster and one for the file. MovieList builds the holder from the array and filters its list by
 * cinema_id.
 */
package com.dravetix.bboptv.app.entities;

import com.dravetix.bboptv.api.service.ServiceConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Like Channel, either one movie read from a JSON object or a holder whose movies list is filled
 * from a JSON array.
 */
public class Movie implements Serializable {
    /**
     * Filled only in the array role; items that aren't JSON objects are skipped.
     */
    private List<Movie> movies = new ArrayList<>();
    /**
     * Shared prefix of both URLs: avatar "p.png" becomes SERVICE_UPLOADS + "movies/avatar/p.png"
     * and filename "f.mp4" becomes SERVICE_UPLOADS + "movies/files/f.mp4".
     */
    private static final String BASE_URL = ServiceConfiguration.SERVICE_UPLOADS + "movies/";

    private int id, cinema_id;
    private String title, avatar, filename;

    public Movie(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                movies.add(new Movie(obj));
            }
        }
    }

    /**
     * Missing fields take org.json's opt defaults. The avatar and the file are kept as full URLs
     * below the movies upload path.
     */
    public Movie(JSONObject obj) {
        setId(obj.optInt("id"));
        setTitle(obj.optString("title"));
        // The link to Cinema.getId that MovieList filters on; when absent it reads as 0.
        setCinema_id(obj.optInt("cinema_id"));
        setAvatar(BASE_URL + "avatar/" + obj.optString("avatar"));
        // getFilename returns this URL rather than the bare name.
        setFilename(BASE_URL + "files/" + obj.optString("filename"));
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCinema_id() {
        return cinema_id;
    }

    public void setCinema_id(int cinema_id) {
        this.cinema_id = cinema_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
