/*
 * Row of url_task: a crawl task keyed by serialNum, with its schedules, rates, minimum crawl count
 * and run state. The tests write cron expressions into all three schule columns.
 */
package com.zennerix.spider.prod.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName(value = "url_task")
public class UrlTask implements Serializable{

	private static final long serialVersionUID = -2922830743308209189L;

	@TableId(value = "id", type = IdType.AUTO)
	private Long id;

	/** 任务名称 */
	private String name;

	/** 任务流水号 */
	private String serialNum;

	/** 任务执行周期 */
	private String schule;

	/** 列表爬取周期 */
	private String queueSchule;

	/** 列表爬取频率 */
	private Integer queueRate;

	/** 详情爬取周期 */
	private String detailsSchule;

	/** 详情爬取频率 */
	private Integer detailsRate;

	/** 最少爬取数量 */
	private Integer minCrawlCount;

	/** 任务运行状态 1-待启动 2-执行中 3-暂停 4-停止 */
	private Integer executeStatus;

	/** 创建时间 */
	private Date createTime;

	/** 创建人 */
	private String createUser;

	/** 修改时间 */
	private Date modifyTime;

	/** 修改人 */
	private String modifyUser;

}
