/*
 * Contract for accepting one monitor log entry and reporting a boolean result.
 */
package com.zennerix.spider.monitor.service.service;

import com.zennerix.spider.constant.monitor.MonitorLogDto;

public interface MonitorLogService {

    boolean saveResult(MonitorLogDto monitorLogDto);
}
