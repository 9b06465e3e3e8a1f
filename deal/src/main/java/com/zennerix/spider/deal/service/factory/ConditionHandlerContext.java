/*
 * Looks up filter-condition handlers by their exact Spring bean name. afterPropertiesSet stores
 * every AbstractConditionHandler bean under its bean name. getInstance returns null for a blank
 * name or for a name with no matching bean, and has no fallback.
 */
package com.zennerix.spider.deal.service.factory;

import com.zennerix.spider.deal.usability.AbstractConditionHandler;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 过滤条件处理类初始化
 *
 */
@Component
public class ConditionHandlerContext extends AbstractHandlerContext<AbstractConditionHandler> {

    private Map<String, AbstractConditionHandler> map;

    @Override
    public void afterPropertiesSet() throws Exception {
        map = applicationContext.getBeansOfType(AbstractConditionHandler.class);
    }

    @Override
    public AbstractConditionHandler getInstance(String handlerName) {
        if (StringUtils.isBlank(handlerName)) {
            return null;
        }
        return map.get(handlerName);
    }
}
