/*
 * Carries the filter for a spider monitoring report query: a task serial number, a site type code,
 * a URL type and the flow stages wanted, on top of whatever the inherited query type holds.
 */
package com.zennerix.spider.monitor.facade.model;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class SpiderMonitorReportDto extends CommonQueryDto{

    /**
     * 流水号
     */
    @ApiModelProperty("流水号")
    private String serialNum;
    /**
     * 网站类型：1全国内容，2地方内容，3地方测试新闻，4优惠券，21地方招聘，22地方新闻，221地方公众号，222地方网站，223地方app
     */
    @ApiModelProperty("网站类型：1全国内容，2地方内容，3地方测试新闻，4优惠券，21地方招聘，22地方新闻，221地方公众号，222地方网站，223地方app")
    private String siteType;
    /**
     * url类型：列表 URL_LIST，详情：URL_DETAIL
     */
    @ApiModelProperty("url类型：列表 URL_LIST，详情：URL_DETAIL")
    private String urlType;
    /**
     * 流程类型：调度 PROD_PROGRESS，下载 DOWNLOAD_PROGRESS，解析 DEAL_PROGRESS，保存 SAVE_PROGRESS，可多选，逗号分隔
     */
    @ApiModelProperty("流程类型：调度 PROD_PROGRESS，下载 DOWNLOAD_PROGRESS，解析 DEAL_PROGRESS，保存 SAVE_PROGRESS，可多选，逗号分隔")
    private String flowCodes;
    /**
     * flowCodes变成list形式
     */
    private List<String> flowCodeList;

}
