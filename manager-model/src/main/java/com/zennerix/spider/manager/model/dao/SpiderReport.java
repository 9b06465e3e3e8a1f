/*
 * Holds one row of the spider_report table through MyBatis-Plus, counting successes and failures
 * for each hop of a task flow (scheduling, downloading, processing, saving), keyed by task serial
 * number and date. Lombok generates accessors, equals and hashCode from these fields alone,
 * without calling the superclass.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务流各环节成功/失败次数统计报表
 *
 */
@Data
@TableName("spider_report")
@EqualsAndHashCode(callSuper = false)
public class SpiderReport implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * With IdType.AUTO the database assigns the key on insert, so a new report leaves it null.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    @ApiModelProperty("任务流水号")
    private String serialNum;
    /**
     * Kept as a String, so the date format and its ordering depend on how callers write it.
     */
    @ApiModelProperty("时间-日期")
    private String date;
    @ApiModelProperty("时间-小时(仅selectHourReport使用)")
    private Integer hour;
    /**
     * Counters are boxed Integers, so an unset count is null rather than zero, and arithmetic that
     * unboxes it must check for null first.
     */
    @ApiModelProperty("调度->下载成功次数")
    private Integer prodDownSuccess;
    @ApiModelProperty("调度->下载失败次数")
    private Integer prodDownFail;
    @ApiModelProperty("下载成功次数")
    private Integer downSuccess;
    @ApiModelProperty("下载失败次数")
    private Integer downFail;
    @ApiModelProperty("下载->处理成功次数")
    private Integer downDealSuccess;
    @ApiModelProperty("下载->处理失败次数")
    private Integer downDealFail;
    @ApiModelProperty("处理->调度成功次数")
    private Integer dealProdSuccess;
    @ApiModelProperty("处理->调度失败次数")
    private Integer dealProdFail;
    @ApiModelProperty("调度列表成功次数")
    private Integer dealListSuccess;
    @ApiModelProperty("调度列表失败次数")
    private Integer dealListFail;
    @ApiModelProperty("调度详情成功次数")
    private Integer dealDetailsSuccess;
    @ApiModelProperty("调度详情失败次数")
    private Integer dealDetailsFail;
    @ApiModelProperty("处理保存成功次数")
    private Integer dealSaveSuccess;
    @ApiModelProperty("处理保存失败次数")
    private Integer dealSaveFail;
    @ApiModelProperty("创建时间")
    private Date createTime;
}
