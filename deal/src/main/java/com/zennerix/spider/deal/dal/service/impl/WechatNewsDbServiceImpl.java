/*
 * Follows the same write path as the news service, but for the separate wechat news tables. It
 * takes an id from the Redis hash counter under its own field and derives a suffix from that id.
 * It then writes the article row and its content row under that suffix in one transaction, which
 * rolls back on any exception. Reads by id need the caller's suffix. Listing reuses
 * NewsServiceImpl.SUFFIXES, so both services fan out over the same list.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.mapper.WechatNewsMapper;
import com.zennerix.spider.deal.dal.service.WechatNewsDbService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.WechatNews;
import com.zennerix.spider.deal.model.dao.WechatNewsContent;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WechatNewsDbServiceImpl implements WechatNewsDbService {

    private final WechatNewsMapper wechatNewsMapper;

    private final RedisClient redisClient;

    public WechatNewsDbServiceImpl(WechatNewsMapper wechatNewsMapper, RedisClient redisClient) {
        this.wechatNewsMapper = wechatNewsMapper;
        this.redisClient = redisClient;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long insertNewsAndContent(WechatNews wechatNews, WechatNewsContent wechatNewsContent, ProcessorParameter processorParameter) {
        Long id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), IdKeyConstant.FIELD_WECHATNEWS);
        // The same suffix is stored on the article and passed to insertContent, which keeps the
        // two rows under one suffix.
        String suffix = StringHelp.getSuffixModTen(id);
        wechatNews.setId(id);
        wechatNews.setSuffix(suffix);
        // Only a null status is defaulted to 1.
        if (null == wechatNews.getStatus()) {
            wechatNews.setStatus(1);
        }
        wechatNews.setModifyTime(new Date());
        wechatNewsMapper.insertNews(wechatNews);
        wechatNewsContent.setNewsId(id);
        wechatNewsMapper.insertContent(suffix, wechatNewsContent);
        return id;
    }

    @Override
    public Map<String, String> findNewsById(Long id, String suffix) {
        return wechatNewsMapper.selectById(id, suffix);
    }

    @Override
    public Integer updateNewsById(WechatNews wechatNews) {
        return wechatNewsMapper.updateStatus(wechatNews);
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return wechatNewsMapper.listContent(NewsServiceImpl.SUFFIXES, contentDto);
    }
}
