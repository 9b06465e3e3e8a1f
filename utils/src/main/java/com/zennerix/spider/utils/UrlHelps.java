/*
 * Reads a URL's query into an ordered map of decoded names and values, and rewrites or adds one
 * parameter in the raw URL text. getUrlParam is a lookup in the getParamMap result.
 * updateParamByName works with a regex on the undecoded text and inserts the value without
 * encoding it.
 */
package com.zennerix.spider.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * url参数工具
 */
public class UrlHelps {

    public static String getUrlParam(String url, String name) {
        return getParamMap(url).get(name);
    }

    public static Map<String, String> getParamMap(String url) {
        Map<String, String> paramMap = new LinkedHashMap<>();
        if (StringUtils.isBlank(url)) {
            return paramMap;
        }
        String query = url.contains("?") ? StringUtils.substringAfter(url, "?") : url;
        query = StringUtils.substringBefore(query, "#");
        for (String pair : query.split("&")) {
            if (StringUtils.isBlank(pair)) {
                continue;
            }
            // A pair with no "=" gets an empty value. With a repeated name the last value wins, at
            // the first position: "a=1&a=2" gives a=2.
            paramMap.put(decode(StringUtils.substringBefore(pair, "=")), decode(StringUtils.substringAfter(pair, "=")));
        }
        return paramMap;
    }

    /**
     * 修改url中的参数值，没有该参数时加上
     */
    public static String updateParamByName(String url, String name, String value) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(name)) {
            return url;
        }
        // The fragment is split off first, so it is never searched, and it goes back at the very
        // end.
        String anchor = url.contains("#") ? "#" + StringUtils.substringAfter(url, "#") : "";
        String base = StringUtils.substringBefore(url, "#");
        // The name is quoted, so characters such as dots match literally. Only the first
        // occurrence, after ? or &, is replaced: "/p?a=1&b=2" with b=3 gives "/p?a=1&b=3".
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("([?&]" + java.util.regex.Pattern.quote(name) + "=)[^&]*").matcher(base);
        if (matcher.find()) {
            return base.substring(0, matcher.end(1)) + value + base.substring(matcher.end()) + anchor;
        }
        // An absent name is appended before the fragment: "/p#x" with a=1 gives "/p?a=1#x".
        return base + (base.contains("?") ? "&" : "?") + name + "=" + value + anchor;
    }

    private static String decode(String value) {
        try {
            // A + becomes a space. A malformed escape such as %zz throws IllegalArgumentException,
            // and the raw text is then kept.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
