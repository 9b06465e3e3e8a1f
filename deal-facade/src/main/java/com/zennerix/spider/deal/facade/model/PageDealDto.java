/*
 * Input that holds page content and a selector to apply to it.
 */
package com.zennerix.spider.deal.facade.model;

import lombok.Data;

@Data
public class PageDealDto {
    private String content;
    private String selector;
}
