package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.ImageProcessor;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("YOUMEI_DETAIL")
public class YouMeiDetailServiceImpl implements UrlDetailService {

    private static final Logger LOG = LoggerFactory.getLogger(YouMeiDetailServiceImpl.class);

    @Resource(name = "NEWS_PERSISTENCE")
    private PersistenceService newPersistence;

    @Autowired
    private ContentUtil contentUtil;

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Autowired
    private ImageProcessor imageProcessor;

    @Autowired
    private TaskIntegration taskIntegration;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap,
                              UrlConfig urlConfig) {

        int pageCount = getPage(pageInfo, rulerMap.remove("page_count"));
        int pageNumber = getPage(pageInfo, rulerMap.remove("page_number"));
        if (pageNumber == 1) {

            String msg = AnalyzeUtils.filterPageInfo(processorParameter.getProcessorEnum(), processorParameter.getUrl(), pageInfo);
            if (StringUtils.isNotBlank(msg)) {
                LOG.warn(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("DEAL_PROGRESS", processorParameter,
                        ErrorEnum.DEAL_PAGE_INFO_ERROR, msg));
                return null;
            }
            //查询去重，首页处理一次去重
            boolean isNewsExists = isNewsExists(processorParameter.getUrl());
            if (isNewsExists) {
                return null;
            }

            //解析内容
            Collection<UrlRuler> rulerList = rulerMap.values();
            Map<String, String> contentMap = Maps.newHashMap();
            rulerList.forEach(urlRuler ->

                    contentMap.put(urlRuler.getKeyword(), getContentByRuler(processorParameter, pageInfo, urlRuler))
            );
            //非空字段解析为空
            if (contentMap.containsValue(null)) {
                return null;
            }
            contentMap.put("channel", urlConfig.getChannel());

            contentMap.put("urlClean", StringHelp.clearUrl(processorParameter.getUrl()));

            processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(),"temp_data", contentMap));
        }
        String tempData = JSONObject.toJSONString(StringHelps.getFromJsonObject(processorParameter.getJsonObject(),"temp_data"));
        if (StringUtils.isBlank(tempData) || tempData.equals("null")) {
            return null;
        }

        if (pageNumber != 1) {
            Map<String, String> contentMap = JSONObject.parseObject(tempData, HashMap.class);
            // 内容拼接
            UrlRuler contentUrlRuler = rulerMap.get("content");
            String tempContent = getContentByRuler(processorParameter.getUrl(), pageInfo, contentUrlRuler);
            if (StringUtils.isBlank(tempContent)) {
                LOG.warn("【正则解析内容】为空-->keyword:{},ruler:{},url:{}", contentUrlRuler.getKeyword(), contentUrlRuler.getRuler(),
                        processorParameter.getUrl());
                return null;
            }
            String content = contentMap.get("content");
            content = content + tempContent;
            contentMap.put("content", content);
            processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(),"temp_data", contentMap));
        }

        // 判断分页完成
        if (pageCount != pageNumber) {
            UrlRuler detailNextUrlRuler = rulerMap.get("detail_next_url");
            String detailNextUrl = getContentByRuler(processorParameter.getUrl(), pageInfo, detailNextUrlRuler);
            if (StringUtils.isBlank(detailNextUrl)) {
                LOG.warn("【正则解析内容】为空-->keyword:{},ruler:{},url:{}", detailNextUrlRuler.getKeyword(), detailNextUrlRuler.getRuler(),
                        processorParameter.getUrl());
                return null;
            }
            if (StringUtils.isBlank(detailNextUrl)) {
                return null;
            }
            List<String> nextUrlList = Lists.newArrayList();
            nextUrlList.add(detailNextUrl);
            processorParameter.setUrl(detailNextUrl);
            if (StringUtils.isNotBlank(processorParameter.getJsonObject())) {
                taskIntegration.pushDetailsList(nextUrlList, processorParameter, false);
            }

            return null;

        }

        // 处理并存储图片
        UrlRuler imgUrlRuler = rulerMap.get("img_url");
        Map<String, String> contentMap = JSONObject.parseObject(JSONObject.toJSONString(StringHelps.getFromJsonObject(processorParameter.getJsonObject(),"temp_data")), HashMap.class);
        String content = contentMap.get("content");
        // 转存图片到自己的图库
        Map<String, ImageModel> imageMap = imageProcessor.uploadImage(content, imgUrlRuler,
                processorParameter.getSerialNum(), false);

        // 从文章中截取一张符合要求的图片
        String imgUrl = imageProcessor.getAnyImgUrl(content, imageMap, 4, true, false);

        // 替换内容中文章中的图片地址
        content = imageProcessor.replaceImgUrl(content, imageMap);
        // 处理富文本
        content = contentUtil.AbstractFormatContent(content);
        if (StringUtils.isNotBlank(imgUrl)) {
            contentMap.put(imgUrlRuler.getKeyword(), imgUrl);
        }
        if (StringUtils.isNotBlank(content)) {
            contentMap.put("content", content);
        }
        return contentMap;
    }

    /**
     * 解析内容
     *
     * @param processorParameter
     * @param pageInfo
     * @param urlRuler
     * @return
     */
    private String getContentByRuler(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        if ("img_url".equals(urlRuler.getKeyword())) {
            return "";
        }
        if ("detail_next_url".equals(urlRuler.getKeyword())) {
            return "";
        }
        String content = getContentByRuler(processorParameter.getUrl(), pageInfo, urlRuler);
        if (StringUtils.isBlank(content) && null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()) {
            return null;
        }
        if (StringUtils.isBlank(content)) {
            LOG.warn("【正则解析内容】为空-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(),
                    processorParameter.getUrl());
            return "";
        }
        return content;
    }

    /**
     * 获取页数
     *
     * @param pageInfo
     * @param pageRuler
     * @return
     */
    private Integer getPage(String pageInfo, UrlRuler pageRuler) {
        String page = AnalyzeUtils.parseHtmlStr(pageInfo, pageRuler);
        if (StringUtils.isNotBlank(page) && StringUtils.isNumeric(page)) {
            return Integer.valueOf(page);
        }

        LOG.error("【处理翻页详情错误】,规则为{},页面内容为：{}", pageRuler, pageInfo);
        return 1;
    }

    /**
     * 先查是否存在，再查对应状态是否不为2
     *
     * @param url 原始url
     * @return true 存在，需要过滤
     */
    private boolean isNewsExists(String url) {
        RenewalModel renewalModel = newPersistence.isRenewal(url);
        if (renewalModel.getExist() && renewalModel.getStatus() != 2) {
            return true;
        }
        return false;
    }

    /**
     * 根据正则解析内容
     */
    private String getContentByRuler(String url, String pageInfo, UrlRuler urlRuler) {
        String content = "";
        try {
            content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
            content = urlRulerProcessor.conditionValue(content, urlRuler, "");
        } catch (Exception e) {
            LOG.error("【正则解析内容】解析出错-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(), url, e);
        }
        boolean isEmptyRefused = (null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag());
        // 如果内容为空且不允许为空
        if ((StringUtils.isBlank(content) && isEmptyRefused)) {
            LOG.error("【正则解析内容】非空字段解析为空-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(), urlRuler.getRuler(), url);
            return null;
        }
        return content;
    }
}
