/*
 * Two return kinds, HTML and TEXT, with no fields or methods.
 */
package com.zennerix.spider.constant.processor;

public enum JsoupReturnTypeEnum {
    HTML,
    TEXT
}
