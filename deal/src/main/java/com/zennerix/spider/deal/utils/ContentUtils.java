/*
 * Finds a declared charset in raw page bytes: it decodes them with the platform default charset
 * and matches the first meta tag that contains charset=.
 */
package com.zennerix.spider.deal.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentUtils {
    /**
     * 获取网页源码中的页面编码
     *
     * @param sbf
     * @return
     */
    public static String getPageCharset(byte[] sbf) {
        String charset = null;
        String regex = "<meta[^>]*?charset=([\"\\']?)([a-zA-z0-9\\-\\_]+)(\\1)[^>]*?>";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(new String(sbf));
        // Group 2 holds the name, and group 1 holds an optional quote that group 3 must repeat;
        // null is returned when no meta tag matches.
        if (m.find()){
            if ( m.groupCount() >= 2){
                    charset = m.group(2);
            }
        }
        return charset;
    }

}
