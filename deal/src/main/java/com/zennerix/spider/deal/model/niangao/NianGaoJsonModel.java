/*
 * Root of the response; the videos are reached through getData().getList().
 */
package com.zennerix.spider.deal.model.niangao;

import lombok.Data;

@Data
public class NianGaoJsonModel {
    private NianGaoData data;
}
