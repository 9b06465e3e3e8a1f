/*
 * Paging input inherited by the query DTOs; unless set, it asks for page 1 with 10 rows.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;

/**
 * 分页查询条件
 */
@Data
public class CommonQueryDto {

    private int pageNum = 1;

    private int pageSize = 10;
}
