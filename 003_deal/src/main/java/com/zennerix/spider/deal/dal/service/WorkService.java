package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.Work;

public interface WorkService extends IService<Work> {

    Work selectByUrl(String url);
}
