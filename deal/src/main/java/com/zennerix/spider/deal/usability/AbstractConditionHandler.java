/*
 * Defines one content rewrite step: content, condition value and URL in, rewritten content out.
 */
package com.zennerix.spider.deal.usability;

public abstract class AbstractConditionHandler {

    public abstract String handle(String content, String value, String url);
}
