/*
 * A plain data holder: Lombok's @Data generates getters, setters, equals, hashCode and toString
 * for every field, and the Swagger annotations only describe each field in the API documentation.
 */
package com.zennerix.spider.manager.model.vo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.List;

@Data
public class SpiderReportVo {

    @ApiModelProperty("流水号")
    private String serialNum;

    @ApiModelProperty("公众号名称")
    private String name;

    @ApiModelProperty("公众号账号")
    private String account;

    @ApiModelProperty("站点url")
    private String siteUrl;

    @ApiModelProperty("地区")
    private String regionName;

    @ApiModelProperty("地区编码")
    private String region;

    /**
     * The total and all seven day fields are strings, so any arithmetic or numeric sorting must
     * parse them first.
     */
    @ApiModelProperty("总计")
    private String total;

    @ApiModelProperty("第一天")
    private String firstDay;

    @ApiModelProperty("第二天")
    private String secondDay;

    @ApiModelProperty("第三天")
    private String thirdDay;

    @ApiModelProperty("第四天")
    private String fourthDay;

    @ApiModelProperty("第五天")
    private String fifthDay;

    @ApiModelProperty("第六天")
    private String sixthDay;

    @ApiModelProperty("第七天")
    private String seventhDay;

    /**
     * Nothing here ties this list's length or order to the seven day fields.
     */
    @ApiModelProperty("日期列表")
    private List<String> dateList;


}
