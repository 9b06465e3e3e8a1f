package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.Map;

/**
 * 内容页地址解析
 *
 */
public interface UrlDetailService {

    /**
     * 解析文本内容
     * @param parameter 参数
     * @param pageInfo 页面内容
     * @param detailRules 规则
     * @return Html
     */
    Object dealContent(ProcessorParameter parameter, String pageInfo, Map<String, UrlRuler> detailRules, UrlConfig urlConfig);
}
