package com.talbeto.common.apis;

/**
 * The server's answer: its code (200 on success) and its data, parsed into the type the Api asks for.
 */
public class ResponseResult {
    private final int code;
    private final Object data;

    public ResponseResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Read from the body's "code" field; 0 when that field is missing.
     */
    public int getCode() {
        return code;
    }

    /**
     * Null when the Api asked for no data type; otherwise cast it to that type.
     */
    public Object getData() {
        return data;
    }
}
