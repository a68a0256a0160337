/*
 * Sends the echo request with a null body and leaves the answer's data unparsed.
 */
package com.talbeto.common.apis;

public class EchoApi {
    public void sendRequest(Response response) {
        ApiUtils.post("/api/echo", null, null, response);
    }
}
