package com.zennerix.spider.manager.model.dto;

/**
 * 动态页配置查询条件
 */
public class UrlConfigDto extends CommonQueryDto {
}
