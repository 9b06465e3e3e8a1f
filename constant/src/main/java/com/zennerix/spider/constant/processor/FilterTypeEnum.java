/*
 * Filter kinds, each pairing a numeric code from 1 to 4 with a Chinese display name; getCode
 * returns a boxed Integer, so compare codes with equals.
 */
package com.zennerix.spider.constant.processor;

public enum FilterTypeEnum {
    BAOHAN(1, "包含"),
    KAITOU(2, "开头"),
    ZHIDING(3, "指定"),
    ZHIDINGZHIHOU(4, "指定之后");

    private Integer code;
    private String name;

    FilterTypeEnum(Integer code, String name) {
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
