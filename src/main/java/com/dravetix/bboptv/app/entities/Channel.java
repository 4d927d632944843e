/*
 * Channel has two roles. Built from a JSONObject, it holds one channel's fields. Built from a
 * JSONArray, it is a container whose channels list gets one Channel per object element, while its
 * own fields stay at their defaults. Missing keys fall back to the optInt, optString and
 * optBoolean defaults, and image_url is always prefixed with the channel upload path.
 */
package com.dravetix.bboptv.app.entities;

import com.dravetix.bboptv.api.service.ServiceConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable {
    /**
     * Created for every instance, so a single channel carries an empty list, and serializing a
     * container also writes all the channels it holds.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * For example, an "image_url" of "a.png" becomes SERVICE_UPLOADS followed by "channel/a.png".
     */
    private static final String BASE_URL = ServiceConfiguration.SERVICE_UPLOADS + "channel/";

    private int id;
    private String channel_name, alias, streaming_url;
    private String image_url;
    private Boolean has_content;

    public Channel(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                channels.add(new Channel(obj));

            } catch (JSONException e) {
                // An element that is not an object is logged and skipped, so the list can be
                // shorter than the array.
                e.printStackTrace();
            }
        }
    }

    public Channel(JSONObject obj) {
        setId(obj.optInt("id"));
        setAlias(obj.optString("alias"));
        setChannel_name(obj.optString("channel_name"));
        setStreaming_url(obj.optString("streaming_url"));
        setImage_url(BASE_URL + obj.optString("image_url"));
        // optBoolean gives false when the key is missing, so has_content is non-null here; it
        // stays null only on containers built from an array.
        setHas_content(obj.optBoolean("has_content"));
    }

    public Boolean getHas_content() {
        return has_content;
    }

    public void setHas_content(Boolean has_content) {
        this.has_content = has_content;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
