/*
 * Service contract over the sharded news tables. It inserts a news row together with its content,
 * looks news up by url or by id plus suffix, updates a row, lists content, and selects recently
 * modified items as column maps.
 */
package com.zennerix.spider.deal.dal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.News;
import com.zennerix.spider.deal.model.dao.NewsContent;

import java.util.List;
import java.util.Map;

public interface NewsService {

    /**
     * 新增新闻和正文
     *
     * @return 新闻id
     */
    Long insertNewsAndContent(News news, NewsContent newsContent, ProcessorParameter processorParameter);

    /**
     * Takes no suffix, so the caller does not need to know which shard holds the url.
     */
    News findNewsByUrl(String url);

    /**
     * @return url, title, content, modify_time(yyyyMMdd)
     */
    Map<String, String> findNewsById(Long id, String suffix);

    Integer updateNewsById(News news);

    List<ContentVo> listContent(ContentDto contentDto);

    /**
     * 修改时间在 amount 天以内的新闻：url, title, content, modify_time(yyyyMMdd)
     */
    List<Map<String, String>> findNewsByModifyTime(Integer amount);
}
