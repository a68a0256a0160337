/*
 * Logs a device in: the request carries the stored channel, the device id and the muid, with a
 * null last field, and the answer's data becomes a RegistResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.DeviceIdLoginReq;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.utils.CommonUtils;

public class LoginApi {
    private final DeviceIdLoginReq req;

    public LoginApi(String deviceId, String muid) {
        req = new DeviceIdLoginReq(CommonUtils.getChannel(), deviceId, muid, null);
    }

    public void sendRequest(Response response) {
        ApiUtils.post("/api/login", req, RegistResult.class, response);
    }
}
