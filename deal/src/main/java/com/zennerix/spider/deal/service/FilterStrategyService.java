package com.zennerix.spider.deal.service;

/**
 * 调用各个策略类中的具体方法
 *
 */
public interface FilterStrategyService {
    /**
     * 调用各个策略类的方法过滤内容中的不合法字符
     * @param content 待处理内容
     * @param type 类型
     * @return 返回处理之后的内容
     */
    String filter(String content, Integer type);
}
