package com.zennerix.spider.manager.model.dto;

/**
 * 地市规则查询条件
 */
public class UrlRulerDto extends CommonQueryDto {
}
