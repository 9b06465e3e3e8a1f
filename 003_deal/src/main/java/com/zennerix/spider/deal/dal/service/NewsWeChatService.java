package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.NewsWechat;

import java.util.List;
import java.util.Map;

public interface NewsWeChatService extends IService<NewsWechat> {

    /**
     * 修改时间在 amount 天以内的公众号文章：title, content, modify_time(yyyyMMdd)
     */
    List<Map<String, String>> findNewsByModifyTime(Integer amount);
}
