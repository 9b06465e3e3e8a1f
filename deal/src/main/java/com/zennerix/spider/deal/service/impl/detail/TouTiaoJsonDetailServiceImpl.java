/*
 * Turns a Toutiao article-detail JSON response into a flat map of article fields, or returns null
 * when the page fails the shared page-info check, has no data, is not flagged as a PGC article, or
 * has an unconvertible publish time. After parsing, the content goes through four steps in order:
 * the "content" ruler, image upload with URL replacement, the title/content filter strategies, and
 * final formatting. Each of the last three steps overwrites a map entry only when its output is
 * non-blank, so an empty result keeps the previous value.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.toutiao.ToutiaoDetailVo;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.deal.utils.RegexUtils;
import com.zennerix.spider.oss.model.ImageModel;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "TOUTIAO_DETAIL")
public class TouTiaoJsonDetailServiceImpl implements UrlDetailService {
    private final Logger LOG = LoggerFactory.getLogger(TouTiaoJsonDetailServiceImpl.class);
    @Autowired
    ContentUtil contentUtil;
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private ImageProcessor imageProcessor;
    @Autowired
    private FilterStrategyService filterStrategyService;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        // A non-blank message means the raw page was rejected, so a failure is logged to the
        // monitor and null is returned before any JSON parsing.
        String msg = AnalyzeUtils.filterPageInfo(processorParameter.getProcessorEnum(),
                processorParameter.getUrl(), pageInfo);
        if(StringUtils.isNotBlank(msg)){
            LOG.warn(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS",
                    processorParameter, ErrorEnum.DEAL_PAGE_INFO_ERROR, msg));
            return null;
        }
        ToutiaoDetailVo toutiaoDetailVo = JSONObject.parseObject(pageInfo, ToutiaoDetailVo.class);
        if (Objects.isNull(toutiaoDetailVo) || Objects.isNull(toutiaoDetailVo.getData())) {
            return null;
        }
        // Only articles whose PGC-article flag evaluates to true are kept; every other item yields
        // null rather than a partial map.
        if(!Boolean.valueOf(toutiaoDetailVo.getData().getIsPgcArticle())){
            return null;
        }
        Map<String, String> contentMap = Maps.newHashMap();
        String title = toutiaoDetailVo.getData().getTitle();
        String content = toutiaoDetailVo.getData().getContent();
        content = urlRulerProcessor.conditionValue(content, rulerMap.get("content"), "");
        // Group 1 is the text between "/i" and "/info/" in the request URL, e.g. ".../i6543/info/"
        // gives "6543"; without a match no comment_url is added.
        String touTiaoId = RegexUtils.getMatchingStr(processorParameter.getUrl(), "/i(.*?)/info/", 1);
        String source = toutiaoDetailVo.getData().getSource();
        String deployTime;
        try {
            // The publish time is scaled by 1000, which treats it as seconds and converts it to
            // milliseconds before formatting; any conversion failure drops the whole article.
            deployTime = StringHelp.convertTimestampToStr(toutiaoDetailVo.getData().getPublishTime() * 1000L);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        contentMap.put("title", title);
        contentMap.put("content", content);
        contentMap.put("deploy_time", deployTime);
        contentMap.put("source", source);
        if(StringUtils.isNotBlank(touTiaoId)){
            // The same id serves as both group_id and item_id, and the link asks for the first
            // page of 20 comments.
            contentMap.put("comment_url",
                    "https://www.toutiao.com/api/comment/list/?group_id=" + touTiaoId + "&item_id=" + touTiaoId
                            + "&offset=0&count=20");
        }
        String cleanUrl = StringHelp.clearUrl(processorParameter.getUrl());
        contentMap.put("channel", urlConfig.getChannel());
        contentMap.put("urlClean", cleanUrl);
        contentMap.put("region", urlConfig.getRegion());
        // Images are handled only when an "img_url" ruler with a non-blank rule exists and the
        // content is non-blank; otherwise the map keeps the ruler-processed content without an
        // img_url key.
        content = contentMap.get("content");
        UrlRuler imgUrlRuler = rulerMap.get("img_url");
        if (null != imgUrlRuler && StringUtils.isNotBlank(imgUrlRuler.getRuler()) && StringUtils.isNotBlank(content)) {
            Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler,
                    processorParameter.getSerialNum(), false);

            // Runs on the original content, since image URLs are replaced only on the next line.
            String imgUrl = imageProcessor.getAnyImgUrl(content, imageMap,
                    4, true, false);
            // The rewritten content goes into the map only when it is non-blank, so a blank
            // replacement result leaves the pre-upload content in place.
            content = imageProcessor.replaceImgUrl(content, imageMap);
            if (StringUtils.isNotBlank(imgUrl)) {
                contentMap.put("img_url", imgUrl);
            }
            if (StringUtils.isNotBlank(content)) {
                contentMap.put("content", content);
            }
        }
        // Re-read from the map so that the filters see the image-rewritten content when that step
        // ran.
        title = contentMap.get("title");
        content = contentMap.get("content");

        title = filterStrategyService.filter(title, FilterStrategyContent.TITLE);
        content = filterStrategyService.filter(content, FilterStrategyContent.CONTENT);
        // A filter that returns blank does not erase the field; the unfiltered value stays in the
        // map.
        if(StringUtils.isNotBlank(title)){
            contentMap.put("title", title);
        }
        if(StringUtils.isNotBlank(content)){
            contentMap.put("content", content);
        }
        content = contentMap.get("content");
        // Formatting runs last, on the filtered content, and again only replaces the entry when
        // the result is non-blank.
        content = contentUtil.AbstractFormatContent(content);
        if(StringUtils.isNotBlank(content)){
            contentMap.put("content", content);
        }
        // The map can hold title, content, deploy_time, source, channel, urlClean and region, plus
        // comment_url and img_url when they were produced.
        return contentMap;
    }
}
