package com.zennerix.spider.deal.facade.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.response.ResponseModel;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 对外新闻提供服务
 * */
@FeignClient(name = "deal-service")
public interface ContentDealFacadeService {

    /**
     * 批量上下线
     * */
    @RequestMapping(value = "/content/update/status",method = RequestMethod.POST)
    public ResponseModel<Integer> updateStatus(@RequestParam("persistenceEnum") String persistenceEnum,
                                @RequestParam("status") Integer status,
                                @RequestParam("ids") Long[] ids);
    /**
     * 查询列表
     * */
    @RequestMapping(value = "/content/list",method = RequestMethod.POST)
    public ResponseModel<Page<ContentVo>> listContent(@RequestBody ContentDto contentDto);

}
