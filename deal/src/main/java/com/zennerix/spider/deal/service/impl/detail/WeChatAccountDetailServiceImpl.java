/*
 * Parses a WeChat official-account search page in one of two modes, chosen by whether the page
 * contains a "sogou_vr" list item. In article mode, each ruler except the four
 * list/navigation/monthly keywords is applied to the HTML and its result is stored under the
 * ruler's keyword. In the other mode, only the "moth_msg" ruler is applied, and its extracted text
 * is parsed as JSON into the result map.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "WECHATACCOUNT_DETAIL")
public class WeChatAccountDetailServiceImpl implements UrlDetailService {
    private final Logger LOG = LoggerFactory.getLogger(WeChatAccountDetailServiceImpl.class);
    @Autowired
    private UrlRulerProcessor urlRulerProcessor;
    @Resource(name = "aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        Collection<UrlRuler> rulerList = rulerMap.values();
        Map<String, String> contentMap = Maps.newHashMap();
        //解析文章页内容
        if(pageInfo.indexOf("<li id=\"sogou_vr") > -1){
            for (UrlRuler urlRuler : rulerList) {
                // These keywords are handled elsewhere or by the other branch, so they never
                // become article fields.
                if ("url_list".equals(urlRuler.getKeyword())
                        || "url_next_list".equals(urlRuler.getKeyword())
                        || "url_detail".equals(urlRuler.getKeyword())
                        || "moth_msg".equals(urlRuler.getKeyword())) {
                    continue;
                }
                String content = "";
                // A blank rule leaves the content empty, but conditionValue still runs on it. If
                // conditionValue throws after parsing succeeded, content keeps the parsed value;
                // if parsing throws, content stays empty.
                try{
                    if(StringUtils.isNotBlank(urlRuler.getRuler())){
                        content = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
                    }
                    content = urlRulerProcessor.conditionValue(content, urlRuler, "");
                } catch (Exception e) {
                    LOG.error("【微信公众号解析】出错-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(),
                            urlRuler.getRuler(), processorParameter.getUrl(), e);
                }
                // An emptyFlag of 1 marks a required field, so one blank required field discards
                // every field already collected and the method returns null.
                if(null != urlRuler.getEmptyFlag() && 1 == urlRuler.getEmptyFlag()
                        && StringUtils.isBlank(content)){
                    LOG.error("【微信公众号解析】非空字段解析为空-->keyword:{},ruler:{},url:{}",
                            urlRuler.getKeyword(), urlRuler.getRuler(), processorParameter.getUrl());
                    return null;
                }
                // An optional field that comes out blank is logged and left out of the map instead
                // of being stored as an empty string.
                if(StringUtils.isBlank(content)){
                    LOG.warn("【微信公众号解析】为空-->keyword:{},ruler:{},url:{}", urlRuler.getKeyword(),
                            urlRuler.getRuler(), processorParameter.getUrl());
                    continue;
                }
                contentMap.put(urlRuler.getKeyword(), content);
            }
        }else {//解析月发文信息
            // Without a "moth_msg" ruler this branch cannot extract anything, so it returns null
            // rather than an empty map.
            UrlRuler urlRuler = rulerMap.get("moth_msg");
            if(null == urlRuler){
                LOG.error("【微信公众号解析】月发文规则为空-->keyword:{},ruler:{},url:{}",
                        "moth_msg", null, processorParameter.getUrl());
                return null;
            }
            try{
                String mothMsg = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
                // The extracted text must be a JSON object. On any exception the error is logged
                // and the empty map created at the start is returned.
                contentMap = JSONObject.parseObject(mothMsg, Map.class);
            }catch (Exception e){
                LOG.error("【微信公众号解析】月发文数据解析出错", e);
            }
        }

        return contentMap;
    }
}
