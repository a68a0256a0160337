package com.talbeto.common.apis.entity;

/**
 * Base of the request bodies sent to the app's server.
 */
public class BaseReq {
}
