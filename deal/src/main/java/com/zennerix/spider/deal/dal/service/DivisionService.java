/*
 * Division service whose only addition to IService is a lookup by level, ordered by code in its
 * implementation.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.Division;

import java.util.List;

public interface DivisionService extends IService<Division> {

    /**
     * 某一级的行政区划
     */
    List<Division> findByLevel(int level);
}
