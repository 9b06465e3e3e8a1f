/*
 * Input that holds content, a regular expression string and a group value.
 */
package com.zennerix.spider.deal.facade.model;

import lombok.Data;

@Data
public class RegexDealDto {
    private String content;
    private String regexStr;
    private String group;
}
