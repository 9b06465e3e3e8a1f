/*
 * Declares task lifecycle commands, each taking a TaskDto and returning a ResponseModel-wrapped
 * Boolean, plus restartAll, which takes no input.
 */
package com.zennerix.spider.manager.service.service;

import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.response.ResponseModel;

public interface SpiderExecuteService {

    ResponseModel<Boolean> start(TaskDto taskDto);

    ResponseModel<Boolean> pause(TaskDto taskDto);

    ResponseModel<Boolean> resume(TaskDto taskDto);

    ResponseModel<Boolean> stop(TaskDto taskDto);
    /**
     * 开启所有任务
     * @return
     */
    ResponseModel<Boolean> restartAll();
}
