/*
 * Holds a list of KuaiShouFeed; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.zennerix.spider.deal.model.kuaishou;

import java.util.List;

import lombok.Data;

@Data
public class KuaiShouJsonModel {
    private List<KuaiShouFeed> feeds;
}
