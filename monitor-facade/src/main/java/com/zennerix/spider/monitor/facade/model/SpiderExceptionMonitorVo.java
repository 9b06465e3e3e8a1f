package com.zennerix.spider.monitor.facade.model;

/**
 * 错误日志列表行
 */
public class SpiderExceptionMonitorVo {

}
