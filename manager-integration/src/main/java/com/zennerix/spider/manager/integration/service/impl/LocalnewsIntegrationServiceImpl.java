/*
 * Calls the virtual user facade to sync users and unwraps its Json reply into a plain Long.
 */
package com.zennerix.spider.manager.integration.service.impl;

import com.zennerix.localnews.common.vo.Json;
import com.zennerix.spider.manager.integration.facade.VirtualUserFacadeService;
import com.zennerix.spider.manager.integration.param.VirtualUserSourceParam;
import com.zennerix.spider.manager.integration.service.LocalnewsIntegrationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LocalnewsIntegrationServiceImpl implements LocalnewsIntegrationService {
    
    /**
     * Injected through the constructor and held final, so it is set once when Spring builds the
     * bean.
     */
    private final VirtualUserFacadeService virtualUserFacadeService;
    
    @Autowired
    public LocalnewsIntegrationServiceImpl(VirtualUserFacadeService virtualUserFacadeService) {
        this.virtualUserFacadeService = virtualUserFacadeService;
    }
    
    @Override
    public Long virtualUserSync(VirtualUserSourceParam param) {
        Json<Long> response = virtualUserFacadeService.sync(param);
        // A failed reply yields 0 instead of the result, so callers get 0 both on failure and when
        // a successful sync itself reports 0.
        return response.success() ? response.getResult() : Long.valueOf(0L);
    }
}
