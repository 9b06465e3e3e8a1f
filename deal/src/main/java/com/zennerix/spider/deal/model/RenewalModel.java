/*
 * Result of isRenewal: an exist flag, plus id and status when found.
 */
package com.zennerix.spider.deal.model;

import lombok.Data;

/**
 * 是否已存储的判断结果
 */
@Data
public class RenewalModel {

    private Boolean exist;
    private Integer status;
    private Long id;
}
