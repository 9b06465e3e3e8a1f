package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.niangao.NianGaoJsonModel;
import com.zennerix.spider.deal.model.niangao.NianGaoVideo;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.service.factory.ConditionHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.stereotype.Service;

/**
 * @Description: 小年糕json格式的处理
 */
@Service("NIANGAO_DETAIL")
public class NianGaoJsonDetailServiceImpl implements UrlDetailService {

    private final ConditionHandlerContext conditionHandlerContext;
    private final PersistenceHandlerContext persistenceHandlerContext;

    public NianGaoJsonDetailServiceImpl(ConditionHandlerContext conditionHandlerContext, PersistenceHandlerContext persistenceHandlerContext) {
        this.conditionHandlerContext = conditionHandlerContext;
        this.persistenceHandlerContext = persistenceHandlerContext;
    }

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        //根据配置信息持久化策略的名称查找对应的处理进行捕抓数据入库
        PersistenceService persistenceService = persistenceHandlerContext.getInstance(processorParameter.getPersistenceEnum().getName());

        List<NianGaoVideo> nianGaoVideos = this.getNianGaoVideoList(pageInfo);
        //捕抓到的数据为空则直接返回
        if (CollectionUtils.isEmpty(nianGaoVideos))
            return null;

        //逐条处理持久化
        nianGaoVideos.forEach(nianGaoVideo -> {
            Map<String, String> contentMap = Maps.newHashMap();
            if (StringUtils.isNotBlank(nianGaoVideo.getTitle()) && null != nianGaoVideo.getFavor() && StringUtils.isNotBlank(nianGaoVideo.getFavor().getTotal())) {
                contentMap.put("title", nianGaoVideo.getTitle() + "_点赞量:" + nianGaoVideo.getFavor().getTotal());
            }

            if (StringUtils.isNotBlank(nianGaoVideo.getVUrl())) {
                contentMap.put("content", StringUtils.join("<video controls=\"controls\"><source src=\"", StringEscapeUtils.escapeHtml4(nianGaoVideo.getVUrl()), "\" /></video>"));
            }

            if (null != nianGaoVideo.getUser() && StringUtils.isNotBlank(nianGaoVideo.getUser().getNick())) {
                contentMap.put("author", nianGaoVideo.getUser().getNick());
            }

            contentMap.put("source", "小年糕");
            contentMap.put("deploy_time", conditionHandlerContext.getInstance("timePatter").handle(nianGaoVideo.getT(), "0", ""));
            contentMap.put("urlClean", (processorParameter.getUrl() + "_" + nianGaoVideo.getVid()));
            contentMap.put("channel", urlConfig.getChannel());
            contentMap.put("region", urlConfig.getRegion());
            persistenceService.persist(contentMap, processorParameter);
        });

        return null;
    }

    private List<NianGaoVideo> getNianGaoVideoList(String pageInfo) {
        try {
            NianGaoJsonModel nianGaoJsonModel = JSONObject.parseObject(pageInfo, NianGaoJsonModel.class);
            return nianGaoJsonModel.getData().getList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
