/*
 * Applies a URL rule's extraction expression to page HTML through either the regex or the Jsoup
 * helper, and screens page text for embedded video. parseHtmlStr and parseHtmlList dispatch the
 * same way: a missing tool code falls back to regex, and RegexUtils or JsoupUtils first parse the
 * rule text into selector objects before running them on the page. filterPageInfo also reads the
 * static filterMap, which maps URL fragments to page markers and is filled once when the class
 * loads.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.constant.processor.AnalyticalToolsEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.deal.config.JsoupName;
import com.zennerix.spider.deal.config.RegexName;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnalyzeUtils {
    public static String parseHtmlStr(String pageInfo, UrlRuler urlRuler) {
        // A null rule gives an empty string; a tool code that is neither regex nor Jsoup also
        // leaves it empty, because no branch matches.
        String content = "";
        if (null == urlRuler) {
            return content;
        }
        String analyticalTools = urlRuler.getAnalyticalTools();
        if (StringUtils.isEmpty(analyticalTools)) {
            analyticalTools = AnalyticalToolsEnum.REGEX.getCode();
        }
        if (AnalyticalToolsEnum.REGEX.getCode().equals(analyticalTools)) {
            List<List<RegexName>> regexNames = RegexUtils.getRegex(urlRuler.getRuler());
            content = RegexUtils.parseHtmlStr(pageInfo, regexNames);
        }
        if (AnalyticalToolsEnum.JSOUP.getCode().equals(analyticalTools)) {
            List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
            content = JsoupUtils.select(pageInfo, jsoupList);
        }
        return content;
    }

    public static List<String> parseHtmlList(String pageInfo, UrlRuler urlRuler) {
        List<String> contentList = Lists.newArrayList();
        // A null rule or an unknown tool code returns this empty mutable list.
        if (null == urlRuler) {
            return contentList;

        }
        String analyticalTools = urlRuler.getAnalyticalTools();
        if (StringUtils.isEmpty(analyticalTools)) {
            analyticalTools = AnalyticalToolsEnum.REGEX.getCode();
        }
        if (AnalyticalToolsEnum.REGEX.getCode().equals(analyticalTools)) {
            List<List<RegexName>> regexNames = RegexUtils.getRegex(urlRuler.getRuler());
            contentList = RegexUtils.parseHtmlList(pageInfo, regexNames);
        } else if (AnalyticalToolsEnum.JSOUP.getCode().equals(analyticalTools)) {
            List<JsoupName> jsoupList = JsoupUtils.getJsoup(urlRuler.getRuler());
            contentList = JsoupUtils.selectList(pageInfo, jsoupList);
        }
        return contentList;
    }

    //过滤需要舍弃的网页正文关键词
    private static Map<String, String> filterMap = Maps.newHashMap();

    static {
        filterMap.put("m.sohu.com", "class=\"place_video\"");
        filterMap.put("toutiao.com", "视频加载中");
        // The doubled backslash keeps the escape text literally, so this marker matches pages that
        // carry the escaped form rather than the decoded characters.
        filterMap.put("m.toutiao.com", "\\u89c6\\u9891\\u52a0\\u8f7d\\u4e2d");
        filterMap.put("news.newsxc.com/xuancheng", "src=\"http://www.newsxc.com/m2o/livmedia.php");
    }

    /**
     * 过滤不需吸收的页面内容，包括公众号视频、包含未提取的视频等
     * @param processorEnum
     * @param url
     * @param pageInfo
     * @return
     */
    public static String filterPageInfo(ProcessorEnum processorEnum, String url, String pageInfo) {
        String msg = "";
        // Script blocks are removed first, so video markup written inside scripts is not counted.
        String checkPage = pageInfo.replaceAll("<script.*?</script>", "");
        // WeChat processors check only the video iframe; other processors also check for a closing
        // video tag and then for the site markers.
        if (ProcessorEnum.WECHAT.equals(processorEnum) || ProcessorEnum.WECHATNEWS.equals(processorEnum)) {
            if (checkPage.matches(".*?<iframe class=\"video_iframe\".*?")) {
                msg = msg + "公众号内容包含视频;";
            }
        } else {
            if (checkPage.matches(".*?</video>.*?") || checkPage.matches(".*?<iframe class=\"video_iframe\".*?")) {
                msg = msg + "页面内容包含视频;";
            }
            // Site markers are checked only when no generic video was found, so at most one reason
            // is appended.
            if (StringUtils.isBlank(msg)) {
                for (Map.Entry<String, String> entry : filterMap.entrySet()) {
                    if (url.contains(entry.getKey()) && checkPage.contains(entry.getValue())) {
                        msg = msg + "网页内容包含视频;";
                        break;
                    }
                }
            }
        }
        // An empty string means the page is kept; otherwise the result is a reason text ending in
        // a semicolon.
        return msg;

    }
}
