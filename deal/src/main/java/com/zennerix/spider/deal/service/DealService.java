package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.ProcessorDto;

/**
 * 处理抽象
 *
 */
public interface DealService {

    /**
     * 处理详情
     * @param parameter 参数
     * @param htmlInfo 页面内容
     */
    void dealDetails(ProcessorParameter parameter, String htmlInfo);

    /**
     * 处理列表
     * @param processorDto 参数
     */
    void dealList(ProcessorDto processorDto);

    /**
     * 处理评论数据
     * @param parameter 参数
     * @param htmlInfo 页面内容
     */
    void dealComment(ProcessorParameter parameter, String htmlInfo, Long indexId);
}
