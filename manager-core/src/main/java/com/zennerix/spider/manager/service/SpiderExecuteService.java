/*
 * Declares lifecycle control for crawler tasks (start, pause, resume and stop of one task, plus
 * restart of all), each answering with a Boolean wrapped in ResponseModel.
 */
package com.zennerix.spider.manager.service;

import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.response.ResponseModel;

/**
 * 爬虫执行业务处理层
 *
 */
public interface SpiderExecuteService {

    ResponseModel<Boolean> start(TaskDto taskDto);

    ResponseModel<Boolean> pause(TaskDto task);

    ResponseModel<Boolean> resume(TaskDto taskDto);

    ResponseModel<Boolean> stop(TaskDto task);

    /** 
     * 重启所有爬虫
     */
    ResponseModel<Boolean> restartAll();


}
