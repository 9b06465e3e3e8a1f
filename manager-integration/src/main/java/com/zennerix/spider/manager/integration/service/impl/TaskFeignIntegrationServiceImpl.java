/*
 * Forwards each task lifecycle command unchanged to TaskFeignService and returns its ResponseModel
 * as is, adding no checks, retries or error handling.
 */
package com.zennerix.spider.manager.integration.service.impl;

import com.zennerix.spider.prod.facade.service.TaskFeignService;
import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.manager.integration.service.TaskFeignIntegrationService;
import com.zennerix.spider.response.ResponseModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskFeignIntegrationServiceImpl implements TaskFeignIntegrationService {
    
    /**
     * Field-injected by Spring, unlike the constructor injection used by the other implementations
     * here; any exception from this service reaches the caller.
     */
    @Autowired
    private TaskFeignService taskFacadeService;
    
    @Override
    public ResponseModel<Boolean> start(TaskDto taskDto) {
        return taskFacadeService.start(taskDto);
    }
    
    @Override
    public ResponseModel<Boolean> pause(TaskDto taskDto) {
        return taskFacadeService.pause(taskDto);
    }
    
    @Override
    public ResponseModel<Boolean> resume(TaskDto taskDto) {
        return taskFacadeService.resume(taskDto);
    }
    
    @Override
    public ResponseModel<Boolean> stop(TaskDto taskDto) {
        return taskFacadeService.stop(taskDto);
    }
    
    @Override
    public ResponseModel<Boolean> restartAll() {
        return taskFacadeService.restartAll();
    }
}
