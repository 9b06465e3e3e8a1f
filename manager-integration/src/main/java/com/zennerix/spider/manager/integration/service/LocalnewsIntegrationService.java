/*
 * Declares one call that syncs virtual users described by a source parameter, returning a Long.
 */
package com.zennerix.spider.manager.integration.service;

import com.zennerix.spider.manager.integration.param.VirtualUserSourceParam;

public interface LocalnewsIntegrationService {
    
    /**
     * 虚拟用户同步
     */
    Long virtualUserSync(VirtualUserSourceParam param);
    
}
