/*
 * Static HTTP helpers over one shared pooled client. The public fetch methods differ only in
 * request kind and in how the response is read: each hands a ResponseReader to execute. execute
 * builds a GET or POST, applies headers, timeouts and an optional proxy, treats any status of 300
 * or above as failure, and turns every exception into a logged null. createHeaderList is separate;
 * callers run it first and put its result into the DownloadModel that execute reads.
 */
package com.zennerix.spider.download.service.utils;

import com.zennerix.spider.constant.http.HttpConstant;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.model.DownloadModel;
import com.zennerix.spider.download.service.config.RequestDefaultConfig;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http下载工具，失败时记录日志并返回null
 */
public class HttpClientUtils {

    private static final Logger LOG = LoggerFactory.getLogger(HttpClientUtils.class);

    /**
     * A single client for all requests, allowing up to 200 pooled connections in total and 50 per
     * route. Cookie handling is off, so cookies received on one response are never sent again
     * automatically; a cookie reaches a server only through an explicit Cookie header.
     */
    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
            .setMaxConnTotal(200)
            .setMaxConnPerRoute(50)
            .disableCookieManagement()
            .build();

    /**
     * Lets a reader throw IOException, which execute catches and turns into null. A reader runs
     * while the response is still open, so it must finish with the entity before returning.
     */
    private interface ResponseReader<T> {
        T read(HttpResponse response) throws IOException;
    }

    public static String doGet(DownloadModel downloadModel, RequestDefaultConfig config, boolean proxy) {
        // The body is decoded with the model charset when one is set, as toString describes.
        return execute(null, downloadModel, config, proxy,
                response -> toString(response.getEntity(), downloadModel.getCharset()));
    }

    public static String doProxyGet(DownloadModel downloadModel, RequestDefaultConfig config) {
        // Forces the proxy on; with no proxy host configured, execute still connects directly.
        return doGet(downloadModel, config, true);
    }

    public static String doPost(DownloadModel downloadModel, String params, RequestDefaultConfig config, boolean proxy) {
        // A null params becomes an empty string because execute takes a null body to mean GET;
        // this keeps a POST with an empty body.
        return execute(StringUtils.defaultString(params), downloadModel, config, proxy,
                response -> toString(response.getEntity(), downloadModel.getCharset()));
    }

    public static byte[] doGetBytes(DownloadModel downloadModel, RequestDefaultConfig config, boolean proxy) {
        // Reads the whole body into memory and gives null when the response has no entity.
        return execute(null, downloadModel, config, proxy,
                response -> response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity()));
    }

    /**
     * 请求url，返回响应设置的cookie
     */
    public static Map<String, String> doGetCookies(DownloadModel downloadModel, RequestDefaultConfig config, boolean proxy) {
        // Keeps, from each Set-Cookie header, the part before the first ';' and splits it at the
        // first '=': "sid=a=b; Path=/" gives key "sid" with value "a=b". Entries with no '=' are
        // skipped, and a repeated name keeps its first position but takes the last value.
        return execute(null, downloadModel, config, proxy, response -> {
            Map<String, String> cookieMap = new LinkedHashMap<>();
            for (Header header : response.getHeaders("Set-Cookie")) {
                String cookie = StringUtils.substringBefore(header.getValue(), ";");
                if (cookie.contains("=")) {
                    cookieMap.put(StringUtils.substringBefore(cookie, "=").trim(), StringUtils.substringAfter(cookie, "="));
                }
            }
            // The body is discarded but fully consumed, so the connection can go back to the pool.
            EntityUtils.consume(response.getEntity());
            return cookieMap;
        });
    }

    /**
     * 请求头：请求类型、referer、cookie、user agent（未指定时随机取默认配置），再加上额外请求头
     */
    public static List<Header> createHeaderList(DownloadDto downloadDto, RequestDefaultConfig config) {
        // Insertion order is kept, and a later entry with exactly the same key replaces an earlier
        // one. Extra headers go in last, so they override the defaults, but only when spelled the
        // same way, because the keys are case-sensitive.
        Map<String, String> headerMap = new LinkedHashMap<>();
        if (StringUtils.isNotBlank(config.getContentType())) {
            // The content type comes from the configuration, not from the download object; an
            // extra header can replace it.
            headerMap.put(HttpConstant.CONTENT_TYPE, config.getContentType());
        }
        if (StringUtils.isNotBlank(downloadDto.getReferer())) {
            headerMap.put(HttpConstant.REFERER, downloadDto.getReferer());
        }
        if (StringUtils.isNotBlank(downloadDto.getCookie())) {
            headerMap.put(HttpConstant.COOKIE, downloadDto.getCookie());
        }
        if (StringUtils.isNotBlank(downloadDto.getUserAgent())) {
            headerMap.put(HttpConstant.USER_AGENT, downloadDto.getUserAgent());
        } else if (CollectionUtils.isNotEmpty(config.getUserAgents())) {
            // When the object names no user agent, each call picks one at random from the
            // configured list, using an index from 0 to size-1.
            headerMap.put(HttpConstant.USER_AGENT,
                    config.getUserAgents().get(ThreadLocalRandom.current().nextInt(config.getUserAgents().size())));
        }
        if (CollectionUtils.isNotEmpty(downloadDto.getExtraHeader())) {
            downloadDto.getExtraHeader().forEach(header -> headerMap.put(header.getName(), header.getValue()));
        }
        List<Header> headers = new ArrayList<>();
        // Turns the map entries into BasicHeader objects in map order.
        headerMap.forEach((key, value) -> headers.add(new BasicHeader(key, value)));
        return headers;
    }

    /**
     * @param postBody 为null时发送GET请求，否则以其为请求体发送POST请求
     */
    private static <T> T execute(String postBody, DownloadModel downloadModel, RequestDefaultConfig config,
                                 boolean proxy, ResponseReader<T> reader) {
        HttpRequestBase request;
        // A malformed URL makes the request constructor throw. That is caught here, so no request
        // is sent and the result is null.
        try {
            if (postBody == null) {
                request = new HttpGet(downloadModel.getUrl());
            } else {
                HttpPost httpPost = new HttpPost(downloadModel.getUrl());
                // The POST body is encoded with the model charset, or UTF-8 when none is set.
                httpPost.setEntity(new StringEntity(postBody, downloadModel.getCharset() == null
                        ? StandardCharsets.UTF_8 : downloadModel.getCharset()));
                request = httpPost;
            }
        } catch (Exception e) {
            LOG.error("【下载失败】url: {}, exception:", downloadModel.getUrl(), e);
            return null;
        }
        if (ArrayUtils.isNotEmpty(downloadModel.getHeaders())) {
            // Replaces any headers already on the request; it is skipped when the model has none.
            request.setHeaders(downloadModel.getHeaders());
        }
        // The connect timeout also bounds the wait for a pooled connection. RequestConfig reads
        // all three values as milliseconds.
        RequestConfig.Builder builder = RequestConfig.custom()
                .setConnectTimeout(config.getConnectTimeout())
                .setConnectionRequestTimeout(config.getConnectTimeout())
                .setSocketTimeout(config.getSocketTimeout());
        if (proxy) {
            // When a proxy is requested but no host is configured, the request goes out directly
            // after a warning.
            if (StringUtils.isNotBlank(config.getProxyHost())) {
                builder.setProxy(new HttpHost(config.getProxyHost(), config.getProxyPort()));
            } else {
                LOG.warn("【代理下载】未配置代理服务器，不使用代理，url: {}", downloadModel.getUrl());
            }
        }
        request.setConfig(builder.build());
        // try-with-resources closes the response after the reader returns, which frees the
        // connection.
        try (CloseableHttpResponse response = HTTP_CLIENT.execute(request)) {
            int statusCode = response.getStatusLine().getStatusCode();
            // Any status of 300 or above that reaches here, such as 404 or 500, is a failure. The
            // body is consumed first so the connection stays reusable.
            if (statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                EntityUtils.consume(response.getEntity());
                LOG.error("【下载失败】url: {}, status: {}", downloadModel.getUrl(), statusCode);
                return null;
            }
            return reader.read(response);
        } catch (Exception e) {
            LOG.error("【下载失败】url: {}, exception:", downloadModel.getUrl(), e);
            return null;
        }
    }

    /**
     * With a charset, the raw bytes are decoded with it and any charset the response declares is
     * ignored. Without one, EntityUtils uses the response's declared charset and falls back to
     * UTF-8.
     */
    private static String toString(HttpEntity entity, Charset charset) throws IOException {
        if (entity == null) {
            return null;
        }
        if (charset != null) {
            return new String(EntityUtils.toByteArray(entity), charset);
        }
        return EntityUtils.toString(entity, StandardCharsets.UTF_8);
    }
}
