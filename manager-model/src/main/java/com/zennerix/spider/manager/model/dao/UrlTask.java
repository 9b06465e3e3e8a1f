/*
 * Maps one row of the url_task table for MyBatis-Plus, while Lombok generates accessors, equals
 * and hashCode, and Swagger annotations describe each field for the API docs. Crawl settings come
 * in two stages, list and detail, and each stage has its own schedule string and integer rate
 * beside the task-wide schedule.
 */
package com.zennerix.spider.manager.model.dao;

import com.baomidou.mybatisplus.annotations.TableField;
import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName(value = "url_task")
public class UrlTask implements Serializable{

	private static final long serialVersionUID = -2922830743308209189L;

	/**
	 * The database assigns the id by auto-increment, so it stays null until the insert.
	 */
	@TableId(value = "id", type = IdType.AUTO)
	private Long id;

	@ApiModelProperty("任务名称")
	private String name;

	@ApiModelProperty("任务流水号")
	private String serialNum;

	@ApiModelProperty("任务执行周期")
	private String schule;

	@ApiModelProperty("列表爬取周期")
	private String queueSchule;

	@ApiModelProperty("列表爬取频率")
	private Integer queueRate;

	@ApiModelProperty("详情爬取周期")
	private String detailsSchule;

	@ApiModelProperty("详情爬取频率")
	private Integer detailsRate;

	@ApiModelProperty("说明")
	@TableField("`desc`")
	private String desc;

	@ApiModelProperty("最少爬取数量")
	private Integer minCrawlCount;

	@ApiModelProperty("任务运行状态 1-待启动 2-执行中 3-暂停 4-停止")
	private Integer executeStatus;

	@ApiModelProperty("创建时间")
	private Date createTime;

	@ApiModelProperty("创建人")
	private String createUser;

	@ApiModelProperty("修改时间")
	private Date modifyTime;

	@ApiModelProperty("修改人")
	private String modifyUser;

}
