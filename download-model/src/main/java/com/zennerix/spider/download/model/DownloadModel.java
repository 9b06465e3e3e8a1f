/*
 * Holds a URL, request headers and charset, with Lombok accessors; builder() hands construction to
 * DownloadModelBuilder.create().
 */
package com.zennerix.spider.download.model;

import java.nio.charset.Charset;

import lombok.Data;

import org.apache.http.Header;

/**
 * 下载实体
 */
@Data
public class DownloadModel {
    private String url;
    private Header[] headers;
    private Charset charset;

    public static DownloadModelBuilder builder() {
        return DownloadModelBuilder.create();
    }
}
