/*
 * Serializable request body that changes status in bulk: persistenceEnum selects the store, status
 * is the single new value, and ids lists every record it applies to.
 */
package com.zennerix.spider.manager.model.dto;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
@ApiModel(value = "状态修改参数", description = "状态修改对象")
public class ContentUpdateDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty("存储器:NEWS,WECHAT,VIDEO")
    private String persistenceEnum;

    @ApiModelProperty("状态:(0 无效,2 待更新)")
    private Integer status;

    @ApiModelProperty("新闻id,可多个，[数组]")
    private Long[] ids;

}
