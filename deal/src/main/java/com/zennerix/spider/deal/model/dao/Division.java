/*
 * Entity for the division table, holding a code, a name, a full name and an integer level.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

/**
 * 行政区划
 */
@Data
@TableName("division")
public class Division {

    /**
     * AUTO id: the database generates it on insert.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private String code;
    private String name;
    private String fullName;
    private Integer level;
}
