/*
 * One-field wrapper, so each mainMvUrls entry in KuaiShouFeed can be an object.
 */
package com.zennerix.spider.deal.model.kuaishou;

import lombok.Data;

@Data
public class KuaiShouMvUrl {
    private String url;
}
