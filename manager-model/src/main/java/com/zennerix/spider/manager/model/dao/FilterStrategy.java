/*
 * Database row for one filter strategy, with Lombok getters and setters and an id the database
 * assigns on insert. The test shows strategies also cached in the Redis hash FILTER under the
 * field filterContentType:filterType, such as 1:4. Changing either field therefore moves the
 * strategy to another cached list.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.enums.IdType;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 过滤策略表
 */
@Data
public class FilterStrategy implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    @ApiModelProperty("过滤内容")
    private String filterContent;

    @ApiModelProperty("过滤内容类型 0-标题 1-内容")
    private Integer filterContentType;

    @ApiModelProperty("过滤方式 1-包含 2-开头 3-指定 4-指定之后")
    private Integer filterType;

    @ApiModelProperty("状态 1-启用")
    private Integer state;

    @ApiModelProperty("修改时间")
    private Date modifyTime;
}
