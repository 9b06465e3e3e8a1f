/*
 * Declares lifecycle commands for tasks: start, pause, resume and stop for a single task, plus a
 * restart of all, each answered with a Boolean ResponseModel.
 */
package com.zennerix.spider.manager.integration.service;

import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.response.ResponseModel;

public interface TaskFeignIntegrationService {
    
    ResponseModel<Boolean> start(TaskDto taskDto);
    
    ResponseModel<Boolean> pause(TaskDto taskDto);
    
    ResponseModel<Boolean> resume(TaskDto taskDto);
    
    ResponseModel<Boolean> stop(TaskDto taskDto);
    
    ResponseModel<Boolean> restartAll();
}
