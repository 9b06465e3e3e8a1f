package com.zennerix.spider.deal.model;

import lombok.Data;

/**
 * 重复判断结果
 */
@Data
public class RenewalModel {
    /**
     * 是否已经存在
     */
    private Boolean exist;
    /**
     * 已存在记录的状态
     */
    private Integer status;
    /**
     * 已存在记录的id
     */
    private Long id;
}
