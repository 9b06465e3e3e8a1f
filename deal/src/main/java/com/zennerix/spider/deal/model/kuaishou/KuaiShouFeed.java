/*
 * The counts and the timestamp stay strings and need parsing; mainMvUrls wraps each video URL in a
 * KuaiShouMvUrl.
 */
package com.zennerix.spider.deal.model.kuaishou;

import java.util.List;

import lombok.Data;

/**
 * 快手短视频 单条视频信息
 */
@Data
public class KuaiShouFeed {
    private String caption;
    private String likeCount;
    private String userName;
    private String timestamp;
    private List<KuaiShouMvUrl> mainMvUrls;
}
