package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;

import java.util.List;

/**
 * Contract for storing crawled content. Per isRenewal's contract, a url needs renewal either when
 * stored and outdated or when absent; updateStatus applies one status to every given id.
 */
public interface PersistenceService {

    /**
     * 持久化
     * @param content 对象数据
     * @param parameter 参数
     * @return Long 处理id
     */
    Long persist(Object content, ProcessorParameter parameter);

    /**
     * 是否需要更新
     * 1.存在且需要更新
     * 2.不存在
     *
     * @param url 文章地址
     * @return 是否需要
     */
    RenewalModel isRenewal(String url);

    /**
     * 更新状态
     * @param status 新状态
     * @param ids ID
     * @return 更新行数
     */
    Integer updateStatus(Integer status, Long[] ids);

    /**
     * 检索文章内容
     * @param contentDto dto
     * @return List<ContentVo>
     */
    List<ContentVo> listContent(ContentDto contentDto);
}
