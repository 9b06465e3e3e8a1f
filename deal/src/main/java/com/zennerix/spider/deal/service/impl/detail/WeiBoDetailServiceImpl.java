/*
 * Prepares a Weibo status page for the inherited HTML detail extraction by taking the render data
 * JSON out of the page and folding the post's large images into its text. Reposts, pages without
 * that data and malformed JSON yield null, and dealContent then returns null without calling the
 * parent. Otherwise the parent parses the patched JSON text, not the original HTML.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.utils.RegexUtils;

import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 微博多图解析
 *
 */
@Service("WEIBO_DETAIL")
public class WeiBoDetailServiceImpl extends HtmlUrlDetailServiceImpl {

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap,UrlConfig urlConfig) {

        pageInfo = contentReplaceImage(pageInfo);

        if (StringUtils.isBlank(pageInfo)) {
            return null;
        }
        return super.dealContent(processorParameter, pageInfo, rulerMap,urlConfig);
    }

    private String contentReplaceImage(String pageInfo) {

        // Captures what sits between the brackets of var $render_data = [...][0], the first array
        // element.
        String pageTemp = RegexUtils.getMatchingStr(pageInfo, "var \\$render_data = \\[(.*?)]\\[0]", 1);
        if (StringUtils.isBlank(pageTemp)) {
            return null;
        }
        JSONObject pageJson;
        try {
            pageJson = JSONObject.parseObject(pageTemp);
            if (null == pageJson) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        JSONObject status = pageJson.getJSONObject("status");
        if (null == status) {
            return null;
        }


        // Any retweeted_status object marks a repost, which is rejected.
        JSONObject retweetedStatus = status.getJSONObject("retweeted_status");
        if (null != retweetedStatus && StringUtils.isNotBlank(retweetedStatus.toString())) {
            return null;
        }

        JSONArray pics = status.getJSONArray("pics");
        if (CollectionUtils.isEmpty(pics)) {
            // A status without pictures is passed on unchanged.
            return pageTemp;
        }

        // The text value is found by regex on the raw JSON, so it matches the first "text": "...",
        // occurrence and keeps any escape sequences as written.
        String replaceTemp = RegexUtils.getMatchingStr(pageTemp, "\"text\": \"(.*?)\",", 1);
        if (StringUtils.isBlank(replaceTemp)) {
            return null;
        }

        StringBuffer sb = new StringBuffer(replaceTemp);
        // A null picture entry rejects the whole page, while a missing large object or url stops
        // adding tags but keeps those already appended; with three pics where the second lacks
        // large, only the first image is added.
        for (int i = 0; i < pics.size(); i++) {
            JSONObject pic = pics.getJSONObject(i);
            if (null == pic) {
                return null;
            }
            JSONObject large = pic.getJSONObject("large");
            if (null == large) {
                break;
            }
            String imgUrl = large.getString("url");
            if (StringUtils.isBlank(imgUrl)) {
                break;
            }
            sb.append("<img src=\"").append(imgUrl).append("\">");
        }
        // replace swaps every occurrence of the original text in the JSON string, and the result
        // stays JSON text rather than HTML.
        pageTemp = pageTemp.replace(replaceTemp, sb.toString());
        return pageTemp;
    }
}
