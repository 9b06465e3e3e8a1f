package com.zennerix.spider.deal.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;

/**
 * 内容处理接口
 *
 */
public interface ContentDealService {

    /**
     * 更新状态
     * @param status 新状态
     * @param ids ID
     * @return 更新行数
     */
    Integer updateStatus(String persistenceEnum, Integer status, Long[] ids);

    /**
     * 检索文章内容
     * @param contentDto dto
     * @return Page<ContentVo>
     */
    Page<ContentVo> listContent(ContentDto contentDto);
}
