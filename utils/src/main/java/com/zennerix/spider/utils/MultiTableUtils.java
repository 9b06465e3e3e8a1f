/*
 * Lists the names of the sharded tables, suffixes 0 to 9 in order. Each call builds a new mutable
 * list, so callers may change it freely.
 */
package com.zennerix.spider.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分表的内容表名(按 id 对 10 取模分表)
 */
public class MultiTableUtils {

    /**
     * Sets how many suffixes every list gets.
     */
    private static final int TABLE_COUNT = 10;

    /**
     * 新闻表 news_0 .. news_9
     */
    public static List<String> getNewsTableList() {
        return tableList("news_");
    }

    /**
     * 微信新闻表 wechat_news_0 .. wechat_news_9
     */
    public static List<String> getWechatNewsTableList() {
        return tableList("wechat_news_");
    }

    /**
     * 微信新闻表及公众号文章表 news_wechat
     */
    public static List<String> getFullWechatNewsTableList() {
        List<String> tables = getWechatNewsTableList();
        // The WeChat list is freshly built, so appending here gives 11 names without touching any
        // other list.
        tables.add("news_wechat");
        return tables;
    }

    private static List<String> tableList(String prefix) {
        List<String> tables = new ArrayList<>();
        for (int i = 0; i < TABLE_COUNT; i++) {
            tables.add(prefix + i);
        }
        return tables;
    }
}
