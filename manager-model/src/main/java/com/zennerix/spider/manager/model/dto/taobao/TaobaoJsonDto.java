/*
 * Top level of the detail response, of which only the data object is mapped.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import lombok.Data;

/**
 * 淘宝 mtop 接口返回
 */
@Data
public class TaobaoJsonDto {

    private TaobaoData data;
}
