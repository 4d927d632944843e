/*
 * The checked error that ServiceListener.failed receives, carrying only a message.
 */
package com.dravetix.bboptv.api.service;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
