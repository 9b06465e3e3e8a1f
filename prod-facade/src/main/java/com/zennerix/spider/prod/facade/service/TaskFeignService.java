/*
 * A Spring Cloud OpenFeign client in which each method sends an HTTP POST to the service
 * registered as prod-service and returns a ResponseModel wrapping a Boolean. The pause, start,
 * resume and stop calls send a TaskDto as the JSON body, and the three push calls send a
 * TaskUrlDto.
 */
package com.zennerix.spider.prod.facade.service;

import com.zennerix.spider.prod.facade.model.dto.TaskDto;
import com.zennerix.spider.prod.facade.model.dto.TaskUrlDto;
import com.zennerix.spider.response.ResponseModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * With no url attribute, this id is resolved by service lookup, so the target must be registered
 * under exactly this name.
 */
@FeignClient("prod-service")
public interface TaskFeignService {
    @RequestMapping(value = "/task/start",method = RequestMethod.POST)
    ResponseModel<Boolean> start(@RequestBody TaskDto taskDto);

    @RequestMapping(value = "/task/pause",method = RequestMethod.POST)
    ResponseModel<Boolean> pause(@RequestBody TaskDto taskDto);

    @RequestMapping(value = "/task/resume",method = RequestMethod.POST)
    ResponseModel<Boolean> resume(@RequestBody TaskDto taskDto);

    @RequestMapping(value = "/task/stop",method = RequestMethod.POST)
    ResponseModel<Boolean> stop(@RequestBody TaskDto taskDto);

    /**
     * This call takes no argument, so it sends no request body and names no particular task.
     */
    @RequestMapping(value = "/task/restartAll",method = RequestMethod.POST)
    ResponseModel<Boolean> restartAll();

    @RequestMapping(value = "/task/pushDetailsList",method = RequestMethod.POST)
    ResponseModel<Boolean> pushDetailsList(@RequestBody TaskUrlDto taskUrlDto);

    @RequestMapping(value = "/task/pushQueueList",method = RequestMethod.POST)
    ResponseModel<Boolean> pushQueueList(@RequestBody TaskUrlDto taskUrlDto);

    @RequestMapping(value = "/task/pushImageList",method = RequestMethod.POST)
    ResponseModel<Boolean> pushImageList(@RequestBody TaskUrlDto taskUrlDto);

}
