/*
 * Offers one GET endpoint that starts an on-demand sync of virtual users through the source
 * service, which is injected by constructor into a final field.
 */
package com.zennerix.spider.manager.controller;

import com.zennerix.spider.manager.service.VirtualUserSourceService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 虚拟用户控制器，提供接口来进行主动数据同步
 *
 */
@RestController
@RequestMapping("/virtual/user")
public class VirtualUserController {

    private final VirtualUserSourceService virtualUserSourceService;

    @Autowired
    public VirtualUserController(VirtualUserSourceService virtualUserSourceService) {
        this.virtualUserSourceService = virtualUserSourceService;
    }

    @GetMapping("/sync")
    @ApiOperation("虚拟用户同步接口")
    public ResponseModel<Boolean> sync(){
        virtualUserSourceService.sync();
        // The reply is true whenever sync() returns normally, because the value is a constant. A
        // failure can only surface as an exception leaving this method, never as false.
        return ResponseModelFactory.SUCCESS(true);
    }

}
