/*
 * Resolves a persistence service from a short type name. Every PersistenceService bean is cached
 * by bean name at startup. getInstance appends "_PERSISTENCE", so "NEWS" finds the bean
 * NEWS_PERSISTENCE. Blank or unknown names give null.
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.deal.service.PersistenceService;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 持久化策略模式
 *
 */
@Component
public class PersistenceHandlerContext extends AbstractHandlerContext<PersistenceService> {

    private Map<String, PersistenceService> map;

    @Override
    public void afterPropertiesSet() throws Exception {
        map = applicationContext.getBeansOfType(PersistenceService.class);
    }

    @Override
    public PersistenceService getInstance(String handlerName) {
        if (StringUtils.isBlank(handlerName)) {
            return null;
        }
        return map.get(handlerName + "_PERSISTENCE");
    }
}
