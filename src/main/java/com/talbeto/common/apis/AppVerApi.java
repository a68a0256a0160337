/*
 * Sends the given channel to the version endpoint and hands the answer, with data parsed as
 * AppVerResult, to the caller.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.AppVerReq;
import com.talbeto.common.apis.entity.AppVerResult;

public class AppVerApi {
    private final AppVerReq req;

    public AppVerApi(String channel) {
        req = new AppVerReq();
        req.setChannel(channel);
    }

    public void sendRequest(Response response) {
        ApiUtils.post("/api/appver", req, AppVerResult.class, response);
    }
}
