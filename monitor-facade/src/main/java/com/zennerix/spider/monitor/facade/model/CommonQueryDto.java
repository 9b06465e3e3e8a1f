package com.zennerix.spider.monitor.facade.model;

/**
 * 查询条件基类
 */
public class CommonQueryDto {

}
