/*
 * Data for one regex rule step: a group and a pattern, both plain strings.
 */
package com.zennerix.spider.deal.config;

import lombok.Data;

/**
 * 正则规则的一步：分组与正则
 */
@Data
public class RegexName {

    private String group;

    private String regex;
}
