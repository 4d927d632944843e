/*
 * Contract for the backend service classes; the calls are asynchronous, so results reach the
 * ServiceListener a service was built with rather than a return value, as the tests' await shows.
 */
package com.dravetix.bboptv.api.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four calls a service makes against the backend, each after logging in with the service
 * credentials. key is the path below ServiceConfiguration.SERVICE_ENDPOINT.
 */
public interface ServiceMethods {

    void execute_put(String key, JSONObject json_data) throws JSONException;

    void execute_get(String key) throws JSONException;

    /**
     * Fetches one entity, as opposed to execute_get's list; the tests show the two paths word a
     * refused login differently.
     */
    void execute_get_single(String key) throws JSONException;

    void execute_post(String key, JSONObject json_data) throws JSONException;
}
