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
     * @param url 页面地址
     * @param type 页面类型
     * @return PageDealVo
     */
    PageDealVo pageProcessor(String url, String type);

    /**
     * 解析
     * @param url 页面地址
     * @param parseRule 解析规则
     * @return 解析结果
     */
    String select(String url, String parseRule, String defaultValue);

    /**
     * 正则
     * @param url url
     * @param parseRule 解析配置
     * @return List<String>
     */
    List<String> regex(String url, String parseRule, String dealType);
}
