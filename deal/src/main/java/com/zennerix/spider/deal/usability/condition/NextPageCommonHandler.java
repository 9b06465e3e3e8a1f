/*
 * Registered as nextPage, a handler that ignores the content and returns the page URL, rewritten
 * through StringHelp.analysisNextPage.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.springframework.stereotype.Component;

@Component("nextPage")
public class NextPageCommonHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String conditionValue,String url) {
        // Only the exact condition "0" skips the rewrite; any other value, null included, is
        // passed to the helper.
        if (!"0".equals(conditionValue)) {
            url = StringHelp.analysisNextPage(url, conditionValue);
        }
        return url;
    }
}
