package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.Map;

/**
 * 评论获取
 *
 */
public interface CommentService {

    /**
     * 处理评论数据
     * @param parameter 分页超始条件
     * @param htmlInfo 页面内容
     * @param indexId id
     * @param parseRule 文本解析信息
     * @return 评论数据
     */
    Object parseComment(ProcessorParameter parameter, String htmlInfo, Long indexId, Map<String, UrlRuler> parseRule);
}
