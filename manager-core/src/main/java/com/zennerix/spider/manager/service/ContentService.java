/*
 * Declares the operations on preview content: changing a content item's status, and listing
 * content page by page, each wrapped in a ResponseModel.
 */
package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.manager.model.dto.ContentUpdateDto;
import com.zennerix.spider.response.ResponseModel;

/**
 * 预览内容
 *
 */
public interface ContentService {


    ResponseModel<Integer> updateStatus(ContentUpdateDto contentUpdate);

    /**
     * Paging and filter criteria come from the ContentDto, and results are MyBatis-Plus pages of
     * ContentVo.
     */
    ResponseModel<Page<ContentVo>> listContentByPage(ContentDto contentDto);
}
