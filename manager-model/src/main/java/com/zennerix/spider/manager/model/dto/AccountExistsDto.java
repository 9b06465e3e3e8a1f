/*
 * Pairs a flag telling whether an account is already stored with a WeChatAccount row.
 */
package com.zennerix.spider.manager.model.dto;

import com.zennerix.spider.manager.model.dao.WeChatAccount;

import lombok.Data;

/**
 * 公众号是否已存在
 */
@Data
public class AccountExistsDto {

    private Boolean exist;

    private WeChatAccount weChatAccount;
}
