/*
 * Parses the cinemas answer into Cinema objects whose image is a full upload URL. The same class
 * serves as the list holder and as one cinema. Instances pass between screens as Serializable
 * extras, as MovieList reads one.
 */
package com.dravetix.bboptv.app.entities;

import com.dravetix.bboptv.api.service.ServiceConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Either one cinema read from a JSON object or a holder whose cinemas list is filled from a JSON
 * array.
 */
public class Cinema implements Serializable {
    private List<Cinema> cinemas = new ArrayList<>();
    /**
     * Built once when the class loads, so an image "a.jpg" becomes SERVICE_UPLOADS +
     * "cinemas/image/a.jpg".
     */
    private static final String BASE_URL = ServiceConfiguration.SERVICE_UPLOADS + "cinemas/image/";

    private int id;
    private String name, image;

    public Cinema(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                cinemas.add(new Cinema(obj));
            }
        }
    }

    public Cinema(JSONObject obj) {
        // A missing id reads as 0; MovieList compares this id with each movie's cinema_id.
        setId(obj.optInt("id"));
        setName(obj.optString("name"));
        // Stored as a full URL below the cinema image path.
        setImage(BASE_URL + obj.optString("image"));
    }

    public List<Cinema> getCinemas() {
        return cinemas;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
