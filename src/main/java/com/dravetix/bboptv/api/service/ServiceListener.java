/*
 * Callback for asynchronous calls; the activities use it raw and cast the entity themselves.
 */
package com.dravetix.bboptv.api.service;

/**
 * Receives the outcome of one service call: the parsed answer, or the error that stopped it.
 */
public interface ServiceListener<T> {

    void completed(T entity);

    void failed(ServiceException exception);
}
