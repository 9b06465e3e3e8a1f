/*
 * Rebuilds a news page's article body from the JSON in the page's inline window.__initData script
 * before handing off to the generic HTML detail handling. Items in the "content" array become
 * paragraphs (type cnt_article, from desc) or img tags (type img_url), and other types are
 * ignored. The rebuilt HTML replaces the cnt_html value inside the JSON text, Java escapes are
 * undone, and that JSON text, not the original page, is passed to the parent's dealContent. If any
 * step finds nothing, null is returned and the parent is not called.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.utils.RegexUtils;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 腾讯新闻详情页的处理
 */
@Service("TENCENTNEWS_DETAIL")
public class TencentNewsDetailServiceImpl extends HtmlUrlDetailServiceImpl {

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {

        //取出<script>window.__initData = {...};</script> 块中的数据，
        //按其中的content数组重新拼出图文内容并替换cnt_html

        pageInfo = contentReplaceImage(pageInfo);

        // Null from the rebuild means the script block, the content array, or cnt_html was
        // missing.
        if (StringUtils.isBlank(pageInfo)) {
            return null;
        }

        return super.dealContent(processorParameter, pageInfo, rulerMap, urlConfig);
    }


    private String contentReplaceImage(String pageInfo) {

        String pageTemp = RegexUtils.getMatchingStr(pageInfo, "<script>window.__initData = (.*?);</script>", 1);

        if (StringUtils.isBlank(pageTemp)) {
            return null;
        }
        JSONArray content;
        try {
            content = JSONObject.parseObject(pageTemp).getJSONObject("content").getJSONArray("content");
        } catch (Exception e) {
            return null;
        }
        if (CollectionUtils.isEmpty(content)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < content.size(); i++) {

            JSONObject jsonObject = content.getJSONObject(i);
            // A null item or a blank type aborts the whole rebuild, not just that item.
            if (jsonObject == null) {
                return null;
            }
            String type = jsonObject.getString("type");
            if (StringUtils.isBlank(type)) {
                return null;
            }
            if (type.equals("cnt_article")) {
                sb.append("<p>").append(jsonObject.getString("desc")).append("</p>");
            }
            if (type.equals("img_url")) {
                // The image URL is read by regex from the item's JSON text rather than by field
                // lookup.
                String imgUrl = RegexUtils.getMatchingStr(jsonObject.toString(), "\"img_url\":\"(.*?)\"", 1);
                sb.append("<img src=\"").append(imgUrl).append("\"/>");
            }
        }

        String replaceTemp = RegexUtils.getMatchingStr(pageTemp, "\"cnt_html\":\"(.*?)\",", 1);

        if (StringUtils.isBlank(replaceTemp)) {
            return null;
        }

        // This is a literal replace of every occurrence of the cnt_html text.
        pageTemp = pageTemp.replace(replaceTemp, sb.toString());

        return StringEscapeUtils.unescapeJava(pageTemp);
    }


}
