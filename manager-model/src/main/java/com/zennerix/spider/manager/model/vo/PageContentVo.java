/*
 * Result of one page download: the selected HTML and the image sources found in it; the download
 * test sees a failed fetch as content starting with 【下载失败】.
 */
package com.zennerix.spider.manager.model.vo;

import java.util.List;

import lombok.Data;

/**
 * 单页下载结果
 */
@Data
public class PageContentVo {

    private String content;

    private List<String> headImages;
}
