/*
 * Adds the typed payload, which is null on errors, including the client's own -1 reply.
 */
package com.elnorex.phonelocation.net.net;

public class DataResponse<T> extends ApiResponse {
    private T data;

    public T getData() {
        return data;
    }
}
