/*
 * Paged task query that also carries a task id.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 任务查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UrlTaskDto extends CommonQueryDto {

    private Long id;
}
