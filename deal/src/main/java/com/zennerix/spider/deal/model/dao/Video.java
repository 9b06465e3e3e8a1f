/*
 * Entity for the video table, built and saved by VideoServiceImpl.persistVideo, which matches
 * existing rows on videoId.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 短视频
 */
@Data
@TableName("video")
public class Video {

    /**
     * INPUT: a new row's id comes from the Redis counter, and an updated row takes the id of the
     * existing row.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String videoId;
    private String videoUrl;
    private String videoImg;
    private String sourceUrl;
    private String avatar;
    private String nickname;
    /**
     * desc is backtick-quoted because it is a reserved SQL keyword.
     */
    @TableField("`desc`")
    private String desc;
    private String widthRatio;
    private Integer zan;
    private String channel;
    private String source;
    private String serialNum;
    private Integer status;
    private Date createTime;
    private Date modifyTime;
}
