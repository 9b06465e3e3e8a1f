/*
 * Registered as default, a condition handler that puts in the configured value when the extracted
 * content is blank.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 默认值处理器
 */
@Component("default")
public class DefaultCommonHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String defaultValue,String url) {
        // A blank default never replaces anything, so blank content with a blank default comes
        // back as it was.
        if (StringUtils.isBlank(content)&&StringUtils.isNotBlank(defaultValue)) {
            content = defaultValue;
        }
        return content;
    }
}
