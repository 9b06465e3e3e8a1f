/*
 * Exposes two POST endpoints under /content that read a JSON body and hand it unchanged to the
 * content service: one changes the status of content, the other returns a page of content views
 * matching the posted filter. The service's ResponseModel is returned as is.
 */
package com.zennerix.spider.manager.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.manager.model.dto.ContentUpdateDto;
import com.zennerix.spider.manager.service.ContentService;
import com.zennerix.spider.response.ResponseModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "内容管理-状态变更")
@RestController
@RequestMapping("/content")
public class ContentController {
	
	@Autowired
	private ContentService contentService;

	@ApiOperation("状态修改")
	@RequestMapping(value = "/update/status", method = RequestMethod.POST)
	public ResponseModel<Integer> updateStatus(
			@RequestBody ContentUpdateDto updateDto) {
		// The service already builds the ResponseModel, so no ResponseModelFactory.SUCCESS
		// wrapping is added here, unlike in the other controllers.
		return contentService.updateStatus(updateDto);
	}
	
	@ApiOperation("分页查询内容")
	@RequestMapping(value = "/list/page", method = RequestMethod.POST)
	public ResponseModel<Page<ContentVo>> listContentByPage(@RequestBody ContentDto contentDto) {
		return contentService.listContentByPage(contentDto);
	}
}
