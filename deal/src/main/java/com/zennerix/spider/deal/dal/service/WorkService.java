/*
 * Work service that adds a url lookup and a recently-modified query to IService.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.Work;

import java.util.List;

public interface WorkService extends IService<Work> {

    Work selectByUrl(String url);

    /**
     * 最近 timeBefore 毫秒内修改过的岗位
     */
    List<Work> selectByModifyTime(Long timeBefore);
}
