package com.zennerix.spider.deal.service.impl.detail;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.FilterStrategyContent;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.constant.WechatConstant;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.utils.StringHelps;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Deprecated
@Service(value = "WECHATNEWS_DETAIL")
public class WeChatNewsDetailServiceImpl implements UrlDetailService {
    private static final Logger LOG = LoggerFactory.getLogger(WeChatNewsDetailServiceImpl.class);
    @Autowired
    ImageProcessor imageProcessor;
    @Autowired
    ContentUtil contentUtil;
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Autowired
    private FilterStrategyService filterStrategyService;
    @Autowired
    private RedisClient redisClient;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        Collection<UrlRuler> rulerList = rulerMap.values();
        Map<String, String> contentMap = new HashMap<>();
        if(pageInfo != null && pageInfo.contains("<img id=\"verify_img\" />")){
            LOG.warn(MonitorConstant.MONITOR, "页面包含验证码: {}", MonitorHelper.ofFailLog("DEAL_PROGRESS",
                    processorParameter, ErrorEnum.DEAL_VERIFY_ERROR, null));
            return null;
        }
        pageInfo = pageInfo.replaceAll("style=\".*?\"", "");
        for (UrlRuler urlRuler : rulerList) {
            if (StringUtils.isBlank(urlRuler.getRuler())) {
                continue;
            }
            if("img_url".equals(urlRuler.getKeyword())){ //图片单独处理
                continue;
            }
            try {
                String content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
                content = urlRulerProcessor.conditionValue(content, urlRuler, "");
                if (StringUtils.isBlank(content)) {
                    if(null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()){
                        LOG.error("非空字段解析为空-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(),
                                urlRuler.getRuler(), processorParameter.getUrl());
                        return null;
                    }
                    LOG.warn("内容为空-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(),
                            urlRuler.getRuler(), processorParameter.getUrl());
                    continue;
                }
                contentMap.put(urlRuler.getKeyword(), content);
            } catch (Exception e) {
                LOG.error("解析出错-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(),
                        urlRuler.getRuler(), processorParameter.getUrl(), e);
                if(null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()){
                    return null;
                }
            }
        }

        /**
         * 标题过滤
         */
        String title = filterStrategyService.filter(contentMap.get("title"),
                FilterStrategyContent.TITLE);
        contentMap.put("title", title);
        /**
         * 内容过滤
         */
        String content = filterStrategyService.filter(contentMap.get("content"),
                FilterStrategyContent.CONTENT);
        contentMap.put("content", content);
        //图片上传
        if(rulerMap.containsKey("img_url")){
            UrlRuler imgUrlRuler = rulerMap.get("img_url");
            content = contentMap.get(WechatConstant.CONTENT);
            if (null != imgUrlRuler && StringUtils.isNotBlank(imgUrlRuler.getRuler())
                    && StringUtils.isNotBlank(content)) {
                Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler,
                        processorParameter.getSerialNum(), false);
                String imgUrl = imageProcessor.getAnyImgUrl(content, imageMap,
                        4, true, false);
                content = imageProcessor.replaceImgUrl(content, imageMap);
                content = contentUtil.weChatFormatContent(content);
                if (StringUtils.isNotBlank(imgUrl)) {
                    contentMap.put(imgUrlRuler.getKeyword(), imgUrl);
                }
                if (StringUtils.isNotBlank(content)) {
                    contentMap.put("content", content);
                }
            }
        }

        String jsonObject = processorParameter.getJsonObject();
        contentMap.put("name", String.valueOf(StringHelps.getFromJsonObject(jsonObject,
                "weChat_name")));
        contentMap.put("account", String.valueOf(StringHelps.getFromJsonObject(jsonObject,
                "weChat_account")));
        contentMap.put("region", String.valueOf(StringHelps.getFromJsonObject(jsonObject,
                "region_code")));
        contentMap.put("channel", urlConfig.getChannel());
        return contentMap;
    }
}
