package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.manager.model.dao.VirtualUserSource;

/** 
 * 虚拟用户基础接口
 *
 */
public interface VirtualUserSourceService extends IService<VirtualUserSource> {

    /** 
     * 同步数据
     */
    void sync();

}
