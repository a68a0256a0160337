package com.talbeto.common.apis;

/**
 * Answer of an Api request, always called on the main thread.
 */
public interface Response {
    /**
     * Exactly one of these two is called for each request.
     */
    void onSuccess(ResponseResult response);

    void onError(String message);
}
