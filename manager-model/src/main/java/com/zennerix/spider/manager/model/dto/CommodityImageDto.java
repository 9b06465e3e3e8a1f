/*
 * One product detail image; width and height stay strings, so the detail test reads a height as
 * "1200".
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;

/**
 * 商品详情图片
 */
@Data
public class CommodityImageDto {

    private String url;

    private String width;

    private String height;
}
