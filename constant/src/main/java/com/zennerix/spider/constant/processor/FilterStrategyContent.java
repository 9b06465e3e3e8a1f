/*
 * A field name marked for Redis, plus integer selectors: 0 for title, 1 for content.
 */
package com.zennerix.spider.constant.processor;

public class FilterStrategyContent {
    public static final String REDIS_FIELD = "FILTER";
    public static final Integer TITLE = 0;
    public static final Integer CONTENT = 1;
}
