/*
 * Unit tests of PretreatmentUtils and of pretreatment classes built directly, without Spring. Each
 * test builds a DownloadDto with dto and checks how one step changes it. The tests cover:
 * parameters generated from name@METHOD tokens, the branch between an origin URL (url equal to
 * originUrl) and a follow-up URL, a cookie carried to a later request through processorParameter's
 * jsonObject, header values that contain '=', and a seed URL marked as not to download.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;
import com.zennerix.spider.utils.UrlHelps;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 预处理的规则：参数生成、原始链接与后续链接的分支、参数错误
 */
class PretreatmentTest {

    /**
     * Sets only url, originUrl, type and pretreatmentParam; every other field stays at its
     * default, null.
     */
    static DownloadDto dto(String url, String originUrl, UrlTypeEnum type, String pretreatmentParam) {
        DownloadDto downloadDto = new DownloadDto();
        downloadDto.setProcessorParameter(new ProcessorParameter());
        downloadDto.getProcessorParameter().setUrl(url);
        downloadDto.getProcessorParameter().setOriginUrl(originUrl);
        downloadDto.getProcessorParameter().setType(type);
        downloadDto.setPretreatmentParam(pretreatmentParam);
        return downloadDto;
    }

    @Test
    void pretreatmentParamIsGeneratedByItsMethod() {
        // Pairs are joined by '&' in name@METHOD form: RANDOMSTRING32 gives 32 letters and digits,
        // TIMESTAMP gives milliseconds within a minute of now, and DATEFORMAT19 gives a
        // 19-character date and time such as "2000-01-01 00:00:00".
        Map<String, String> map = PretreatmentUtils.convertToPretreatmentMap("r@RANDOMSTRING32&t@TIMESTAMP&d@DATEFORMAT19");
        assertTrue(map.get("r").matches("[0-9a-zA-Z]{32}"));
        assertTrue(Math.abs(Long.parseLong(map.get("t")) - System.currentTimeMillis()) < 60000);
        assertTrue(map.get("d").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // An unknown method name throws BaseRunException.
        assertThrows(BaseRunException.class, () -> PretreatmentUtils.convertToPretreatmentMap("x@NOSUCH"));
    }

    @Test
    void urlPretreatmentChangesOnlyTheOriginUrl() {
        DownloadDto origin = dto("http://site/list?t=1&a=b", "http://site/list?t=1&a=b", UrlTypeEnum.URL_LIST, "t@TIMESTAMP");
        new PretreatmentUrl().pretreatment(origin);
        String url = origin.getProcessorParameter().getUrl();
        // On the origin URL, parameter t is regenerated while parameter a keeps its value.
        assertEquals("b", UrlHelps.getUrlParam(url, "a"));
        assertFalse("1".equals(UrlHelps.getUrlParam(url, "t")));

        DownloadDto detail = dto("http://site/detail", "http://site/list", UrlTypeEnum.URL_DETAIL, "t@TIMESTAMP");
        new PretreatmentUrl().pretreatment(detail);
        // A follow-up URL (url differing from originUrl) is left unchanged.
        assertEquals("http://site/detail", detail.getProcessorParameter().getUrl());

        DownloadDto noParam = dto("http://site/list", "http://site/list", UrlTypeEnum.URL_LIST, "");
        // An empty pretreatmentParam on the origin URL throws BaseRunException.
        assertThrows(BaseRunException.class, () -> new PretreatmentUrl().pretreatment(noParam));
    }

    @Test
    void cookieIsMadeOnTheOriginUrlAndCarriedToTheNext() {
        DownloadDto origin = dto("http://site/list", "http://site/list", UrlTypeEnum.URL_LIST, "sid@RANDOMSTRING32");
        new PretreatmentCookie().pretreatment(origin);
        // The cookie takes the form name=value, built from the generated parameter.
        assertTrue(origin.getCookie().matches("sid=[0-9a-zA-Z]{32}"));

        DownloadDto detail = dto("http://site/detail", "http://site/list", UrlTypeEnum.URL_DETAIL, "sid@RANDOMSTRING32");
        // The detail request receives the origin's jsonObject, and through it gets the same cookie
        // rather than a new one.
        detail.getProcessorParameter().setJsonObject(origin.getProcessorParameter().getJsonObject());
        new PretreatmentCookie().pretreatment(detail);
        assertEquals(origin.getCookie(), detail.getCookie());
    }

    @Test
    void tikTokHeaderValueMayHoldEqualsSigns() {
        DownloadDto list = dto("http://site/feed", "http://site/feed", UrlTypeEnum.URL_LIST, "Cookie=sid=abc&X-Token=YWJj==");
        new PretreatmentTikTok().pretreatment(list);
        // Each '&' pair is split at its first '=' only, so "Cookie=sid=abc" gives header Cookie
        // with value "sid=abc", and trailing '=' characters stay in the value.
        assertEquals("[Cookie: sid=abc, X-Token: YWJj==]", list.getExtraHeader().toString());
    }

    @Test
    void weChatSeedUrlIsNotDownloaded() {
        DownloadDto seed = dto("http://site/account", "http://site/account", UrlTypeEnum.URL_LIST, null);
        new PretreatmentWeChatContent().pretreatment(seed);
        // A seed URL is marked not to download, and it gets the URL as referer and a cookie
        // starting with "SUV=".
        assertEquals(Boolean.FALSE, seed.getIsDownload());
        assertEquals("http://site/account", seed.getReferer());
        assertTrue(seed.getCookie().startsWith("SUV="));

        DownloadDto article = dto("http://site/article", "http://site/account", UrlTypeEnum.URL_DETAIL, null);
        new PretreatmentWeChatAccount().pretreatment(article);
        // For a follow-up URL this step leaves isDownload untouched, so it stays null.
        assertNull(article.getIsDownload());
        // An empty url with no type throws BaseRunException.
        assertThrows(BaseRunException.class, () -> new PretreatmentWeChatAccount().pretreatment(dto("", "x", null, null)));
    }
}
