/*
 * Resolves a list-page service from a short type name. Every UrlListService bean is cached by bean
 * name when this bean is initialised. getInstance appends "_LIST" and falls back to HTML_LIST for
 * unknown names.
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.deal.service.UrlListService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 列表数据处理初始化
 *
 */
@Component
public class UrlListHandlerContext extends AbstractHandlerContext<UrlListService> {

    private Map<String, UrlListService> map;

    @Override
    public void afterPropertiesSet() throws Exception {
        map = applicationContext.getBeansOfType(UrlListService.class);
    }

    @Override
    public UrlListService getInstance(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        // Example: "TOUTIAO" finds TOUTIAO_LIST, while a blank name has already returned null
        // above.
        UrlListService service = map.get(name + "_LIST");
        return null == service ? map.get("HTML_LIST") : service;
    }
}
