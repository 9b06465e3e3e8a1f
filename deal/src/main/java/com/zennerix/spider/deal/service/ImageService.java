package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;

/**
 * 文章图片
 *
 */
public interface ImageService {

    /**
     * 处理图片消息
     * @param parameter 解析数据
     * @param imageStr 图片内容（Base64）
     * @return boolean
     */
    boolean dealImageUrl(ProcessorParameter parameter, String imageStr);
}
