/*
 * Posts a null body to the red-limit endpoint and parses the data as RedLimitResult.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.RedLimitResult;

public class RedLimitApi {
    public void sendRequest(Response response) {
        ApiUtils.post("/api/redlimit", null, RedLimitResult.class, response);
    }
}
