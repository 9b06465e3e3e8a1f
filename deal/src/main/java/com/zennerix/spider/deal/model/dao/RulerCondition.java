/*
 * Entity for ruler_condition. It ties a handler name and a value to a ruler through rulerId, with
 * an integer sort field.
 */
package com.zennerix.spider.deal.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import java.io.Serializable;

import lombok.Data;

/**
 * 规则的条件处理，handler 为条件处理器的名字
 */
@Data
@TableName("ruler_condition")
public class RulerCondition implements Serializable {

    /**
     * A fixed version id keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * AUTO: the database generates the id.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    private Long rulerId;
    private String handler;
    private String value;
    private Integer sort;
}
