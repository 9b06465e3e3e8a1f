/*
 * Registered as replace, a handler that applies a chain of regex replacements to non-blank
 * content, with every rule written in the condition value.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("replace")
public class ReplaceCommonHandler extends AbstractConditionHandler {
    private static final Logger LOG = LoggerFactory.getLogger(ReplaceCommonHandler.class);
    @Override
    public String handle(String content, String conditionValue, String url) {
        if (!StringUtils.isBlank(content)) {
            if (!StringUtils.isBlank(conditionValue)) {
                // Rules are separated by _:_ and run in order, each on the previous result; a rule
                // without _=_ is skipped silently.
                String[] replaceArray = conditionValue.split("_:_");
                for (String rep : replaceArray) {
                    if (rep.indexOf("_=_") != -1) {
                        // Pattern and replacement are split on _=_, and both go to replaceAll, so
                        // they follow regex and replacement syntax; "ab_=_" gives one part,
                        // because split drops trailing empty strings, so every match is deleted.
                        String[] replacement = rep.split("_=_");
                        if (replacement.length == 1) {
                            content = content.replaceAll(replacement[0], "");
                        } else if (replacement.length == 2) {
                            content = content.replaceAll(replacement[0], replacement[1]);
                        } else{
                            // Three or more parts only log a warning and leave the content as it
                            // is.
                            LOG.warn("[replace handler] the replace expression is error,url:{},conditionValue:{}",url,conditionValue);
                        }
                    }
                }
            }
        }
        return content;
    }
}
