/*
 * Registered as prefix, a handler that puts text in front of non-blank content: the page URL when
 * the condition is "1", otherwise the condition value itself.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("prefix")
public class PrefixCommonHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String conditionValue,String url) {
        if (StringUtils.isBlank(content)) {
            return content;
        }
        // Example: condition "/img/" and content "a.png" give "/img/a.png".
        if ("1".equals(conditionValue)) {
            content = url + content;
        } else {
            content = conditionValue + content;
        }
        return content;
    }
}
