/*
 * Result that holds processed content and a list of head image strings.
 */
package com.zennerix.spider.deal.facade.model;

import java.util.List;

import lombok.Data;

@Data
public class PageDealVo {
    private String content;
    private List<String> headImages;
}
