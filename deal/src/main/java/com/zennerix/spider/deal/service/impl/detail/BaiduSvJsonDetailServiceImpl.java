/*
 * Reads a short-video JSON feed, builds one field map per usable item and passes each map to the
 * persistence service chosen by the parameter's persistence enum. An item is skipped if it lacks
 * content, title or like count, video source, or publish time; the author is optional. All output
 * comes from the persist calls, since dealContent returns null on every path.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.baidusv.BaiduSv;
import com.zennerix.spider.deal.model.baidusv.BaiduSvJsonModel;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.ConditionHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("BAIDU_SV_DETAIL")
public class BaiduSvJsonDetailServiceImpl implements UrlDetailService {
    private static final Logger log = LogManager.getLogger(BaiduSvJsonDetailServiceImpl.class);

    private final ConditionHandlerContext conditionHandlerContext;
    private final PersistenceHandlerContext persistenceHandlerContext;

    public BaiduSvJsonDetailServiceImpl(ConditionHandlerContext conditionHandlerContext,
                                        PersistenceHandlerContext persistenceHandlerContext) {
        this.conditionHandlerContext = conditionHandlerContext;
        this.persistenceHandlerContext = persistenceHandlerContext;
    }

    /**
     * The persistence service is looked up before parsing, so getPersistenceEnum must be non-null
     * even when the feed turns out empty.
     */
    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap,
                              UrlConfig urlConfig) {
        PersistenceService persistenceService = persistenceHandlerContext
                .getInstance(processorParameter.getPersistenceEnum().getName());

        // Null here means the JSON could not be parsed or lacked the feed, data or list level.
        List<BaiduSv> baiduSvs = getBaiduSvdetail(pageInfo);
        if (CollectionUtils.isEmpty(baiduSvs)) {
            return null;
        }

        // Each return inside the lambda skips only the current item, not the rest of the list.
        baiduSvs.forEach(baiduSv -> {
            Map<String, String> contentMap = Maps.newHashMap();
            if (null == baiduSv.getContent()) {
                return;
            }

            if (StringUtils.isNotBlank(baiduSv.getContent().getTitle()) && StringUtils.isNotBlank(baiduSv.getContent().getLikeNum())) {
                // Title and like count are joined, e.g. "Clip" with "12" gives "Clip_点赞量：12".
                contentMap.put("title", baiduSv.getContent().getTitle() + "_点赞量：" + baiduSv.getContent().getLikeNum());
            } else {
                return;
            }

            if (StringUtils.isNotBlank(baiduSv.getContent().getVideoSrc())) {
                // The video URL is HTML-escaped before being embedded in the video element, so an
                // "&" becomes "&amp;".
                contentMap.put("content", StringUtils.join("<video controls=\"controls\"><source src=\"", StringEscapeUtils.escapeHtml4(baiduSv.getContent().getVideoSrc()), "\" /></video>"));
            } else {
                return;
            }

            if (StringUtils.isNotBlank(baiduSv.getContent().getAuthor())) {
                contentMap.put("author", baiduSv.getContent().getAuthor());
            }

            contentMap.put("source", "好看视频");

            if (StringUtils.isBlank(baiduSv.getContent().getPublishTime())) {
                log.warn("好看视频发布时间为空");
                return;
            } else {
                //处理日期格式
                contentMap.put("deploy_time",
                        conditionHandlerContext.getInstance("timePatter").handle(baiduSv.getContent().getPublishTime(), "0", ""));
            }

            // Appending the vid keeps urlClean distinct per item from the same page, e.g. url "u"
            // and vid "v1" give "u_v1".
            contentMap.put("urlClean", processorParameter.getUrl() + "_" + baiduSv.getContent().getVid());
            contentMap.put("channel", urlConfig.getChannel());
            contentMap.put("region", urlConfig.getRegion());

            persistenceService.persist(contentMap, processorParameter);
        });


        return null;
    }

    /**
     * Any exception, including a NullPointerException from a missing level, is printed and turned
     * into a null result.
     */
    private List<BaiduSv> getBaiduSvdetail(String pageInfo) {
        try {
            BaiduSvJsonModel baiduSvJsonModel = JSONObject.parseObject(pageInfo, BaiduSvJsonModel.class);
            return baiduSvJsonModel.getFeed().getData().getList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
