/*
 * Generic reply envelope with a numeric code, a message and a typed payload; ok fills code 200,
 * "success" and the data, while serverError sets 500 and "server error" and leaves data null.
 */
package com.zennerix.spider.manager.model;

import lombok.Data;

/**
 * 商品接口返回结构
 */
@Data
public class ResponseJson<T> {

    private int code;

    private String msg;

    private T data;

    public static <T> ResponseJson<T> ok(T data) {
        ResponseJson<T> json = new ResponseJson<>();
        json.setCode(200);
        json.setMsg("success");
        json.setData(data);
        return json;
    }

    public static <T> ResponseJson<T> serverError() {
        ResponseJson<T> json = new ResponseJson<>();
        json.setCode(500);
        json.setMsg("server error");
        return json;
    }
}
