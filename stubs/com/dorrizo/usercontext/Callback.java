/*
 * Stand-in for the Gimbal SDK's Callback, not the real library: the result of an SDK request.
 */
package com.dorrizo.usercontext;

public interface Callback<T> {
    void success(T result);

    void failure(int errorCode, String errorMessage);
}
