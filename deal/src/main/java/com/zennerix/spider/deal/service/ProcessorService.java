package com.zennerix.spider.deal.service;

import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.facade.model.PageDealVo;

import java.util.List;

/**
 * 处理服务
 *
 */
public interface ProcessorService {
    /**
     * 处理
     * @param dto 处理dto
     * @return true处理成功
     */
    Boolean processor(DealDto dto);

    /**
     * 页面解析
     * @param content 页面内容
     * @param selector 选择器
     * @return PageDealVo
     */
    PageDealVo pageProcessor(String content, String selector);

    /**
     * 解析
     * @param content 页面内容
     * @param selector 解析规则
     * @return 解析结果
     */
    String select(String content, String selector, String attr);

    /**
     * 正则
     * @param content 页面内容
     * @param regex 解析配置
     * @return List<String>
     */
    List<String> regex(String content, String regex, String group);
}
