/*
 * Constants fixed once, when the class loads, from system properties with fallbacks; the services
 * and the entity classes build request and image URLs by appending to them.
 */
package com.dravetix.bboptv.api.service;

/**
 * Where the backend is and how the app logs in to it. Each value is read from a Java system
 * property, so a build or a run can point the app at another server.
 */
public class ServiceConfiguration {

    /** The REST API; keys are appended to it, so it ends in "/". */
    public static final String SERVICE_ENDPOINT = System.getProperty("bboptv.api", "http://203.0.113.10/api/");

    /** The static uploads that images are loaded from; ends in "/". */
    public static final String SERVICE_UPLOADS = System.getProperty("bboptv.uploads", "http://203.0.113.10/static/uploads/");

    /**
     * The service login that the ServiceMethods calls make before each request.
     */
    public static final String SERVICE_USERNAME = System.getProperty("bboptv.username", "");

    public static final String SERVICE_PASSWORD = System.getProperty("bboptv.password", "");
}
