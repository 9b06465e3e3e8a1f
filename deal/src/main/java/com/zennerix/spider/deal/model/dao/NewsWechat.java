/*
 * Entity for news_wechat, written by NewsWeChatServiceImpl and matched on wechatMp and title by
 * findByPmTitle.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 公众号文章
 */
@Data
@TableName("news_wechat")
public class NewsWechat {

    /**
     * INPUT id: the service sets it from the Redis counter before insert.
     */
    @TableId(value = "id", type = IdType.INPUT)
    private Long id;
    private String serialNum;
    private String title;
    private String author;
    private String channel;
    private String deployTime;
    private String region;
    private String source;
    private String wechatMp;
    private String imgUrl;
    private Integer status;
    private Date modifyTime;
}
