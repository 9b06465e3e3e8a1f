/*
 * Lombok bean whose type is a UrlTypeEnum constant and whose jsonObject is held as an unparsed
 * string.
 */
package com.zennerix.spider.deal.model.dto;

import com.zennerix.spider.constant.url.UrlTypeEnum;

import lombok.Data;

/**
 * 规则测试参数
 */
@Data
public class RulerTestDto {

    private String url;
    private String serialNum;
    private String originUrl;
    private UrlTypeEnum type;
    private String jsonObject;
}
