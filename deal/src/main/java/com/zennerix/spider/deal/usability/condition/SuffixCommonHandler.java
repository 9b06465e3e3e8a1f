/*
 * Registered as suffix, a handler that appends the condition value to non-blank content; blank
 * content comes back unchanged.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("suffix")
public class SuffixCommonHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String conditionValue,String url) {
        if (StringUtils.isBlank(content)) {
            return content;
        }
        // Example: content "abc" and condition "-x" give "abc-x".
        content = content + conditionValue;
        return content;
    }
}
