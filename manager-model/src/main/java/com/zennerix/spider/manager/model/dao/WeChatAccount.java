/*
 * Database row for one public account, built through Lombok's builder or either constructor. The
 * account test shows image holding the URL of the avatar copied to object storage and mothId
 * holding a value read from the search page. In the same test, channel and regionCode are taken as
 * given when the account is added.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信公众号
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WeChatAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String name;

    private String account;

    private String image;

    private String channel;

    private String regionCode;

    private String regionName;

    private String mothId;

    private Integer mothCount;

    private Integer status;

    private Date modifyTime;
}
