/*
 * Error list item: the fields of an exception-monitor row plus a site name, with createTime as
 * text. The monitor test expects errorMessage to be filled from the error code even where the
 * stored row has none.
 */
package com.zennerix.spider.manager.model.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

/**
 * 异常监控列表项
 */
@Data
public class SpiderExceptionMonitorVo {

    @ApiModelProperty(value = "任务流水号")
    private String serialNum;

    @ApiModelProperty(value = "站点名称")
    private String siteName;

    @ApiModelProperty(value = "url类型")
    private String urlType;

    @ApiModelProperty(value = "流程编码")
    private String flowCode;

    @ApiModelProperty(value = "错误编码")
    private String errorCode;

    @ApiModelProperty(value = "错误信息")
    private String errorMessage;

    @ApiModelProperty(value = "发生时间")
    private String createTime;
}
