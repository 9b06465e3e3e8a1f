/*
 * Registered as cleanAllTag, a condition handler that strips every HTML tag from non-blank content
 * and keeps only its text.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.safety.Whitelist;
import org.springframework.stereotype.Component;

@Component("cleanAllTag")
public class CleanAllTagHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String conditionValue,String url) {

        // Blank or null content is returned unchanged, so Jsoup never sees it.
        if (StringUtils.isNotBlank(content)) {
            content = Jsoup.clean(content, Whitelist.none());
        }
        return content;
    }
}
