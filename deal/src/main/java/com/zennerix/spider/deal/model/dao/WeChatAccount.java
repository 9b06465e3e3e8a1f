/*
 * Entity for we_chat_account. WeChatAccountServiceImpl treats status 1 as active, matches accounts
 * by trimmed account name and updates mothCount by mothId.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.util.Date;

import lombok.Data;

/**
 * 微信公众号
 */
@Data
@TableName("we_chat_account")
public class WeChatAccount {

    /**
     * AUTO: the database assigns the id when addOneAccount inserts a new account.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String account;
    private String name;
    private String image;
    private String mothId;
    private Integer mothCount;
    private Date lastTime;
    private String regionCode;
    private String regionName;
    private String channel;
    private String contentFilter;
    private Integer status;
    private Date modifyTime;
}
