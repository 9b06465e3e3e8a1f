/*
 * Entity bound to the url_ruler table that maps only the id column, which the database generates
 * on insert.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;

/**
 * 地市规则
 */
@Data
@TableName("url_ruler")
public class UrlRuler implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
}
