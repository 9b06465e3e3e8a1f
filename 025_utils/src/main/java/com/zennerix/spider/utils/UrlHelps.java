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
            paramMap.put(decode(StringUtils.substringBefore(pair, "=")), decode(StringUtils.substringAfter(pair, "=")));
        }
        return paramMap;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}
