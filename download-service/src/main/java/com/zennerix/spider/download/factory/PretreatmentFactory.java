/*
 * Finds a pretreatment bean in the Spring context by a naming convention built from the
 * pretreatment type.
 */
package com.zennerix.spider.download.factory;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.download.service.service.PretreatmentService;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * 按预处理类型取预处理bean
 */
@Component
public class PretreatmentFactory {

    private static final String PREFIX = "pretreatment_";

    private final ApplicationContext applicationContext;

    public PretreatmentFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * @param pretreatmentEnum 预处理类型
     * @return 预处理bean，没有时为null
     */
    public PretreatmentService getPretreatment(PretreatmentEnum pretreatmentEnum) {
        // The bean name is the prefix plus the lower-cased constant name, so a constant FOO_BAR
        // maps to pretreatment_foo_bar; a null argument throws NullPointerException here.
        String beanName = PREFIX + pretreatmentEnum.name().toLowerCase();
        // Checking first makes an unregistered type return null instead of getBean throwing
        // NoSuchBeanDefinitionException.
        if (!applicationContext.containsBean(beanName)) {
            return null;
        }
        return applicationContext.getBean(beanName, PretreatmentService.class);
    }
}
