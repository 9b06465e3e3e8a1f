/*
 * Fetches a page as text, or an image as Base64, for one download object. Both paths build headers
 * with HttpClientUtils.createHeaderList, wrap the URL, the headers and an optional charset in a
 * DownloadModel, and call the shared HttpClientUtils request methods with the proxy flag. When one
 * of those calls fails it returns null, and that null is passed on to the caller. A text download
 * uses POST when the object's method equals "POST" in any letter case, and GET otherwise. A
 * form-encoded POST body is rebuilt from a JSON array of name/value pairs.
 */
package com.zennerix.spider.download.service.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.http.HttpConstant;
import com.zennerix.spider.constant.proxy.ProxyFlagEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.model.DownloadModel;
import com.zennerix.spider.download.service.config.RequestDefaultConfig;
import com.zennerix.spider.download.service.service.DownloadContentService;
import com.zennerix.spider.download.service.utils.HttpClientUtils;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * 下载内容服务：按下载对象的请求方式、请求头、编码及代理标记下载
 */
@Service
public class DownloadContentServiceImpl implements DownloadContentService {
    private static final Logger LOG = LoggerFactory.getLogger(DownloadContentServiceImpl.class);

    /**
     * Supplies default headers, timeouts and the proxy server to every request; it is injected
     * through the constructor.
     */
    private final RequestDefaultConfig requestDefaultConfig;

    public DownloadContentServiceImpl(RequestDefaultConfig requestDefaultConfig) {
        this.requestDefaultConfig = requestDefaultConfig;
    }

    @Override
    public String downloadHtml(DownloadDto downloadDto) {
        List<Header> headers = HttpClientUtils.createHeaderList(downloadDto, requestDefaultConfig);
        DownloadModel downloadModel = createDownloadModel(downloadDto, headers);
        String html;
        if (HttpMethod.POST.name().equalsIgnoreCase(downloadDto.getMethod())) {
            // The same header list goes to buildPostBody so it can see the content type;
            // HttpClientUtils turns a null body into an empty one and encodes it with the model
            // charset, or UTF-8.
            html = HttpClientUtils.doPost(downloadModel, buildPostBody(downloadDto.getParamJsonString(), headers),
                    requestDefaultConfig, isProxy(downloadDto));
        } else {
            html = HttpClientUtils.doGet(downloadModel, requestDefaultConfig, isProxy(downloadDto));
        }
        // The logged length is null when the download failed.
        LOG.info("【下载文本】url: {}, length: {}", downloadModel.getUrl(), html == null ? null : html.length());
        return html;
    }

    @Override
    public String downloadImg(DownloadDto downloadDto) {
        DownloadModel downloadModel = createDownloadModel(downloadDto,
                HttpClientUtils.createHeaderList(downloadDto, requestDefaultConfig));
        byte[] image = HttpClientUtils.doGetBytes(downloadModel, requestDefaultConfig, isProxy(downloadDto));
        LOG.info("【下载图片】url: {}, bytes: {}", downloadModel.getUrl(), image == null ? null : image.length);
        return image == null ? null : Base64.getEncoder().encodeToString(image);
    }

    /**
     * The URL comes from processorParameter, so that object must be set. A charset is applied only
     * when non-blank; otherwise decoding falls back inside HttpClientUtils.
     */
    private DownloadModel createDownloadModel(DownloadDto downloadDto, List<Header> headers) {
        DownloadModel downloadModel = DownloadModel.builder()
                .url(downloadDto.getProcessorParameter().getUrl())
                .header(headers)
                .build();
        if (StringUtils.isNotBlank(downloadDto.getCharset())) {
            // Charset.forName throws for an unknown name, and because this runs before any request
            // is made, that exception leaves downloadHtml or downloadImg.
            downloadModel.setCharset(Charset.forName(downloadDto.getCharset()));
        }
        return downloadModel;
    }

    private boolean isProxy(DownloadDto downloadDto) {
        // Only PROXY_OPEN turns on the proxy; null or any other flag means a direct connection.
        return ProxyFlagEnum.PROXY_OPEN.equals(downloadDto.getProxyFlag());
    }

    /**
     * 表单请求的参数为 [{"name":..,"value":..}] 形式的json，值已编码，原样拼成表单；其他请求直接发送参数
     */
    private String buildPostBody(String paramJsonString, List<Header> headers) {
        // The header name is compared ignoring case and the value by substring, so
        // "application/x-www-form-urlencoded; charset=UTF-8" also counts as a form.
        boolean isForm = headers.stream().anyMatch(header -> HttpConstant.CONTENT_TYPE.equalsIgnoreCase(header.getName())
                && header.getValue().contains("application/x-www-form-urlencoded"));
        if (!isForm || StringUtils.isBlank(paramJsonString)) {
            // A non-form body, or a blank one, is sent as given, and null passes through as null.
            return paramJsonString;
        }
        // Values are joined without further encoding, e.g.
        // [{"name":"a","value":"1"},{"name":"b","value":"x%20y"}] becomes "a=1&b=x%20y".
        return JSONArray.parseArray(paramJsonString, JSONObject.class).stream()
                .map(param -> param.getString("name") + "=" + param.getString("value"))
                .collect(Collectors.joining("&"));
    }
}
