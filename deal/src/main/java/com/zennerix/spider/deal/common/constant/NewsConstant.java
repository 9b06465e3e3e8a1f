/*
 * Holds a fixed lookup from the label text shown on a page to the value stored for it.
 */
package com.zennerix.spider.deal.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 新闻常量
 */
public class NewsConstant {

    /**
     * 页面上的标签文字 -> news.label 存储值
     */
    public static final Map<String, String> LABEL_Map;

    static {
        Map<String, String> labels = new HashMap<>();
        labels.put("原创", "original");
        labels.put("转载", "reprint");
        labels.put("推荐", "recommend");
        labels.put("热门", "hot");
        labels.put("置顶", "top");
        // Wrapped as unmodifiable, so any put on LABEL_Map throws UnsupportedOperationException; a
        // label missing from the map gives null from get.
        LABEL_Map = Collections.unmodifiableMap(labels);
    }
}
