/*
 * Service over the unsharded news_wechat articles, built on IService. It inserts an article
 * together with its content, reads recent articles and single articles as column maps, updates,
 * lists, and looks an article up by account and title.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.NewsWechat;
import com.zennerix.spider.deal.model.dao.NewsWechatContent;

import java.util.List;
import java.util.Map;

public interface NewsWeChatService extends IService<NewsWechat> {

    /**
     * 修改时间在 amount 天以内的公众号文章：title, content, modify_time(yyyyMMdd)
     */
    List<Map<String, String>> findNewsByModifyTime(Integer amount);

    /**
     * 新增文章和正文
     *
     * @return 文章id
     */
    Long insertNewsAndContent(NewsWechat newsWechat, NewsWechatContent newsWechatContent, ProcessorParameter processorParameter);

    /**
     * @return title, content, modify_time(yyyyMMdd)
     */
    Map<String, String> findNewsById(Long id);

    /**
     * Returns a Boolean, where the sharded news services return an Integer.
     */
    Boolean updateWechatById(NewsWechat newsWechat);

    List<ContentVo> findList(ContentDto contentDto);

    /**
     * 公众号下同标题的文章
     */
    NewsWechat findByPmTitle(String wechatMp, String title);
}
