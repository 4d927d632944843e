/*
 * Parses the categories answer. The array constructor turns each object into a Category, and each
 * category's own channel array goes to Channel's array constructor, whose list becomes the
 * category's channels. Array items that aren't objects are skipped.
 */
package com.dravetix.bboptv.app.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Either one category with its channels, read from a JSON object, or a holder whose categories
 * list is filled from a JSON array.
 */
public class Category implements Serializable {
    /**
     * Filled only in the array role; a single category leaves it empty.
     */
    private List<Category> categories = new ArrayList<>();

    private String category_name;
    /**
     * Starts as an empty list, so a category without the array still returns an empty list.
     */
    private List<Channel> category_channels = new ArrayList<>();

    public Category(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                categories.add(new Category(obj));
            }
        }
    }

    /**
     * A missing "category_channels" array leaves the category without channels.
     */
    public Category(JSONObject obj) {
        setCategory_name(obj.optString("category_name"));
        JSONArray channels = obj.optJSONArray("category_channels");
        if (channels != null) {
            category_channels = new Channel(channels).getChannels();
        }
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public List<Channel> getCategory_channels() {
        return category_channels;
    }
}
