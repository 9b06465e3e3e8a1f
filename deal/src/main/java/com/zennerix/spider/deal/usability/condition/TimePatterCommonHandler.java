/*
 * Registered as timePatter, a handler that converts a time string through StringHelp, with the
 * mode chosen by the first _:_-separated entry of the condition. If no mode gives a result, each
 * entry is tried as a date pattern that yields yyyy-MM-dd HH:mm:ss. The content is replaced only
 * when some conversion returns non-blank text.
 */
package com.zennerix.spider.deal.usability.condition;

import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component("timePatter")
public class TimePatterCommonHandler extends AbstractConditionHandler {
    @Override
    public String handle(String content, String patters,String url) {
        // Modes: "0" reads epoch digits, "1" goes to convertTimestampByBefore, "2" parses the text
        // with the Date(String) constructor.
        String[] patter = patters.split("_:_");
        String timeTemp = "";
        if("2".equals(patter[0])){
            timeTemp = new Date(content.trim()).getTime()+"";
            timeTemp = StringHelp.convertTimestampToStr(Long.valueOf(timeTemp));
        }
        if ("0".equals(patter[0])) {
            timeTemp = content;
            // Ten digits are taken as seconds and padded to milliseconds, so 1600000000 becomes
            // 1600000000000; text that is not a number makes Long.valueOf throw, and nothing here
            // catches it.
            if (timeTemp.length() == 10) {
                timeTemp = timeTemp + "000";
            }
            timeTemp = StringHelp.convertTimestampToStr(Long.valueOf(timeTemp));

        } else if ("1".equals(patter[0])) {
            timeTemp = StringHelp.convertTimestampByBefore(content);
        }
        if (StringUtils.isBlank(timeTemp)) {
            // Every entry except "1" is tried as a source pattern, a leading "0" or "2" included;
            // exceptions are swallowed, and the first non-blank result ends the loop.
            for (String pat : patter) {
                //处理其他以"_:_"拼接的类型
                if(!"1".equals(pat)&&!"_:_".equals(pat)) {
                    try {
                        timeTemp = StringHelp.convertDateStrToStr(content.trim(), pat, "yyyy-MM-dd HH:mm:ss");
                        if (StringUtils.isNotBlank(timeTemp)) {
                            break;
                        }
                    }catch (Exception e){}
                }
            }
        }
        if (StringUtils.isNotBlank(timeTemp)) {
            content = timeTemp;
        }
        return content;
    }
}
