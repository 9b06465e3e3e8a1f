package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.xigua.XiguaJsonContent;
import com.zennerix.spider.deal.model.xigua.XiguaJsonModel;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.ConditionHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service("XIGUA_DETAIL")
public class XiguaJsonDetailServiceImpl implements UrlDetailService {
    private static final Logger log = LogManager.getLogger(XiguaJsonDetailServiceImpl.class);

    private final ConditionHandlerContext conditionHandlerContext;
    private final PersistenceHandlerContext persistenceHandlerContext;

    public XiguaJsonDetailServiceImpl(ConditionHandlerContext conditionHandlerContext,
                                      PersistenceHandlerContext persistenceHandlerContext) {
        this.conditionHandlerContext = conditionHandlerContext;
        this.persistenceHandlerContext = persistenceHandlerContext;
    }

    @Override
    @SuppressWarnings("all")
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap,UrlConfig urlConfig) {
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());
        //解析json
        List<XiguaJsonContent> xiguaJsonContents = getXiguadetail(pageInfo);
        if (CollectionUtils.isEmpty(xiguaJsonContents)) {
            return null;
        }
        xiguaJsonContents.forEach(xiguaJsonContent -> {
            Map<String, String> contentMap = Maps.newHashMap();
            if (StringUtils.isNotBlank(xiguaJsonContent.getTitle())) {
                contentMap.put("title", xiguaJsonContent.getTitle()+"_点赞数:"+xiguaJsonContent.getDiggCount());
            }else{
                contentMap.put("title", "西瓜视频_"+xiguaJsonContent.getId()+"_点赞数:"+xiguaJsonContent.getDiggCount());
            }
            
            //视频url
            String url = "";
            try {
                JSONObject jsonObject = JSONObject.parseObject(xiguaJsonContent.getVideoPlayInfo());
                JSONObject videoList = jsonObject.getJSONObject("video_list");
                if (!videoList.containsKey("video_1")) {
                    return;
                }
                url = new String(Base64.getDecoder().decode(videoList.getJSONObject("video_1").getString("main_url")), StandardCharsets.UTF_8);
                contentMap.put("content", StringUtils.join("<video controls=\"controls\"><source src=\"", url, "\" /></video>"));
            } catch (Exception e) {
                return;
            }
            if (null != xiguaJsonContent.getUserInfo() && StringUtils.isNotBlank(xiguaJsonContent.getUserInfo().getName())) {
                contentMap.put("author", xiguaJsonContent.getUserInfo().getName());
            }
            contentMap.put("source", "西瓜视频");
            if (StringUtils.isBlank(xiguaJsonContent.getPublishTime())) {
                log.warn("西瓜视频发布时间为空");
                return;
            }
            contentMap.put("deploy_time", conditionHandlerContext.getInstance("timePatter").handle(xiguaJsonContent.getPublishTime(), "0", ""));
            contentMap.put("urlClean", url);
            contentMap.put("channel", urlConfig.getChannel());
            contentMap.put("region", urlConfig.getRegion());
            persistenceService.persist(contentMap, processorParameter);
        });
        return null;
    }

    private List<XiguaJsonContent> getXiguadetail(String pageInfo) {
        try {
            XiguaJsonModel xiguaJsonModel = JSONObject.parseObject(pageInfo, XiguaJsonModel.class);
            List<XiguaJsonContent> xiguaJsonContents = Lists.newArrayList();
            xiguaJsonModel.getData().forEach(xiguaJsonData -> {
                try {
                    XiguaJsonContent xiguaJsonContent = JSONObject.parseObject(xiguaJsonData.getContent(), XiguaJsonContent.class);
                    if (null != xiguaJsonContent) {
                        xiguaJsonContents.add(xiguaJsonContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return xiguaJsonContents;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
