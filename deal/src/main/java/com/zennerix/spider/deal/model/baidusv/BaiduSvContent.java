/*
 * Every field is a String, so likeNum and publishTime are kept as text.
 */
package com.zennerix.spider.deal.model.baidusv;

import lombok.Data;

/**
 * 好看视频 单条视频信息
 */
@Data
public class BaiduSvContent {
    private String vid;
    private String title;
    private String author;
    private String likeNum;
    private String videoSrc;
    private String publishTime;
}
