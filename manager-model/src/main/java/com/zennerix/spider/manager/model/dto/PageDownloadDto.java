/*
 * Request body for one page download: the URL to fetch and the CSS selector applied to the fetched
 * page.
 */
package com.zennerix.spider.manager.model.dto;

import lombok.Data;

/**
 * 单页下载参数
 */
@Data
public class PageDownloadDto {

    private String url;

    private String selector;
}
