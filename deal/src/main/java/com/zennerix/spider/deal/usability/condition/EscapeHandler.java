/*
 * Registered as escape, a condition handler that decodes Java-style escape sequences and then HTML
 * entities in non-blank content.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

/**
 * java编码解码
 */
@Component("escape")
public class EscapeHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String conditionValue,String url) {
        if (StringUtils.isNotBlank(content)) {
            // Java escapes are undone first, so any HTML entity they produce is also decoded by
            // the next line.
            content = StringEscapeUtils.unescapeJava(content);
            content = StringEscapeUtils.unescapeHtml(content);
        }
        return content;
    }
}
