/*
 * Fetches a page with an Apache HttpClient GET and returns its body as a String, or null when the
 * URL is missing, the status is not 200, there is no entity or an IOException occurs. The three
 * entry points all end in execute: doGet(DownloadModel) connects directly, doGet(DownloadDto)
 * first builds a DownloadModel from the DTO's URL, headers and charset, and doProxyGet adds the
 * configured proxy. Timeouts come from RequestDefaultConfig on every call.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.deal.config.RequestDefaultConfig;
import com.zennerix.spider.deal.model.DownloadModel;
import com.zennerix.spider.download.facade.model.DownloadDto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 直接下载页面（规则测试用）
 */
public class HttpClientUtils {

    private static final Logger LOG = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * GET 页面，失败或非200时返回 null
     */
    public static String doGet(DownloadModel downloadModel, RequestDefaultConfig config) {
        return execute(downloadModel, config, null);
    }

    /**
     * 按下载参数的请求头 GET 页面
     */
    public static String doGet(DownloadDto downloadDto, RequestDefaultConfig config) {
        // A blank charset stays null so execute falls back to the response's own charset; an
        // unknown charset name makes Charset.forName throw before any request.
        DownloadModel downloadModel = DownloadModel.builder()
                .url(downloadDto.getProcessorParameter().getUrl())
                .headers(HeaderUtils.headerListToArray(HeaderUtils.createHeaderList(downloadDto, config)))
                .charset(StringUtils.isBlank(downloadDto.getCharset()) ? null : Charset.forName(downloadDto.getCharset()))
                .build();
        return doGet(downloadModel, config);
    }

    /**
     * 经配置的代理 GET 页面，没有配置代理时直接请求
     */
    public static String doProxyGet(DownloadModel downloadModel, RequestDefaultConfig config) {
        // A blank proxy host gives a null proxy, which RequestConfig treats as a direct
        // connection.
        HttpHost proxy = StringUtils.isBlank(config.getProxyHost()) ? null : new HttpHost(config.getProxyHost(), config.getProxyPort());
        return execute(downloadModel, config, proxy);
    }

    private static String execute(DownloadModel downloadModel, RequestDefaultConfig config, HttpHost proxy) {
        if (null == downloadModel || StringUtils.isBlank(downloadModel.getUrl())) {
            return null;
        }
        // RequestConfig timeouts are in milliseconds.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(config.getConnectTimeout())
                .setSocketTimeout(config.getSocketTimeout())
                .setProxy(proxy)
                .build();
        HttpGet get = new HttpGet(downloadModel.getUrl());
        get.setConfig(requestConfig);
        if (null != downloadModel.getHeaders()) {
            get.setHeaders(downloadModel.getHeaders());
        }
        // A new client for each call, closed together with the response by try-with-resources, so
        // no connection is reused across calls.
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(get)) {
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() != 200 || null == entity) {
                LOG.warn("[http client]get {} answered {}", downloadModel.getUrl(), response.getStatusLine());
                return null;
            }
            // Charset order: the model's charset, then the Content-Type charset, then UTF-8; e.g.
            // text/html with no charset is decoded as UTF-8.
            Charset charset = downloadModel.getCharset();
            if (null == charset) {
                ContentType contentType = ContentType.get(entity);
                charset = null == contentType || null == contentType.getCharset() ? StandardCharsets.UTF_8 : contentType.getCharset();
            }
            return EntityUtils.toString(entity, charset);
        } catch (IOException e) {
            // Network errors are logged and reported as null, like a non-200 reply.
            LOG.error("[http client]get {} error", downloadModel.getUrl(), e);
            return null;
        }
    }
}
