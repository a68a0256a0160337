/*
 * Sends the seq request with a null body and reads the data as an Integer.
 */
package com.talbeto.common.apis;

public class SeqApi {
    public void sendRequest(Response response) {
        ApiUtils.post("/api/seq", null, Integer.class, response);
    }
}
