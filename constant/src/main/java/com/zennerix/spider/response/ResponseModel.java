/*
 * Generic response envelope holding a code, a message and a data payload.
 */
package com.zennerix.spider.response;

import lombok.Data;

/**
 * 接口返回结构
 */
@Data
public class ResponseModel<T> {
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        // Only code 200 counts as success; a freshly created model has code 0 and so reads as an
        // error.
        return code == ResponseModelFactory.ResponseCode.SUCCESS.getCode();
    }

    public boolean isError() {
        return !isSuccess();
    }
}
