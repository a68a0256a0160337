/*
 * Fetches the system config for this install. The request carries the stored channel and the app
 * version passed in, and the answer's data is parsed as SystemConfigResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.SystemConfigReq;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.utils.CommonUtils;

public class SystemConfigApi {
    private final SystemConfigReq req;

    public SystemConfigApi(String version) {
        req = new SystemConfigReq();
        req.setChannel(CommonUtils.getChannel());
        req.setApp_ver(version);
    }

    public void sendRequest(Response response) {
        ApiUtils.post("/api/sysconfig", req, SystemConfigResult.class, response);
    }
}
