/*
 * Prepares a DownloadDto in place before it is downloaded, using a separate rule for each site.
 * Depending on the rule it rewrites the request URL, sets cookies, extra headers or the referer,
 * switches list URLs to the detail type, or marks the request as not to be downloaded. Cookies are
 * carried between requests in the processor parameter's JSON string under the "Cookie" key: the
 * first request writes the cookie there and later requests read it back. For the URL and generic
 * cookie rules, a request counts as the first one when its current URL still equals its origin
 * URL.
 */
package com.zennerix.spider.download.service.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;
import com.zennerix.spider.utils.StringHelps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.springframework.stereotype.Service;

/**
 * 下载预处理实现类
 */
@Service
public class PretreatmentServiceImpl implements PretreatmentService {


    /**
     * Only the original seed URL is rewritten; follow-up URLs return before the parameters are
     * parsed, so empty parameters throw only on the first request.
     */
    @Override
    public void pretreatmentUrl(DownloadDto downloadDto) {
        // 不为原始链接，直接返回
        if (!isOriginUrl(downloadDto)) {
            return;
        }
        Map<String, String> pretreatmentMap = PretreatmentUtils.convertToPretreatmentMap(downloadDto.getPretreatmentParam());
        if (MapUtils.isEmpty(pretreatmentMap)) {
            throw new BaseRunException("【下载预处理参数为空】");
        }
        // The rewritten URL replaces the current one, so a later isOriginUrl check on this same
        // parameter compares the new value against originUrl.
        String newUrl = PretreatmentUtils.buildUrl(downloadDto.getProcessorParameter().getUrl(), pretreatmentMap);
        downloadDto.getProcessorParameter().setUrl(newUrl);
    }

    /**
     * Unlike pretreatmentUrl, the parameter check runs before the first-request test, so empty
     * parameters throw even on follow-up requests that would only read the stored cookie.
     */
    @Override
    public void pretreatmentCookie(DownloadDto downloadDto) {
        // 根据下载参数生成新的Cookie
        Map<String, String> pretreatmentMap = PretreatmentUtils.convertToPretreatmentMap(downloadDto.getPretreatmentParam());
        if (MapUtils.isEmpty(pretreatmentMap)) {
            throw new BaseRunException("【下载预处理参数为空】");
        }
        // 第一次预处理，生成新的Cookie，放入请求url缓存
        if (isOriginUrl(downloadDto)) {
            String cookie = PretreatmentUtils.buildCookie(pretreatmentMap);
            downloadDto.setCookie(cookie);
            // Saves the generated cookie as JSON on the processor parameter, where follow-up
            // requests later read it back under the "Cookie" key.
            downloadDto.getProcessorParameter().setJsonObject(PretreatmentUtils.getCookieJsonObject(cookie));
            return;
        }
        // 此时缓存中存在Cookie信息
        String cookie = String.valueOf(StringHelps.getFromJsonObject(downloadDto.getProcessorParameter()
                .getJsonObject(), "Cookie"));
        // 放入Cookie信息
        downloadDto.setCookie(cookie);
    }

    /**
     * 判断产品传过来的url 是否原始url
     */
    private boolean isOriginUrl(DownloadDto downloadDto) {
        // This is an exact string comparison, so any change to the URL, including a reordered or
        // added query parameter, makes a request count as a follow-up.
        return downloadDto.getProcessorParameter().getUrl().equals(downloadDto.getProcessorParameter().getOriginUrl());
    }

    @Override
    public void pretreatmentDouYin(DownloadDto downloadDto) {
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.getProcessorParameter().setType(UrlTypeEnum.URL_DETAIL);
        }
    }

    @Override
    public void pretreatmentTikTok(DownloadDto downloadDto) {
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.getProcessorParameter().setType(UrlTypeEnum.URL_DETAIL);
        }
        List<Header> headerList = Lists.newArrayList();
        // Each "&"-separated "name=value" pair becomes one extra header, and the split limit of 2
        // keeps later "=" in the value. For example, "a=1&b=x=y&c" gives the headers a: 1 and b:
        // x=y, and c is skipped.
        String[] params = downloadDto.getPretreatmentParam().split("&");
        for (int i = 0; i < params.length; i++) {
            String[] param = params[i].split("=", 2);
            if (param.length == 2) {
                headerList.add(new BasicHeader(param[0], param[1]));
            }
        }
        downloadDto.setExtraHeader(headerList);
    }

    @Override
    public void pretreatmentCoupon(DownloadDto downloadDto) {
        ProcessorParameter processorParameter = downloadDto.getProcessorParameter();
        // The type is set to detail even when no JSON is present and the method returns early.
        processorParameter.setType(UrlTypeEnum.URL_DETAIL);

        JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
        if (Objects.isNull(jsonObject)) {
            return;
        }

        // Signing happens only when "data" is non-blank; otherwise the URL and cookie are left as
        // they were.
        String data = jsonObject.getString("data");
        if (StringUtils.isNotBlank(data)) {
            // The same millisecond timestamp goes into both the cookie URL and the sign, so the
            // two always match.
            String t = String.valueOf(System.currentTimeMillis());
            String cookieUrl = PretreatmentUtils.getCookieUrl(processorParameter.getUrl(), t);
            processorParameter.setUrl(cookieUrl);

            // The URL has already been replaced with cookieUrl at this point, so getCookieParamMap
            // sees the cookie URL and not the original.
            Map<String, String> cookieParamMap = PretreatmentUtils.getCookieParamMap(downloadDto);

            String cookie = PretreatmentUtils.getCouponCookie(cookieParamMap);

            String token = PretreatmentUtils.getCouponTokenFromCookieMap(cookieParamMap);

            String sign = PretreatmentUtils.getCouponSign(token, t, "YOUR_APP_KEY", data);

            processorParameter.setUrl(PretreatmentUtils.getRealCouponUrl(cookieUrl, sign));
            downloadDto.setCookie(cookie);

        }
    }

    @Override
    public void pretreatmentWeChatAccount(DownloadDto downloadDto) {
        String originalUrl = downloadDto.getProcessorParameter().getOriginUrl();
        String url = downloadDto.getProcessorParameter().getUrl();
        if (StringUtils.isBlank(originalUrl) || StringUtils.isBlank(url)) {
            throw new BaseRunException("【微信公众号】种子url为空");
        }
        // 原路径不做下载
        if (originalUrl.endsWith(url)) {
            downloadDto.setIsDownload(false);
        }

    }

    @Override
    public void pretreatmentWeChatContent(DownloadDto downloadDto) {
        String originalUrl = downloadDto.getProcessorParameter().getOriginUrl();
        String url = downloadDto.getProcessorParameter().getUrl();
        if (StringUtils.isBlank(originalUrl) || StringUtils.isBlank(url)) {
            throw new BaseRunException("【微信公众号】种子url为空");
        }
        // 原路径不做下载
        if (originalUrl.endsWith(url)) {
            downloadDto.setIsDownload(false);
        }
        // For list pages, the page's own URL is sent as the referer.
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.setReferer(downloadDto.getProcessorParameter().getUrl());
        }
    }

    @Override
    public void pretreatmentLieQi(DownloadDto downloadDto) {
        // 从 缓存中获取Cookie信息
        String jsonObjectStr = downloadDto.getProcessorParameter().getJsonObject();
        // The cookie is fetched only when none is stored yet; the new one is written back into the
        // JSON so that later calls take the cached branch.
        Object cookieObj = StringHelps.getFromJsonObject(jsonObjectStr, "Cookie");
        // 没有Cookie信息，预处理获取
        if (Objects.isNull(cookieObj)) {
            Map<String, String> cookieParamMap = PretreatmentUtils.getCookieParamMap(downloadDto);
            // 重制Cookie
            String cookie = PretreatmentUtils.getUserCookieInfo(cookieParamMap);
            downloadDto.setCookie(cookie);
            downloadDto.getProcessorParameter().setJsonObject(StringHelps.updateJsonObject(jsonObjectStr, "Cookie", cookie));
            return;
        }
        // 使用缓存中的Cookie
        downloadDto.setCookie(cookieObj.toString());
    }
}
