/*
 * Entity for video_comment, handled through the generic CRUD of VideoCommentServiceImpl.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 视频评论
 */
@Data
@TableName("video_comment")
public class VideoComment {

    /**
     * INPUT: nothing generates the id on insert, so the caller must set it.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private Long parentId;
    private Long sourceId;
    private String content;
    private String nickname;
    private String authImg;
    private Date deployTime;
    private Integer praiseTimes;
    private Integer commentTimes;
}
