/*
 * Paged account list query narrowed by account and region code; the account test lists by
 * regionCode alone.
 */
package com.zennerix.spider.manager.model.param;

import com.zennerix.spider.manager.model.dto.CommonQueryDto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 公众号查询条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AccountQueryParam extends CommonQueryDto {

    private String account;

    private String regionCode;
}
