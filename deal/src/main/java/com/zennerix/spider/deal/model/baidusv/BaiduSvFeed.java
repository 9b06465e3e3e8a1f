/*
 * Top of the nesting: BaiduSvFeed, then data, then a list of BaiduSv, then content.
 */
package com.zennerix.spider.deal.model.baidusv;

import lombok.Data;

@Data
public class BaiduSvFeed {
    private BaiduSvFeedData data;
}
