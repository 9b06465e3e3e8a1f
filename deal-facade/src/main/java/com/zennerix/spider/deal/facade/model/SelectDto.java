/*
 * Input that holds content, a selector and an attribute name.
 */
package com.zennerix.spider.deal.facade.model;

import lombok.Data;

@Data
public class SelectDto {
    private String content;
    private String selector;
    private String attr;
}
