/*
 * Turns a JSON response from the 今日家园 source into one field map per listed item and hands each map
 * to the persistence service named by the processor parameter. dealContent looks up that service
 * and calls convertJsonToMap. convertJsonToMap parses the payload into HomeTodayDto and copies
 * title, content, nickname, source and a cover-derived time per item. It then passes each map
 * through defaultValue, which fills defaults, builds urlClean, checks the publish time, uploads
 * and rewrites images and filters the text. A payload that fails to parse or has no data yields an
 * empty list, so nothing is persisted.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.hometoday.Data;
import com.zennerix.spider.deal.model.hometoday.HomeTodayDto;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.condition.ReplaceCommonHandler;
import com.zennerix.spider.deal.usability.condition.TimePatterCommonHandler;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.deal.utils.RegexUtils;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.utils.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 今日家园json详情解析
 */
@Service("HOMETODAY_DETAIL")
public class HomeTodayJsonDetailServiceImpl implements UrlDetailService {

    @Autowired
    private ContentUtil contentUtil;

    @Autowired
    private PersistenceHandlerContext persistenceHandlerContext;

    @Autowired
    private ImageProcessor imageProcessor;

    @Autowired
    private FilterStrategyService filterStrategyService;

    /**
     * Both handlers are bound by bean name: timePatter is applied to deploy_time and replace to
     * the final content.
     */
    @Resource(name = "timePatter")
    private TimePatterCommonHandler timePatterCommonHandler;

    @Resource(name = "replace")
    private ReplaceCommonHandler replaceCommonHandler;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        // The persistence implementation is resolved on every call by the name of the parameter's
        // persistence enum.
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
        // Each map from convertJsonToMap, one per data item, is persisted in list order; the
        // method itself always returns null.
        convertJsonToMap(pageInfo, urlConfig, processorParameter, rulerMap).forEach(contentMap -> persistenceService.persist(contentMap, processorParameter));
        return null;
    }

    /**
     * 将http请求内容json转换成map
     *
     * @param jsonStr
     * @param urlConfig
     * @param processorParameter
     * @param rulerMap
     * @return
     */
    private List<Map<String, String>> convertJsonToMap(String jsonStr, UrlConfig urlConfig, ProcessorParameter processorParameter, Map<String, UrlRuler> rulerMap) {
        List<Map<String, String>> contentMapLists = Lists.newArrayList();
        HomeTodayDto homeTodayDto;
        // Parse failures are printed and swallowed, returning the empty list so the caller
        // persists nothing.
        try {
            homeTodayDto = JSONObject.parseObject(jsonStr, HomeTodayDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            return contentMapLists;
        }
        // A null DTO, a missing result object or an empty data list also end with the empty list.
        if (null == homeTodayDto || null == homeTodayDto.getResult() || CollectionUtils.isEmpty(homeTodayDto.getResult().getData())) {
            return contentMapLists;
        }
        for (Data data : homeTodayDto.getResult().getData()) {
            Map<String, String> contentMap = Maps.newHashMap();
            // Only non-blank values are copied, and nickName is stored under the author key.
            if (StringUtils.isNotBlank(data.getTitle())) {
                contentMap.put("title", data.getTitle());
            }
            if (StringUtils.isNotBlank(data.getContent())) {
                contentMap.put("content", data.getContent());
            }
            if (StringUtils.isNotBlank(data.getNickName())) {
                contentMap.put("author", data.getNickName());
            }
            if (StringUtils.isNotBlank(data.getSource())) {
                contentMap.put("source", data.getSource());
            }
            // The publish time comes from the first cover URL, as a run of 13 digits directly
            // before a dot; a cover ending /1600000000000.jpg gives 1600000000000. Without such a
            // cover deploy_time stays unset and defaultValue puts in the current date-time.
            if (!CollectionUtils.isEmpty(data.getCovers()) && StringUtils.isNotBlank(data.getCovers().get(0))) {
                contentMap.put("deploy_time", RegexUtils.getMatchingStr(data.getCovers().get(0), "(\\d{13})\\.", 1));
            }
            // The result of defaultValue, not the raw map, is what gets collected and later
            // persisted.
            contentMapLists.add(defaultValue(contentMap, urlConfig, processorParameter, rulerMap));
        }
        return contentMapLists;
    }

    /**
     * 参数默认逻辑
     *
     * @param contentMap
     * @param urlConfig
     * @param processorParameter
     * @param rulerMap
     * @return
     */
    private Map<String, String> defaultValue(Map<String, String> contentMap, UrlConfig urlConfig, ProcessorParameter processorParameter, Map<String, UrlRuler> rulerMap) {
        // An empty map, or one lacking a non-blank title or content, is rejected with null instead
        // of a map.
        if (CollectionUtils.isEmpty(contentMap) || (StringUtils.isBlank(contentMap.get("title")) || StringUtils.isBlank(contentMap.get("content")))) {
            return null;
        }
        //默认来源
        if (StringUtils.isBlank(contentMap.get("source"))) {
            contentMap.put("source", "今日家园");
        }
        //默认发布时间
        if (StringUtils.isBlank(contentMap.get("deploy_time"))) {
            contentMap.put("deploy_time", DateUtils.getCurrentDateTime());
        }
        //清洗后的URL拼接发布时间
        String cleanUrl = StringHelp.clearUrl(processorParameter.getUrl());
        contentMap.put("urlClean", cleanUrl + "_" + contentMap.get("deploy_time"));
        contentMap.put("channel", urlConfig.getChannel());
        contentMap.put("region", urlConfig.getRegion());

        //时间处理
        contentMap.put("deploy_time", timePatterCommonHandler.handle(contentMap.get("deploy_time"), "0", ""));
        // The stored time has already been passed through the timePatter handler and is parsed
        // here as yyyy-MM-dd HH:mm:ss; when DateUtils.after holds for it, the current date-time
        // replaces it.
        if (DateUtils.after(DateUtils.convertStringToDate(contentMap.get("deploy_time"), "yyyy-MM-dd HH:mm:ss"))) {
            contentMap.put("deploy_time", DateUtils.getCurrentDateTime());
        }

        //处理图片
        UrlRuler imgUrlRuler = rulerMap.get("img_url");
        // Line breaks and tabs become spaces and html, head and body tags are removed; this
        // cleaned text is written back to the map only inside the image branch below.
        String content = contentMap.get("content");
        //替换特殊字符
        content = content.replaceAll("[\r\n\t]", " ").replaceAll("</?html>", " ").replaceAll("</?head>", " ").replaceAll("</?body>", " ");
        // Images are handled only when an img_url rule with a non-blank ruler exists. The
        // content's images are uploaded, one image URL is picked for img_url, and image addresses
        // in the content are swapped using the upload map.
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

        //过滤内容
        String title = contentMap.get("title");
        content = contentMap.get("content");
        // Title and content pass through their filter strategies; a blank filtered title leaves
        // the earlier title in place.
        title = filterStrategyService.filter(title, FilterStrategyContent.TITLE);
        content = filterStrategyService.filter(content, FilterStrategyContent.CONTENT);
        if (StringUtils.isNotBlank(title)) {
            contentMap.put("title", title);
        }
        // Width and height attributes are stripped. The replace handler then gets a regex and its
        // replacement joined by _=_, which turn each video element into a controls player that
        // keeps the captured src.
        content = content.replaceAll("width=\".*?\"", "")
                .replaceAll("height=\".*?\"", "");
        content = replaceCommonHandler.handle(content, "<video.*?src=[\"|'](.*?)[\"|'].*?</video>_=_<video controls=\"controls\"><source src=\"$1\" /></video>", "");

        // A blank final content leaves the previously stored content untouched.
        if (StringUtils.isNotBlank(content)) {
            contentMap.put("content", content);
        }
        return contentMap;
    }
}
