/*
 * Exposes the task lifecycle and URL-queue operations as POST endpoints under /task. Each request
 * body is a TaskDto or TaskUrlDto. Start, pause, resume, stop and restart-all hand only the serial
 * number, or nothing, to JobService. The three push endpoints pass the whole TaskUrlDto to
 * UrlDealService. Every handler wraps the service's boolean in ResponseModelFactory.SUCCESS, so
 * the boolean in the body, not the envelope, carries the outcome.
 */
package com.zennerix.spider.prod.service.controller;

import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.prod.facade.model.dto.TaskUrlDto;
import com.zennerix.spider.prod.facade.service.TaskFeignService;
import com.zennerix.spider.prod.service.service.JobService;
import com.zennerix.spider.prod.service.service.UrlDealService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 爬虫控制类
 */
@RestController
@RequestMapping("/task")
public class SpiderController implements TaskFeignService {

	/**
	 * Handles the scheduling side: creating, pausing, resuming, deleting and restarting jobs keyed
	 * by serial number.
	 */
	@Autowired
	private JobService jobService;
	
	/**
	 * Handles the queue side, accepting URLs into the detail, queue and image lists.
	 */
	@Autowired
	private UrlDealService urlDealService;
	
	/**
	 * 开始爬取该序列号的任务 定时任务
	 * @param taskDto 任务对象（含序列号）
	 * @return 开始成功与否
	 */
	@RequestMapping(value = "/start", method = RequestMethod.POST)
	public ResponseModel<Boolean> start(@RequestBody TaskDto taskDto) {
		// Registers a cron job for the serial number; the boolean from addCronJob is returned
		// unchanged inside a success envelope, even when it is false.
		return ResponseModelFactory.SUCCESS(jobService.addCronJob(taskDto.getSerialNum()));
	}

	/**
	 * 暂停指定任务
	 * @param taskDto 任务对象（含序列号）
	 * @return 暂停成功与否
	 */
	@RequestMapping(value = "/pause", method = RequestMethod.POST)
	public ResponseModel<Boolean> pause(@RequestBody TaskDto taskDto) {
		// Pausing keeps the job so resume can continue it, while stop deletes it through
		// deleteJob.
		return ResponseModelFactory.SUCCESS(jobService.pauseJob(taskDto.getSerialNum()));
	}

	/**
	 * 恢复指定任务
	 * @param taskDto 任务对象（含序列号）
	 * @return 恢复成功与否
	 */
	@RequestMapping(value = "/resume", method = RequestMethod.POST)
	public ResponseModel<Boolean> resume(@RequestBody TaskDto taskDto) {
		return ResponseModelFactory.SUCCESS(jobService.resumeJob(taskDto.getSerialNum()));
	}

	/**
	 * 停止指定任务
	 * @param taskDto 任务对象（含序列号）
	 * @return 停止成功与否
	 */
	@RequestMapping(value = "/stop", method = RequestMethod.POST)
	public ResponseModel<Boolean> stop(@RequestBody TaskDto taskDto) {
		// Stop is carried out as a job deletion, not a pause.
		return ResponseModelFactory.SUCCESS(jobService.deleteJob(taskDto.getSerialNum()));
	}
	
	/**
	 * Restarts every job known to JobService and takes no body; the boolean from restartAllJob is
	 * wrapped like the others.
	 */
	@RequestMapping(value = "/restartAll", method = RequestMethod.POST)
	public ResponseModel<Boolean> restartAll() {
		return ResponseModelFactory.SUCCESS(jobService.restartAllJob());
	}
	
	/**
	 * 无状态添加第一次队列爬虫请求url
	 * @param taskUrlDto 队列添加对象
	 * @return 添加成功与否
	 */
	@RequestMapping(value = "/pushDetailsList", method = RequestMethod.POST)
	public ResponseModel<Boolean> pushDetailsList(@RequestBody TaskUrlDto taskUrlDto) {
		// Delegates to the detail-list path; SpiderDetailsJob later pops these entries from the
		// Redis detail list.
		return ResponseModelFactory.SUCCESS(urlDealService.pushDetailsList(taskUrlDto));
	}
	
	/**
	 * 无状态添加第n次队列爬虫请求url
	 * @param taskUrlDto 队列添加对象
	 * @return 添加成功与否
	 */
	@RequestMapping(value = "/pushQueueList", method = RequestMethod.POST)
	public ResponseModel<Boolean> pushQueueList(@RequestBody TaskUrlDto taskUrlDto) {
		// Same DTO as pushDetailsList but routed to the queue list used for later crawl rounds.
		return ResponseModelFactory.SUCCESS(urlDealService.pushQueueList(taskUrlDto));
	}
	
	/**
	 * 无状态添加图片spider请求url
	 * @param taskUrlDto 队列添加对象
	 * @return 添加成功与否
	 */
	@RequestMapping(value = "/pushImageList", method = RequestMethod.POST)
	public ResponseModel<Boolean> pushImageList(@RequestBody TaskUrlDto taskUrlDto) {
		// Routes the DTO to the image list; the shown controller does no validation of its own.
		return ResponseModelFactory.SUCCESS(urlDealService.pushImageList(taskUrlDto));
	}
}
