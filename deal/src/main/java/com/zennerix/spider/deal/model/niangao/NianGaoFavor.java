/*
 * Holds the like total as a string, so arithmetic needs parsing first.
 */
package com.zennerix.spider.deal.model.niangao;

import lombok.Data;

/**
 * 小年糕 点赞信息
 */
@Data
public class NianGaoFavor {
    private String total;
}
