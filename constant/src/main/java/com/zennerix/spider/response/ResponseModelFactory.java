/*
 * Creates ResponseModel instances through the private of helper. SUCCESS carries data with code
 * 200. Every failure builder leaves data null and sets its own code and message.
 */
package com.zennerix.spider.response;

public class ResponseModelFactory {

    public enum ResponseCode {
        SUCCESS(200, "成功"),
        FAILED(400, "失败"),
        SYSTEM_ERROR(500, "系统错误");

        private int code;
        private String message;

        ResponseCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The type parameter is inferred from data or from the call site, so one method serves any
     * payload type.
     */
    public static <T> ResponseModel<T> SUCCESS(T data) {
        return of(ResponseCode.SUCCESS.getCode(), ResponseCode.SUCCESS.getMessage(), data);
    }

    public static <T> ResponseModel<T> FAILED() {
        // Uses code 400 with the FAILED message.
        return FAILED(ResponseCode.FAILED.getCode(), ResponseCode.FAILED.getMessage());
    }

    public static <T> ResponseModel<T> FAILED(int code, String message) {
        // The code is taken as given, so callers may pass codes that ResponseCode does not list;
        // any code other than 200 still reads as an error in ResponseModel.
        return of(code, message, null);
    }

    public static <T> ResponseModel<T> FAILED500() {
        // Uses code 500 with the SYSTEM_ERROR message and null data.
        return FAILED(ResponseCode.SYSTEM_ERROR.getCode(), ResponseCode.SYSTEM_ERROR.getMessage());
    }

    private static <T> ResponseModel<T> of(int code, String message, T data) {
        ResponseModel<T> model = new ResponseModel<T>();
        model.setCode(code);
        model.setMessage(message);
        model.setData(data);
        return model;
    }
}
