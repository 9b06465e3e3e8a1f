/*
 * String keys in snake_case, kept in one place so every user of a key spells it the same way.
 */
package com.zennerix.spider.constant.json;

public class JsonObjectParaConstant {

    public static final String JSONOBJECT = "json_object";
    public static final String PROCESSOR = "processor";
    public static final String PERSISTENCE = "persistence";
    public static final String URLTYPE = "url_type";

    /**
     * 临时存储数据
     */
    public static final String TEMPDATA = "temp_data";

}
