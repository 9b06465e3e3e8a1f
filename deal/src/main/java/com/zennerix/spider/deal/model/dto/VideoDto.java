/*
 * The like count exists twice, as zan and as statistics.zan; nothing here keeps the two equal.
 */
package com.zennerix.spider.deal.model.dto;

import lombok.Data;

/**
 * 短视频信息（字段名与快音视接口data节点一致）
 */
@Data
public class VideoDto {
    /**
     * Lombok keeps these snake_case names in the accessors, e.g. getVideo_id(), so renaming a
     * field also renames its getter and setter.
     */
    private String video_id;
    private String video_url;
    private String video_img;
    /**
     * 视频来源页地址
     */
    private String source_url;
    private String avatar;
    private String nickname;
    private String desc;
    /**
     * 高度和宽度的比
     */
    private String widthRatio;
    private Integer zan;
    private VideoCount statistics;
    private String commentUrl;
    private String channel;
    private String source;
    private String serialNum;
    /**
     * 图片地址前缀
     */
    private String imgUlrPrefix;
}
