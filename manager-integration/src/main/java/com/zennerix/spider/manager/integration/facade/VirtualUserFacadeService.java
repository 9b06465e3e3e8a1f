package com.zennerix.spider.manager.integration.facade;

import com.zennerix.localnews.common.vo.Json;
import com.zennerix.spider.manager.integration.param.VirtualUserSourceParam;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 本地资讯(localnews)虚拟用户服务
 */
@FeignClient(name = "localnews")
public interface VirtualUserFacadeService {

    /**
     * 虚拟用户同步, 返回新用户id
     */
    @RequestMapping(value = "/virtual/user/sync", method = RequestMethod.POST)
    Json<Long> sync(@RequestBody VirtualUserSourceParam param);
}
