/*
 * Database row holding one virtual user's profile to copy to a remote user service. The sync test
 * shows a pass turning sync from 0 to 1, the codes of SyncStatus, and storing the id the remote
 * side returns in userId.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 虚拟账号源表
 */
@Data
public class VirtualUserSource implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    private String name;

    private String ageGroup;

    private String headImg;

    private String house;

    private String marry;

    private String remark;

    private Integer sex;

    private Integer type;

    private String work;

    private Integer sync;

    private Date syncTime;

    private Long userId;
}
