/*
 * Finds work records by exact url, or by recent modification time, through MyBatis-Plus generic
 * selects.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.WorkMapper;
import com.zennerix.spider.deal.dal.service.WorkService;
import com.zennerix.spider.deal.model.dao.Work;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class WorkServiceImpl extends ServiceImpl<WorkMapper, Work> implements WorkService {

    @Override
    public Work selectByUrl(String url) {
        List<Work> works = selectList(new EntityWrapper<Work>().eq("url", url));
        // Returns the first match, or null when there is none.
        return works.isEmpty() ? null : works.get(0);
    }

    @Override
    public List<Work> selectByModifyTime(Long timeBefore) {
        // timeBefore is a window in milliseconds counted back from now, and it must be non-null to
        // unbox. For example, 3600000 selects rows modified in the last hour, with the lower bound
        // inclusive.
        return selectList(new EntityWrapper<Work>().ge("modify_time", new Date(System.currentTimeMillis() - timeBefore)));
    }
}
