/*
 * Holds the article list; Data here is the sibling hometoday.Data class, not Lombok's annotation.
 */
package com.zennerix.spider.deal.model.hometoday;

import java.util.List;

@lombok.Data
public class HomeTodayResult {
    private List<Data> data;
}
