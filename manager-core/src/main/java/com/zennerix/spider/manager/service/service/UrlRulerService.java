/*
 * Extends the generic MyBatis-Plus IService over UrlRuler records with one paged query driven by a
 * UrlRulerDto.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.UrlRuler;
import com.zennerix.spider.manager.model.dto.UrlRulerDto;

public interface UrlRulerService extends IService<UrlRuler> {
    Page<UrlRuler> selectPage(UrlRulerDto urlRulerDto);
}
