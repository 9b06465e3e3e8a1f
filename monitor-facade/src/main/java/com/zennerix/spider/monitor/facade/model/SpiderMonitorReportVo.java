/*
 * Holds one row of a spider monitoring report: identifying text for the task, URL type and site,
 * then start and end counts for the scheduling, download, processing and save stages, plus a text
 * success rate for each of those four stages. The processing stage also has separate list and
 * detail counts alongside its start and end counts.
 */
package com.zennerix.spider.monitor.facade.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * Counts are Integer wrappers, so an unset count stays null rather than 0, and unboxing it in int
 * arithmetic throws NullPointerException. The rates, site count and monitor time are strings, so
 * any formatting is left to whoever fills them.
 */
@Data
public class SpiderMonitorReportVo {

    /**
     * 任务流水号
     */
    @ApiModelProperty("任务流水号")
    private String serialNum;
    /**
     * url类型
     */
    @ApiModelProperty("url类型")
    private String urlType;
    /**
     * 站点名称
     */
    @ApiModelProperty("站点名称")
    private String siteName;
    /**
     * 应用名称
     */
    @ApiModelProperty("应用名称")
    private String siteType;
    /**
     * 站点数
     */
    @ApiModelProperty("站点数")
    private String siteCount;
    /**
     * 监控时间
     */
    @ApiModelProperty("监控时间")
    private String monitorTime;
    /**
     * 调度开始次数
     */
    @ApiModelProperty("调度开始次数")
    private Integer prodStart;
    /**
     * 调度结束次数
     */
    @ApiModelProperty("调度结束次数")
    private Integer prodEnd;
    /**
     * 下载开始次数
     */
    @ApiModelProperty("下载开始次数")
    private Integer downloadStart;
    /**
     * 下载结束次数
     */
    @ApiModelProperty("下载结束次数")
    private Integer downloadEnd;
    /**
     * 处理开始次数
     */
    @ApiModelProperty("处理开始次数")
    private Integer dealStart;
    /**
     * 处理列表次数
     */
    @ApiModelProperty("处理列表次数")
    private Integer dealList;
    /**
     * 处理详情次数
     */
    @ApiModelProperty("处理详情次数")
    private Integer dealDetail;
    /**
     * 处理结束次数
     */
    @ApiModelProperty("处理结束次数")
    private Integer dealEnd;
    /**
     * 保存开始次数
     */
    @ApiModelProperty("保存开始次数")
    private Integer saveStart;
    /**
     * 保存结束次数
     */
    @ApiModelProperty("保存结束次数")
    private Integer saveEnd;
    /**
     * 调度成功率
     */
    @ApiModelProperty("调度成功率")
    private String prodSuccessRate;
    /**
     * 下载成功率
     */
    @ApiModelProperty("下载成功率")
    private String downloadSuccessRate;
    /**
     * 解析成功率
     */
    @ApiModelProperty("解析成功率")
    private String dealSuccessRate;
    /**
     * 保存成功率
     */
    @ApiModelProperty("保存成功率")
    private String saveSuccessRate;


}
