/*
 * Converts a Kuaishou JSON feed list into field maps, one per usable video, and persists each
 * through the service named by the processor parameter. dealContent parses the page with
 * getKuaishouDetail, passes each feed to convert, and skips feeds for which convert returns null.
 * A parse error or an empty feed list ends the call with nothing persisted. The method always
 * returns null.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.kuaishou.KuaiShouFeed;
import com.zennerix.spider.deal.model.kuaishou.KuaiShouJsonModel;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.ConditionHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * 快手短视频 详情
 */
@Service("KUAISHOU_DETAIL")
public class KuaiShouJsonDetailServiceImpl implements UrlDetailService {
    private static final Logger log = LogManager.getLogger(KuaiShouJsonDetailServiceImpl.class);

    /**
     * Both contexts come in through the constructor: the condition context supplies the timePatter
     * handler and the persistence context the storage service.
     */
    private final ConditionHandlerContext conditionHandlerContext;
    private final PersistenceHandlerContext persistenceHandlerContext;

    public KuaiShouJsonDetailServiceImpl(ConditionHandlerContext conditionHandlerContext, PersistenceHandlerContext persistenceHandlerContext) {
        this.conditionHandlerContext = conditionHandlerContext;
        this.persistenceHandlerContext = persistenceHandlerContext;
    }

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
        List<KuaiShouFeed> kuaiShouFeeds = getKuaishouDetail(pageInfo);
        if (CollectionUtils.isEmpty(kuaiShouFeeds)) {
            return null;
        }
        // A null map from convert skips only that feed; the remaining feeds are still persisted.
        kuaiShouFeeds.forEach(kuaiShouFeed -> {
            Map<String, String> contentMap = convert(processorParameter, urlConfig, kuaiShouFeed);
            if (contentMap == null) {
                return;
            }
            persistenceService.persist(contentMap, processorParameter);//持久化
        });
        return null;
    }

    private Map<String, String> convert(ProcessorParameter processorParameter, UrlConfig urlConfig, KuaiShouFeed kuaiShouFeed) {
        Map<String, String> contentMap = Maps.newHashMap();
        // A feed needs both a caption and a like count; the title joins them, e.g. caption abc
        // with like count 12 gives abc_点赞量：12.
        if (StringUtils.isBlank(kuaiShouFeed.getCaption()) || StringUtils.isBlank(kuaiShouFeed.getLikeCount()) ) {
            return null;
        }
        contentMap.put("title", kuaiShouFeed.getCaption() + "_点赞量：" + kuaiShouFeed.getLikeCount());
        // Only the first entry of mainMvUrls is used, and it must carry a non-blank URL; the
        // content becomes a video element with controls that plays that URL.
        if (CollectionUtils.isEmpty(kuaiShouFeed.getMainMvUrls()) || StringUtils.isBlank(kuaiShouFeed.getMainMvUrls().get(0).getUrl())) {
            return null;
        }

        contentMap.put("content", StringUtils.join("<video controls=\"controls\"><source src=\"", kuaiShouFeed.getMainMvUrls().get(0).getUrl(), "\" /></video>"));
        if (StringUtils.isNotBlank(kuaiShouFeed.getUserName())) {
            contentMap.put("author", kuaiShouFeed.getUserName());
        }
        contentMap.put("source", "快手小程序");
        // A blank timestamp rejects the feed after a warning; otherwise the timestamp goes through
        // the timePatter handler to form deploy_time.
        if (StringUtils.isBlank(kuaiShouFeed.getTimestamp())) {
            log.warn("快手短视频发布时间为空");
            return null;
        }
        contentMap.put("deploy_time", conditionHandlerContext.getInstance("timePatter").handle(kuaiShouFeed.getTimestamp(), "0", ""));
        // urlClean joins the page URL and the video URL, so feeds from the same page get distinct
        // values.
        contentMap.put("urlClean", processorParameter.getUrl() + "_" + kuaiShouFeed.getMainMvUrls().get(0).getUrl());
        contentMap.put("channel", urlConfig.getChannel());
        contentMap.put("region", urlConfig.getRegion());
        return contentMap;
    }

    /**
     * 获取快手短视频详情
     *
     * @param pageInfo pageInfo
     */
    private List<KuaiShouFeed> getKuaishouDetail(String pageInfo) {
        // Any exception, including calling getFeeds on a null model, is printed and turned into a
        // null return, which dealContent treats like an empty list.
        try {
            KuaiShouJsonModel kuaiShouJsonModel = JSONObject.parseObject(pageInfo, KuaiShouJsonModel.class);
            return kuaiShouJsonModel.getFeeds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
