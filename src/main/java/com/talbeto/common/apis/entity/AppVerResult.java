package com.talbeto.common.apis.entity;

/**
 * The app version check's answer.
 */
public class AppVerResult {
}
