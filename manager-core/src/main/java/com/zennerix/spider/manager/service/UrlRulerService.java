package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlRuler;
import com.zennerix.spider.manager.model.dto.UrlRulerDto;

/** 
 * 地市规则接口
 *
 */
public interface UrlRulerService extends IService<UrlRuler> {
    /**
     * 分页查询地市规则
     */
    Page<UrlRuler> selectPage(UrlRulerDto urlRulerDto);
}
