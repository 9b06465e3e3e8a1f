/*
 * Pushes virtual user accounts that have not yet been synced to the local news service and records
 * the outcome on each row. sync loads the rows whose sync column holds the NO status and sends
 * each one, through the converter, to the remote call. It then stores the returned user id, a sync
 * time and the YES status on that row.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.manager.convert.VirtualUserParamConvert;
import com.zennerix.spider.manager.dal.mapper.VirtualUserSourceMapper;
import com.zennerix.spider.manager.enums.SyncStatus;
import com.zennerix.spider.manager.integration.service.LocalnewsIntegrationService;
import com.zennerix.spider.manager.model.dao.VirtualUserSource;
import com.zennerix.spider.manager.service.VirtualUserSourceService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * 虚拟账号 服务实现类
 * </p>
 */
@Service
public class VirtualUserSourceServiceImpl extends ServiceImpl<VirtualUserSourceMapper, VirtualUserSource> implements VirtualUserSourceService {

    private final LocalnewsIntegrationService localnewsService;
    private final VirtualUserParamConvert virtualUserParamConvert;

    @Autowired
    public VirtualUserSourceServiceImpl(LocalnewsIntegrationService localnewsIntegrationService,
                                        VirtualUserParamConvert virtualUserParamConvert) {
        this.localnewsService = localnewsIntegrationService;
        this.virtualUserParamConvert = virtualUserParamConvert;
    }

    @Override
    public void sync() {
        List<VirtualUserSource> virtualUserSources = getUnSyncUser();

        if (CollectionUtils.isEmpty(virtualUserSources)) {
            return;
        }

        // One timestamp is taken before the loop, so every row synced in one run gets the same
        // sync time.
        Date currentDate = new Date();
        //更新用户信息，同步状态及时间
        virtualUserSources.forEach(virtualUserSource -> {
            // Rows are handled one at a time, and each row is written by updateById right after
            // its own remote call, before the next row is sent.
            Long userId = localnewsService.virtualUserSync(virtualUserParamConvert.convert(virtualUserSource));
            virtualUserSource.setSyncTime(currentDate);
            virtualUserSource.setUserId(userId);
            virtualUserSource.setSync(SyncStatus.YES.getType());
            this.updateById(virtualUserSource);
        });
    }

    /**
     * Filters on the sync column equal to SyncStatus.NO's type value and returns all matches in
     * one list without paging.
     */
    private List<VirtualUserSource> getUnSyncUser() {
        Wrapper<VirtualUserSource> queryWrapper = new EntityWrapper<>();
        queryWrapper.eq("sync", SyncStatus.NO.getType());
        return this.selectList(queryWrapper);
    }

}
