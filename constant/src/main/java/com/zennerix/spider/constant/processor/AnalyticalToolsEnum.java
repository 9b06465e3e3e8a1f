/*
 * Names the two page-parsing tools; each constant's code is the same text as its name.
 */
package com.zennerix.spider.constant.processor;

public enum AnalyticalToolsEnum {
    REGEX("REGEX"),
    JSOUP("JSOUP");

    private String code;

    AnalyticalToolsEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
