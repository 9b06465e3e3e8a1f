/*
 * Proxy on/off flag, each with a Chinese label and an integer code: 1 means on, 0 means off.
 */
package com.zennerix.spider.constant.proxy;

public enum ProxyFlagEnum {
    /**
     * 代理可以使用
     */
    PROXY_OPEN("使用代理", 1),
    /**
     * 代理不可以使用
     */
    PROXY_CLOSE("不使用代理", 0);

    private String name;
    private Integer code;

    public String getName() {
        return this.name;
    }

    public Integer getCode() {
        return this.code;
    }

    /**
     * Takes the label first and the code second, the reverse of the other enums here.
     */
    ProxyFlagEnum(String name, Integer code) {
        this.name = name;
        this.code = code;
    }
}
