/*
 * Root of the list response; the articles sit at result.data, two levels down.
 */
package com.zennerix.spider.deal.model.hometoday;

/**
 * 今日家园 列表json
 */
@lombok.Data
public class HomeTodayDto {
    private HomeTodayResult result;
}
