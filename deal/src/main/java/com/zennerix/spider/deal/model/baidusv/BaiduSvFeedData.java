/*
 * Holds the list of BaiduSv items under a feed's data field.
 */
package com.zennerix.spider.deal.model.baidusv;

import java.util.List;

import lombok.Data;

@Data
public class BaiduSvFeedData {
    private List<BaiduSv> list;
}
