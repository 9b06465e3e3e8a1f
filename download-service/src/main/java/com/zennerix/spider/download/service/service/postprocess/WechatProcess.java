/*
 * Post-processes detail pages. It finds embedded video frames in the content, fetches video
 * information for each video id through a proxied GET, and saves the results into the request's
 * processor parameter JSON under the key video. The results are merged into the existing JSON
 * string, not used to replace it.
 */
package com.zennerix.spider.download.service.service.postprocess;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.integration.DealIntegrationService;
import com.zennerix.spider.download.model.DownloadModel;
import com.zennerix.spider.download.service.config.RequestDefaultConfig;
import com.zennerix.spider.download.service.utils.HttpClientUtils;
import com.zennerix.spider.utils.StringHelps;
import com.zennerix.spider.utils.UrlHelps;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信后处理器，包含：判断文本中是否有腾讯视频ID，如果有正则匹配出VID，根据VID请求腾讯下载
 *
 */
@Service
public class WechatProcess implements PostProcess {
    private final DealIntegrationService dealIntegrationService;

    @Autowired
    public WechatProcess(DealIntegrationService dealIntegrationService) {
        this.dealIntegrationService = dealIntegrationService;
    }

    @Override
    public void process(DownloadDto downloadDto, String downloadContent) {
        final String videoUrlPrefix = "https://h5vv.video.qq.com/getinfo?otype=json&vids=";
        final String videoUrlSuffix = "&callback=zxt&platform=11001";
        Charset charset = StandardCharsets.UTF_8;
        // Only URL_DETAIL requests are handled; for other types the parameter is left unchanged.
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_DETAIL)) {
            JSONObject videoObject = new JSONObject();
            String jsonObjectStr = downloadDto.getProcessorParameter().getJsonObject();
            // Group 1 of the pattern captures each iframe's data-src value, and the non-greedy
            // parts keep one match from running into the next iframe.
            List<String> videoSrcList = dealIntegrationService.regex(downloadContent,
                "<iframe.*?data-src=\"(.*?)\".*?</iframe>", "1");
            videoSrcList.forEach(videoSrc -> {
                // HTML entities are unescaped first, so a source such as ?vid=abc&amp;x=1 becomes
                // ?vid=abc&x=1 before the vid parameter is read. A blank vid skips this frame,
                // since the return acts as continue inside the lambda.
                String vid = UrlHelps.getUrlParam(StringEscapeUtils.unescapeHtml4(videoSrc), "vid");
                if (StringUtils.isBlank(vid)) {
                    return;
                }
                DownloadModel downloadModel = DownloadModel
                    .builder()
                    .url(videoUrlPrefix + vid + videoUrlSuffix)
                    .charset(charset)
                    .build();

                String content = HttpClientUtils.doProxyGet(downloadModel, new RequestDefaultConfig());
                if (StringUtils.isBlank(content)) {
                    return;
                }
                // Results are keyed by vid, so a repeated vid is fetched again and its later
                // response replaces the earlier one.
                videoObject.put(vid, content);
            });
            // This runs even when no video was found, in which case the empty object's JSON {} is
            // passed as the video value.
            downloadDto.getProcessorParameter()
                .setJsonObject(StringHelps.updateJsonObject(jsonObjectStr, "video", videoObject.toJSONString()));

        }
    }
}
