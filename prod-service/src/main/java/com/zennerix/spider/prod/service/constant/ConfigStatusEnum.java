/*
 * Codes for url_config.status. getCode returns a boxed Integer, so compare it with equals, not ==.
 */
package com.zennerix.spider.prod.service.constant;

/**
 * url配置状态(0-不可用 1-可用)
 */
public enum ConfigStatusEnum {
    UNUSABLE(0, "不可用"),
    USABLE(1, "可用");

    private Integer code;
    private String name;

    ConfigStatusEnum(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public Integer getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
