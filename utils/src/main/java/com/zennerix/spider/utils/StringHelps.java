/*
 * Reads or sets one top-level key of a JSON object text with fastjson, treating null or blank text
 * as an empty object.
 */
package com.zennerix.spider.utils;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * json字符串参数工具
 */
public class StringHelps {

    /**
     * 设置json字符串中的key，返回新的json字符串
     */
    public static String updateJsonObject(String json, String key, Object value) {
        JSONObject jsonObject = StringUtils.isBlank(json) ? new JSONObject() : JSONObject.parseObject(json);
        // fastjson leaves out null values when writing by default, so setting a key to null
        // removes it: {"a":1} with a=null gives {}.
        jsonObject.put(key, value);
        return jsonObject.toJSONString();
    }

    /**
     * 取json字符串中key的值，没有时返回null
     */
    public static Object getFromJsonObject(String json, String key) {
        if (StringUtils.isBlank(json)) {
            return null;
        }
        // Null for an absent key and for a key holding JSON null alike.
        return JSONObject.parseObject(json).get(key);
    }
}
