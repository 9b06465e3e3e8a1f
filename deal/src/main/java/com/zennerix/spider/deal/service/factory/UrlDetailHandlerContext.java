/*
 * Resolves a content-detail service from a short type name. The bean-name map is built in
 * afterPropertiesSet and built again in afterSingletonsInstantiated, once every singleton exists.
 * getInstance appends "_DETAIL" and falls back to HTML_DETAIL.
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.deal.service.UrlDetailService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Component;

/**
 * 内容详情处理初始化
 *
 */
@Component
public class UrlDetailHandlerContext extends AbstractHandlerContext<UrlDetailService> implements SmartInitializingSingleton {

    private Map<String, UrlDetailService> map;

    @Override
    public void afterPropertiesSet() throws Exception {
        map = applicationContext.getBeansOfType(UrlDetailService.class);
    }

    /**
     * a handler still in creation when this context was initialised (NIANGAO_DETAIL) is missing from the map above
     */
    @Override
    public void afterSingletonsInstantiated() {
        // Replaces the whole map instead of merging into it, so lookups from here on see the full
        // set of detail beans.
        map = applicationContext.getBeansOfType(UrlDetailService.class);
    }

    @Override
    public UrlDetailService getInstance(String name) {
        // A blank name returns null without trying the HTML fallback.
        if (StringUtils.isBlank(name)) {
            return null;
        }
        UrlDetailService service = map.get(name + "_DETAIL");
        // Example: "WECHAT" gives WECHAT_DETAIL. An unknown name such as "FOO" gives HTML_DETAIL,
        // or null if that bean does not exist.
        return null == service ? map.get("HTML_DETAIL") : service;
    }
}
