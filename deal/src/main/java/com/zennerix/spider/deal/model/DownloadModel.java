/*
 * Settings for one download: the URL, the Apache HttpClient headers to send and the charset.
 * Lombok generates the accessors and a builder.
 */
package com.zennerix.spider.deal.model;

import java.nio.charset.Charset;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import org.apache.http.Header;

@Data
@Builder
@ToString
public class DownloadModel {
    private String url;
    private Header[] headers;
    private Charset charset;
}
