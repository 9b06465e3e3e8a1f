/*
 * Manages crawl task records under /task: create, update, delete, paged search and single lookup,
 * all through the task service. Creation stamps a freshly generated serial number on the posted
 * task before inserting it. Update and delete first reload the stored task by id and refuse the
 * change while its execute status is RUNNING or PAUSE. In that case they return a SYSTEM_ERROR
 * failure whose message names WAIT_START and STOP as the editable statuses. Otherwise the write
 * goes ahead and its boolean result is wrapped as a success.
 */
package com.zennerix.spider.manager.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.constant.task.TaskStatusEnum;
import com.zennerix.spider.manager.model.dao.UrlTask;
import com.zennerix.spider.manager.model.dto.UrlTaskDto;
import com.zennerix.spider.manager.service.UrlTaskService;
import com.zennerix.spider.manager.util.PriderUtils;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 任务表 前端控制器
 * </p>
 *
 */
@Api(tags = "任务配置-任务管理")
@RestController
@RequestMapping("/task")
public class UrlTaskController {
    
	@Autowired
	private UrlTaskService urlTaskService;
	
	@ApiOperation("新增")
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public ResponseModel<Boolean> add(@RequestBody UrlTask urlTask) {
		// 生成流水号
        String serialNum = PriderUtils.getSerialNum();
        // Any serialNum sent by the client is overwritten, so the generated value is the one
        // stored.
        urlTask.setSerialNum(serialNum);
		return ResponseModelFactory.SUCCESS(urlTaskService.insert(urlTask));
	}
	
	@ApiOperation("修改")
	@RequestMapping(value = "/update", method = RequestMethod.POST)
	public ResponseModel<Boolean> update(@RequestBody UrlTask urlTask) {
		// The modify time is replaced with the server clock whatever the body carried, but it is
		// only written if the status check below passes.
		urlTask.setModifyTime(new Date());
		// 配置状态为“运行中”和“暂停”时，不能修改
		UrlTask task = urlTaskService.selectById(urlTask.getId());
		// When no stored task has this id, the status is null and the guard below lets the update
		// go ahead.
		Integer executeStatus = task == null ? null : task.getExecuteStatus();
		if (executeStatus != null && (TaskStatusEnum.RUNNING.getCode() == executeStatus || 
				TaskStatusEnum.PAUSE.getCode() == executeStatus)) {
			return ResponseModelFactory.FAILED(ResponseModelFactory.ResponseCode.SYSTEM_ERROR.getCode(), "仅能修改 "+TaskStatusEnum.WAIT_START.getName()+" 与 "+
					TaskStatusEnum.STOP.getName()+" 状态的任务");
		}
		return ResponseModelFactory.SUCCESS(urlTaskService.updateById(urlTask));
	}
	
	@ApiOperation("删除")
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	public ResponseModel<Boolean> delete(@RequestBody UrlTask urlTask) {
		// 配置状态为“运行中”和“暂停”时，不能删除
		UrlTask task = urlTaskService.selectById(urlTask.getId());
		// The check reads the stored record, so the status sent in the request body plays no part
		// in allowing the delete.
		Integer executeStatus = task == null ? null : task.getExecuteStatus();
		if (executeStatus != null && (TaskStatusEnum.RUNNING.getCode() == executeStatus || 
				TaskStatusEnum.PAUSE.getCode() == executeStatus)) {
			return ResponseModelFactory.FAILED(ResponseModelFactory.ResponseCode.SYSTEM_ERROR.getCode(), "仅能删除 "+TaskStatusEnum.WAIT_START.getName()+" 与 "+
					TaskStatusEnum.STOP.getName()+" 状态的任务");
		}
		// Only the id of the posted body is used for the delete.
		return ResponseModelFactory.SUCCESS(urlTaskService.deleteById(urlTask.getId()));
	}
	
	@ApiOperation("分页查询")
	@RequestMapping(value = "/selectPage", method = RequestMethod.GET)
	public ResponseModel<Page<UrlTask>> selectPage(@ModelAttribute UrlTaskDto urlTaskDto) {
		// @ModelAttribute binds the query string into the DTO, which is passed whole to the
		// service's page query.
		return ResponseModelFactory.SUCCESS(urlTaskService.selectPage(urlTaskDto));
	}
	
	@ApiOperation("查询一条")
	@RequestMapping(value = "/selectById", method = RequestMethod.GET)
	public ResponseModel<UrlTask> selectById(@ModelAttribute UrlTaskDto urlTaskDto) {
		// Only the id from the bound DTO is used, and any other fields set on it have no effect
		// here.
		return ResponseModelFactory.SUCCESS(urlTaskService.selectById(urlTaskDto.getId()));
	}
}
