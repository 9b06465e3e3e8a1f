package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.NewsWechatMapper;
import com.zennerix.spider.deal.dal.service.NewsWeChatService;
import com.zennerix.spider.deal.model.dao.NewsWechat;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class NewsWeChatServiceImpl extends ServiceImpl<NewsWechatMapper, NewsWechat> implements NewsWeChatService {

    @Override
    public List<Map<String, String>> findNewsByModifyTime(Integer amount) {
        return baseMapper.selectByModifyTime(amount);
    }
}
