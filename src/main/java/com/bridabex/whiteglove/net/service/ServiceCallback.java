/*
 * Receives the outcome of an asynchronous service call, either a parsed result or a ServiceError.
 */
package com.bridabex.whiteglove.net.service;

public interface ServiceCallback<T> {
    void onSuccess(T result);
    void onError(ServiceError error);
}
