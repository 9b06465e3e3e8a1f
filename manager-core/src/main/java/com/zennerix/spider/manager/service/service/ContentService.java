package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.manager.model.dto.ContentUpdateDto;
import com.zennerix.spider.response.ResponseModel;

/**
 * @描述 内容增删改查
 */
public interface ContentService {
	
	/**
	 * 修改状态
	 * @param updateDto
	 * @return
	 */
	ResponseModel<Integer> updateStatus(ContentUpdateDto updateDto);
	
	/**
	 * 分页查询
	 * @param contentDto
	 * @return
	 */
	ResponseModel<Page<ContentVo>> listContentByPage(ContentDto contentDto);
}
