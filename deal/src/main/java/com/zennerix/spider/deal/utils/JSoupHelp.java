/*
 * Thin helpers over jsoup for turning HTML fragments into documents.
 */
package com.zennerix.spider.deal.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class JSoupHelp {

    /**
     * 将html片段解析为文档
     * 
     * @param bodyHtml
     * @return
     */
    public static Document parseStr(String bodyHtml) {
        // jsoup treats the input as body content, so a bare fragment comes back wrapped in a full
        // html/head/body document.
        return Jsoup.parseBodyFragment(bodyHtml);
    }
    
    /**
     * 
     * @param bodyHtml
     * @param cssQuery
     * @return
     */
    public static Element select(String bodyHtml, String cssQuery) {
        return null;
    }
    
}
