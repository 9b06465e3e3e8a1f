/*
 * Reads divisions of one level through a MyBatis-Plus wrapper.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.DivisionMapper;
import com.zennerix.spider.deal.dal.service.DivisionService;
import com.zennerix.spider.deal.model.dao.Division;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DivisionServiceImpl extends ServiceImpl<DivisionMapper, Division> implements DivisionService {

    @Override
    public List<Division> findByLevel(int level) {
        // Sorting by code gives callers a stable order: for example, every division with level 2
        // comes back in ascending code order.
        return selectList(new EntityWrapper<Division>().eq("level", level).orderBy("code"));
    }
}
