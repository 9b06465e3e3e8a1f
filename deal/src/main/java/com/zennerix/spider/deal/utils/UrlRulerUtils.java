/*
 * Applies UrlRuler settings to scraped text. Values are extracted through AnalyUtils, and each raw
 * value then goes through conditionValue: Java unescape, default, replacement, prefix and suffix,
 * next page, time conversion and HTML unescape, in that order. The image methods build on this.
 * They pass each extracted image URL to uploadImgUtil.getOSSUrl, then collect the returned URLs,
 * rewrite them into the page text, or map them as img tags by numeric position. As a Spring
 * component, the class needs uploadImgUtil injected before either image method can run.
 */
package com.zennerix.spider.deal.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.utils.UploadImgUtil;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UrlRulerUtils {

    private static Logger logger = LoggerFactory.getLogger(UrlRulerUtils.class);

    @Autowired
    private UploadImgUtil uploadImgUtil;

    /**
     * 解析结果列表
     * 
     * @param regexInfo
     * @param urlRuler
     * @return
     */
    public List<String> parseValue(String regexInfo, UrlRuler urlRuler) {
        // Returns an empty list, never null, when the rule, its ruler text or the input is blank.
        List<String> contentList = Lists.newArrayList();
        if (null != urlRuler && StringUtils.isNotBlank(urlRuler.getRuler()) && StringUtils.isNotBlank(regexInfo)) {
            List<String> content = AnalyUtils.parseHtmlList(regexInfo, urlRuler);
            if (null != content && content.size() > 0) {
                for (String cont : content) {
                    // Values left blank after processing are dropped; a configured defaultValue
                    // replaces a blank extract before this check.
                    cont = conditionValue(cont, urlRuler);
                    if (StringUtils.isNotBlank(cont)) {
                        contentList.add(cont);
                    }
                }
            }
        }
        return contentList;
    }

    /**
     * 规则处理值
     * 
     * @param content
     * @param urlRuler
     * @return
     */
    public String conditionValue(String content, UrlRuler urlRuler) {
        // 转义
        content = StringEscapeUtils.unescapeJava(content);
        // A blank value stops processing here: a set defaultValue is returned as is, with no
        // replacement, prefix, suffix or later step, and otherwise the blank or null value comes
        // back.
        if (StringUtils.isBlank(content)) {
            if (StringUtils.isNotBlank(urlRuler.getDefaultValue())) {
                return urlRuler.getDefaultValue();
            }
            return content;
        }
        // 替换：_:_ 分割多个替换规则，_=_ 分割替换前后的内容
        if (StringUtils.isNotBlank(urlRuler.getReplacement())) {
            // Example rule "a_=_b_:_c_=_" replaces regex a with b and then removes every match of
            // c; entries without _=_ are ignored.
            String[] replace = urlRuler.getReplacement().split("_:_");
            for (String rep : replace) {
                // 分割替换前后
                String[] replacement = rep.split("_=_");
                // Both parts are regular expressions for replaceAll. A trailing _=_ leaves one
                // part because split drops trailing empty strings.
                if (rep.indexOf("_=_") != -1) {
                    if (replacement.length == 1) {
                        // 1--则全部都替换成空
                        content = content.replaceAll(replacement[0], "");
                    } else if (replacement.length == 2) {
                        // 2--将1替换成2
                        content = content.replaceAll(replacement[0], replacement[1]);
                    } else {
                        // Reached when an entry holds more than one _=_; for example "a_=_b_=_c"
                        // splits into three parts, and that entry is skipped.
                        logger.error("【规则替换】规则有误，替换规则为:{}", urlRuler.getReplacement());
                    }
                }
            }
        }
        // 加前缀
        if (StringUtils.isNotBlank(urlRuler.getPrefix())) {
            // Prefix and suffix are added before the next-page and time steps, so those steps see
            // the decorated string.
            content = urlRuler.getPrefix() + content;
        }
        // 加后缀
        if (StringUtils.isNotBlank(urlRuler.getSuffix())) {
            content = content + urlRuler.getSuffix();
        }
        // 处理下一页
        if (StringUtils.isNotBlank(urlRuler.getNextPagePara()) && !"0".equals(urlRuler.getNextPagePara().trim())) {
            // Skipped when nextPagePara is blank or is "0" after trimming.
            content = StringHelp.analysisNextPage(content, urlRuler.getNextPagePara());
        }
        // 转换时间 秒转为正常时间 timePatter=0/毫秒时间格式/yyyy-MM-dd HH:mm:ss
        if (StringUtils.isNotBlank(urlRuler.getTimePatter())) {
            if (!urlRuler.getTimePatter().equals("0")) {
                // Several input patterns can be given, separated by _:_. They are tried in order,
                // and the first one that gives a non-blank result wins.
                String[] patter = urlRuler.getTimePatter().split("_:_");
                String timeTemp = "";
                for (String pat : patter) {
                    try {
                        timeTemp = StringHelp.convertDateStrToStr(content.trim(), pat, "yyyy-MM-dd HH:mm:ss");
                        if (StringUtils.isNotBlank(timeTemp)) {
                            break;
                        }
                    } catch (Exception e) {}
                }
                // If no pattern parses, the failures are swallowed and the value stays as it was.
                if (StringUtils.isNotBlank(timeTemp)) {
                    content = timeTemp;
                }
            } else {
                // 当值为0时 将值转换成毫秒级，不是时间戳时保留原值
                String timestamp = content.trim();
                // A value of 10 characters is taken as seconds and padded with three zeros to
                // milliseconds; values of any other length are passed on as they are.
                if (timestamp.length() == 10) {
                    timestamp = timestamp + "000";

                }
                try {
                    // Non-numeric text makes Long.valueOf throw; the exception is swallowed and
                    // the original value is kept.
                    content = StringHelp.convertTimestampToStr(Long.valueOf(timestamp));
                } catch (Exception e) {}
            }
        }
        // 需要转换成Html格式
        if (null != urlRuler.getEscapeHtml() && 1 == urlRuler.getEscapeHtml().shortValue()) {
            // Only an escapeHtml of exactly 1 decodes HTML entities; null or any other number
            // leaves them in place.
            content = StringEscapeUtils.unescapeHtml4(content);
        }
        return content;
    }

    /**
     * 取前any个url，以;拼接
     * 
     * @param imgUrls
     * @param any
     * @return
     */
    public String getAnyImgUrl(List<String> imgUrls, int any) {
        // Joins the first any URLs with ';'; for example, [a, b, c] with any=2 gives "a;b". A null
        // or empty list, or any <= 0, gives an empty string.
        if (null != imgUrls && imgUrls.size() > 0) {
            StringBuffer imgUrl = new StringBuffer();
            int i = 0;
            for (String url : imgUrls) {
                if (i >= any) {
                    break;
                }
                imgUrl.append(url).append(";");
                i++;
            }
            if (imgUrl.length() > 0) {
                imgUrl.setLength(imgUrl.length() - 1);
                return imgUrl.toString();
            }
            return "";
        }
        return "";
    }

    /**
     * 解析并返回内容中的图片列表
     * 
     * @param contentImgUrlMap
     * @param imgUrlRuler
     * @param keyUrlRuler
     * @param valueUrlRuler
     * @param fromInfo
     * @param serialNum
     * @return
     */
    public List<String> parseImageInfo(Map<Integer, String> contentImgUrlMap,
            UrlRuler imgUrlRuler, UrlRuler keyUrlRuler, UrlRuler valueUrlRuler, String fromInfo, String serialNum) {
        List<String> imgUrls = Lists.newArrayList();
        // A null array, from a blank extract or invalid JSON, gives an empty result and leaves the
        // map unchanged.
        JSONArray imageInfo = getImgInfo(fromInfo, imgUrlRuler);
        if (null != imageInfo) {
            for (int i = 0; i < imageInfo.size(); i++) {
                JSONObject jsonObject = imageInfo.getJSONObject(i);
                try {
                    // Here the key and value rulers name JSON fields of each object rather than
                    // extraction rules; a missing field reads as null.
                    String key = jsonObject.getString(keyUrlRuler.getRuler());
                    String value = jsonObject.getString(valueUrlRuler.getRuler());
                    key = conditionValue(key, keyUrlRuler);
                    value = conditionValue(value, valueUrlRuler);
                    if (StringUtils.isNotBlank(value)) {
                        // 上传到oss
                        String ossUrl = uploadImgUtil.getOSSUrl(value, serialNum);
                        if (StringUtils.isNotBlank(ossUrl)) {
                            // The URL is collected even when the key is not numeric, or when the
                            // key is too large for an int and makes Integer.valueOf throw
                            // afterwards.
                            imgUrls.add(ossUrl);
                            // 将图片替换成标签
                            if (StringUtils.isNumeric(key)) {
                                ossUrl = parseImageLabel(ossUrl);
                                // Keys are positions in contentImgUrlMap, so a repeated key
                                // overwrites the earlier img tag.
                                contentImgUrlMap.put(Integer.valueOf(key), ossUrl);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure, such as a null key or value rule, skips only the current element.
                    e.printStackTrace();
                }
            }
        }
        return imgUrls;
    }

    /**
     * 解析出内容中的img标签并处理上传到oss
     * 
     * @param regexInfo
     * @param newUrls
     * @param urlRuler
     * @param serialNum
     * @return
     */
    public String parseImgUrl(String regexInfo, List<String> newUrls, UrlRuler urlRuler, String serialNum) {
        // A null newUrls is replaced by a local list, so in that case the caller does not see the
        // uploaded URLs.
        if (null == newUrls) {
            newUrls = Lists.newArrayList();
        }
        if (null != urlRuler && StringUtils.isNotBlank(urlRuler.getRuler()) && StringUtils.isNotBlank(regexInfo)) {
            List<String> imgCont = AnalyUtils.parseHtmlList(regexInfo, urlRuler);
            if (null != imgCont && imgCont.size() > 0) {
                for (String url : imgCont) {
                    String imgUrl = conditionValue(url, urlRuler);
                    if (StringUtils.isNotBlank(imgUrl)) {
                        // 上传到oss
                        String ossUrl = uploadImgUtil.getOSSUrl(imgUrl, serialNum);
                        if (StringUtils.isNotBlank(ossUrl)) {
                            newUrls.add(ossUrl);
                            // Replaces every literal occurrence of the raw extracted match, not
                            // the processed URL, with the returned URL.
                            regexInfo = regexInfo.replace(url, ossUrl);
                        }
                    }
                }
            }
        }
        return regexInfo;
    }

    /**
     * 将图片转为图片标签
     * 
     * @param imgUrl
     * @return
     */
    private String parseImageLabel(String imgUrl) {
        if (StringUtils.isBlank(imgUrl)) {
            return "";
        }
        // Builds a full-width tag with a single-quoted src, for example <img width='100%' src='u'
        // />.
        StringBuffer label = new StringBuffer();
        label.append("<img width='100%' ");
        label.append("src='").append(imgUrl).append("'");
        label.append(" />");
        return label.toString();
    }

    /**
     * 获取图片信息根据urlruler
     * 
     * @param fromInfo
     * @param urlRuler
     * @return
     */
    private JSONArray getImgInfo(String fromInfo, UrlRuler urlRuler) {
        // The rule must extract JSON array text; a blank extract or a parse failure gives null.
        String imageInfo = AnalyUtils.parseHtmlStr(fromInfo, urlRuler);
        if (StringUtils.isNotBlank(imageInfo)) {
            try {
                return JSONArray.parseArray(imageInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

}
