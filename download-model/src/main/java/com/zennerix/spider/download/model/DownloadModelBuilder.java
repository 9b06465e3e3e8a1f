/*
 * Fills a single DownloadModel through chained setters, each returning the builder, and hands it
 * out from build().
 */
package com.zennerix.spider.download.model;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.Header;

/**
 * 下载实体建造器
 */
public class DownloadModelBuilder {

    /**
     * Created once per builder, so every build() call returns this same object and later setter
     * calls still change it.
     */
    private DownloadModel downloadModel;

    DownloadModelBuilder() {
        downloadModel = new DownloadModel();
    }

    public static DownloadModelBuilder create() {
        return new DownloadModelBuilder();
    }

    public DownloadModelBuilder url(String url) {
        downloadModel.setUrl(url);
        return this;
    }

    public DownloadModelBuilder header(List<Header> headers) {
        // Copies the headers into an array of exactly the list's size; a null list throws
        // NullPointerException.
        Header[] headerArray = new Header[headers.size()];
        headers.toArray(headerArray);
        downloadModel.setHeaders(headerArray);
        return this;
    }

    public DownloadModelBuilder charset(Charset charset) {
        downloadModel.setCharset(charset);
        return this;
    }

    public DownloadModel build() {
        return downloadModel;
    }
}
