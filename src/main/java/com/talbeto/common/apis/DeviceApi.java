/*
 * Posts caller-built JSON text unchanged to the device endpoint and reads the answer's data as a
 * Boolean.
 */
package com.talbeto.common.apis;

public class DeviceApi {
    private final String json;

    public DeviceApi(String json) {
        this.json = json;
    }

    public void sendRequest(Response response) {
        ApiUtils.post("/api/device", json, Boolean.class, response);
    }
}
