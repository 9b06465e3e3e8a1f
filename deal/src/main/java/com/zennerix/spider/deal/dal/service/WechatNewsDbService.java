/*
 * Service contract over the sharded wechat_news tables, mirroring the news service: insert with
 * content, read one row by id and suffix, update and list.
 */
package com.zennerix.spider.deal.dal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.WechatNews;
import com.zennerix.spider.deal.model.dao.WechatNewsContent;

import java.util.List;
import java.util.Map;

public interface WechatNewsDbService {

    /**
     * The content is passed apart from the news row, matching the two-table layout of each shard.
     * The result is the article id.
     */
    Long insertNewsAndContent(WechatNews wechatNews, WechatNewsContent wechatNewsContent, ProcessorParameter processorParameter);

    /**
     * @return name, title, content, modify_time(yyyyMMdd)
     */
    Map<String, String> findNewsById(Long id, String suffix);

    Integer updateNewsById(WechatNews wechatNews);

    List<ContentVo> listContent(ContentDto contentDto);
}
