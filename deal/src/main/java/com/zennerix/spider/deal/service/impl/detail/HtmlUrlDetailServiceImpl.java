/*
 * Parses an HTML detail page into one field map by applying each configured UrlRuler, then adds
 * channel, region and the cleaned URL. It then processes images, filters title and content, and
 * formats the content. The page is first checked by AnalyzeUtils.filterPageInfo. A failed check,
 * or a blank value for a rule flagged as required, makes dealContent return null; otherwise it
 * returns the map rather than persisting it. The img_url rule is left out of field extraction and
 * used only for the image step.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.oss.model.ImageModel;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 处理html类网页的详情内容
 */
@Service("HTML_DETAIL")
public class HtmlUrlDetailServiceImpl implements UrlDetailService {
    private static final Logger LOG = LoggerFactory.getLogger(HtmlUrlDetailServiceImpl.class);

    @Autowired
    ContentUtil contentUtil;

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Autowired
    private ImageProcessor imageProcessor;

    @Autowired
    private FilterStrategyService filterStrategyService;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        //详情页格式验证
        String msg = AnalyzeUtils.filterPageInfo(processorParameter.getProcessorEnum(), processorParameter.getUrl(), pageInfo);
        // A non-blank message means the page failed validation; it is logged under the monitor
        // marker as a page-info error and the page is dropped.
        if (StringUtils.isNotBlank(msg)) {
            LOG.warn(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter, ErrorEnum.DEAL_PAGE_INFO_ERROR, msg));
            return null;
        }

        //按规则解析各字段
        Collection<UrlRuler> rulerList = rulerMap.values();
        Map<String, String> contentMap = Maps.newHashMap();
        for (UrlRuler urlRuler : rulerList) {
            // img_url is skipped here because its rule drives the image upload step further down.
            if ("img_url".equals(urlRuler.getKeyword())) {
                continue;
            }
            String content = "";
            // Rules with a blank ruler still go through conditionValue with an empty string, so
            // condition handling alone can supply a value. If conditionValue throws after parsing
            // succeeded, content keeps the parsed value; an exception from parsing leaves it
            // empty.
            try {
                if (StringUtils.isNotBlank(urlRuler.getRuler())) {
                    content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
                }
                //条件处理
                content = urlRulerProcessor.conditionValue(content, urlRuler, processorParameter.getUrl());
            } catch (Exception e) {
                LOG.error("[html detail content]deal content error-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(), processorParameter.getUrl(), e);
            }
            if (StringUtils.isBlank(content)) {
                // An emptyFlag of 1 marks the field as required, and its blank value discards the
                // whole page by returning null; other blank fields are logged and left out of the
                // map.
                if (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()) {
                    LOG.error("[html detail content]that content can't be empty is empty-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(), processorParameter.getUrl());
                    return null;
                }
                LOG.warn("[html detail content]the content is empty-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(), processorParameter.getUrl());
                continue;
            }
            contentMap.put(urlRuler.getKeyword(), content);
        }
        //基本参数
        contentMap.put("channel", urlConfig.getChannel());
        String cleanUrl = StringHelp.clearUrl(processorParameter.getUrl());
        // Here urlClean is the cleaned page URL alone, since each page yields a single map.
        contentMap.put("urlClean", cleanUrl);
        contentMap.put("region", urlConfig.getRegion());

        //图片处理逻辑
        UrlRuler imgUrlRuler = rulerMap.get("img_url");
        String content = contentMap.get("content");
        // Image handling runs only with a non-blank img_url ruler and extracted content, and blank
        // results keep the values already stored.
        if (null != imgUrlRuler && StringUtils.isNotBlank(imgUrlRuler.getRuler()) && StringUtils.isNotBlank(content)) {
            Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler, processorParameter.getSerialNum(), false);
            String imgUrl = imageProcessor.getAnyImgUrl(content, imageMap, 4, true, false);
            content = imageProcessor.replaceImgUrl(content, imageMap);
            if (StringUtils.isNotBlank(imgUrl)) {
                contentMap.put("img_url", imgUrl);
            }
            if (StringUtils.isNotBlank(content)) {
                contentMap.put("content", content);
            }
        }

        //文章脏词过滤
        String title = contentMap.get("title");
        content = contentMap.get("content");
        // Filtering may blank a value, in which case the unfiltered title or content stays in the
        // map.
        title = filterStrategyService.filter(title, FilterStrategyContent.TITLE);
        content = filterStrategyService.filter(content, FilterStrategyContent.CONTENT);
        if (StringUtils.isNotBlank(title)) {
            contentMap.put("title", title);
        }
        if (StringUtils.isNotBlank(content)) {
            contentMap.put("content", content);
        }

        //格式化内容
        content = contentMap.get("content");
        // Formatting runs on the filtered content; a blank result again keeps what is stored.
        content = contentUtil.AbstractFormatContent(content);
        if (StringUtils.isNotBlank(content)) {
            contentMap.put("content", content);
        }

        return contentMap;
    }


}
