/*
 * Stores news items and their content in ten suffix-split tables and queries across them.
 * insertNewsAndContent takes the id from a Redis hash counter and derives the table suffix from
 * that id. It then writes the news row and its content row in one transaction, so an exception in
 * either insert rolls back both. Lookups by id need the caller to supply the suffix. Lookups by
 * url, content listing and modify-time queries hand the mapper the full SUFFIXES list, which
 * WechatNewsDbServiceImpl also reads.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.mapper.NewsMapper;
import com.zennerix.spider.deal.dal.service.NewsService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.News;
import com.zennerix.spider.deal.model.dao.NewsContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NewsServiceImpl implements NewsService {

    /** 分表后缀 0..9 */
    static final List<String> SUFFIXES = new ArrayList<>();

    static {
        // Fills SUFFIXES with "0" through "9" once, at class load. The list is mutable and shared,
        // so any change to it reaches every query that passes it in this class and in
        // WechatNewsDbServiceImpl.
        for (int i = 0; i < 10; i++) {
            SUFFIXES.add(String.valueOf(i));
        }
    }

    private final NewsMapper newsMapper;

    private final RedisClient redisClient;

    public NewsServiceImpl(NewsMapper newsMapper, RedisClient redisClient) {
        this.newsMapper = newsMapper;
        this.redisClient = redisClient;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long insertNewsAndContent(News news, NewsContent newsContent, ProcessorParameter processorParameter) {
        Long id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), IdKeyConstant.FIELD_NEWS);
        // The same suffix is stored on the news row and passed to insertContent, so the content
        // lands under the suffix that the news row records; findNewsById later needs that stored
        // suffix.
        String suffix = StringHelp.getSuffixModTen(id);
        news.setId(id);
        news.setSuffix(suffix);
        // A status set by the caller is kept; only a null status becomes 1.
        if (null == news.getStatus()) {
            news.setStatus(1);
        }
        news.setModifyTime(new Date());
        newsMapper.insertNews(news);
        newsContent.setNewsId(id);
        newsMapper.insertContent(suffix, newsContent);
        return id;
    }

    @Override
    public News findNewsByUrl(String url) {
        // A null or blank url returns null without querying.
        if (StringUtils.isBlank(url)) {
            return null;
        }
        return newsMapper.selectByUrl(SUFFIXES, url);
    }

    @Override
    public Map<String, String> findNewsById(Long id, String suffix) {
        return newsMapper.selectById(id, suffix);
    }

    @Override
    public Integer updateNewsById(News news) {
        return newsMapper.updateStatus(news);
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return newsMapper.listContent(SUFFIXES, contentDto);
    }

    @Override
    public List<Map<String, String>> findNewsByModifyTime(Integer amount) {
        return newsMapper.selectByModifyTime(SUFFIXES, amount);
    }
}
