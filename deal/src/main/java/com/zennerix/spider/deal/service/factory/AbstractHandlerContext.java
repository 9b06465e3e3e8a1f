/*
 * Base for classes that fill a map of handler beans from the Spring context and let callers fetch
 * one handler by name through getInstance.
 */
package com.zennerix.spider.deal.service.factory;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 策略模式handle处理类
 *
 */
@Component
public abstract class AbstractHandlerContext<T> implements ApplicationContextAware, InitializingBean {

    /**
     * Spring sets this through setApplicationContext before it calls afterPropertiesSet, so
     * subclasses can read beans from it there.
     */
    protected ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public abstract void afterPropertiesSet() throws Exception;

    /**
     * 抽象的获取实例对象
     */
    public abstract T getInstance(String name);

}
