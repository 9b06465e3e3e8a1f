/*
 * Stores and queries account articles on top of MyBatis-Plus ServiceImpl, which supplies
 * baseMapper, selectList and updateById for the news_wechat entity. An insert takes an id from the
 * Redis hash counter under the wechat field, then writes the article and its content row in one
 * transaction that rolls back on any exception, and returns the id. Unlike the news tables there
 * is no suffix: content and lookups go through single mapper methods.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.mapper.NewsWechatMapper;
import com.zennerix.spider.deal.dal.service.NewsWeChatService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.NewsWechat;
import com.zennerix.spider.deal.model.dao.NewsWechatContent;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NewsWeChatServiceImpl extends ServiceImpl<NewsWechatMapper, NewsWechat> implements NewsWeChatService {

    /**
     * This field is injected by Spring when it builds the bean; an instance constructed by hand
     * leaves it null.
     */
    @Autowired
    private RedisClient redisClient;

    @Override
    public List<Map<String, String>> findNewsByModifyTime(Integer amount) {
        return baseMapper.selectByModifyTime(amount);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long insertNewsAndContent(NewsWechat newsWechat, NewsWechatContent newsWechatContent, ProcessorParameter processorParameter) {
        // The entity's id is declared as input, so it has to be set from the counter before
        // baseMapper.insert runs.
        Long id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), IdKeyConstant.FIELD_WECHAT);
        newsWechat.setId(id);
        if (null == newsWechat.getStatus()) {
            newsWechat.setStatus(1);
        }
        newsWechat.setModifyTime(new Date());
        baseMapper.insert(newsWechat);
        newsWechatContent.setNewsId(id);
        baseMapper.insertContent(newsWechatContent);
        return id;
    }

    @Override
    public Map<String, String> findNewsById(Long id) {
        return baseMapper.selectMapById(id);
    }

    @Override
    public Boolean updateWechatById(NewsWechat newsWechat) {
        return updateById(newsWechat);
    }

    @Override
    public List<ContentVo> findList(ContentDto contentDto) {
        return baseMapper.selectContentList(contentDto);
    }

    @Override
    public NewsWechat findByPmTitle(String wechatMp, String title) {
        // Ordering by id descending puts the newest match first. When one account has several
        // articles with the same title, only the one with the highest id is returned; with no
        // match the method returns null.
        List<NewsWechat> list = selectList(new EntityWrapper<NewsWechat>().eq("wechat_mp", wechatMp).eq("title", title).orderBy("id", false));
        return list.isEmpty() ? null : list.get(0);
    }
}
