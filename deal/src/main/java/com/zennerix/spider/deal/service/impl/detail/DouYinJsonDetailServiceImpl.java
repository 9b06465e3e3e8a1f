/*
 * Converts a JSON feed of short videos into VideoDto objects. dealContent maps the body to
 * DouYinVo, parses each Data entry's content string a second time into a Content, and passes it to
 * getVideoDto, which fills a DTO from nested fields. getVideoDto drops ads and any entry missing
 * its raw data, video, play URI, user or user info. dealContent returns the list of kept DTOs, or
 * null when the body or its data list is empty.
 */
package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.douyin.Action;
import com.zennerix.spider.deal.model.douyin.Content;
import com.zennerix.spider.deal.model.douyin.Cover;
import com.zennerix.spider.deal.model.douyin.Data;
import com.zennerix.spider.deal.model.douyin.DouYinVo;
import com.zennerix.spider.deal.model.douyin.Info;
import com.zennerix.spider.deal.model.douyin.RawData;
import com.zennerix.spider.deal.model.douyin.User;
import com.zennerix.spider.deal.model.douyin.Video;
import com.zennerix.spider.deal.model.dto.VideoDto;
import com.zennerix.spider.deal.service.UrlDetailService;
import com.zennerix.spider.deal.usability.UrlRulerProcessor;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("DOUYIN_DETAIL")
public class DouYinJsonDetailServiceImpl implements UrlDetailService {

    private final Logger LOG = LoggerFactory.getLogger(DouYinJsonDetailServiceImpl.class);

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        DouYinVo douYinVo = JSONObject.parseObject(pageInfo, DouYinVo.class);
        if (null == douYinVo) {
            LOG.error("【抖音解析】内容解析为空");
            return null;
        }
        List<Data> videos = douYinVo.getData();
        if (CollectionUtils.isEmpty(videos)) {
            LOG.error("【抖音解析】解析视频为空");
            return null;
        }
        List<VideoDto> videoDtoList = Lists.newArrayList();
        videos.forEach(data -> {
            // Each entry's content is itself a JSON string, so it is parsed separately; a null
            // result is dropped in getVideoDto.
            Content videoContent = JSONObject.parseObject(data.getContent(), Content.class);
            VideoDto videoDto = getVideoDto(videoContent, rulerMap, urlConfig);
            if (null != videoDto) {
                videoDtoList.add(videoDto);
            }
        });
        return videoDtoList;
    }

    private VideoDto getVideoDto(Content videoContent, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        if (null == videoContent) {
            return null;
        }
        RawData rawData = videoContent.getRawData();
        if (null == rawData) {
            return null;
        }
        /**
         * 过滤广告内容
         */
        int adsFlag = rawData.getIsAd();
        // Any non-zero ad flag excludes the entry.
        if (adsFlag != 0) {
            return null;
        }
        Video video = rawData.getVideo();
        if (null == video) {
            return null;
        }
        Cover vCover = video.getPlayAddr();
        // The play URI is required because it serves both as the video id and as the video_id
        // parameter at the end of the play URL.
        if (null == vCover || StringUtils.isBlank(vCover.getUri())) {
            LOG.warn("【抖音解析】视频id为空");
            return null;
        }
        VideoDto videoDto = new VideoDto();
        videoDto.setVideo_id(vCover.getUri());
        videoDto.setVideo_url("https://aweme.snssdk.com/aweme/v1/play/?{0}&screen_width=1242&ac=WIFI&vr_type=0&device_id=YOUR_DEVICE_ID&app_version=2.7.0&iid=YOUR_IID&line=0&idfa=00000000-0000-0000-0000-000000000000&os_version=12.0&channel=App%20Store&version_code=2.7.0&test_cdn=None&device_type=iPhone8%2C2&openudid=YOUR_OPENUDID&improve_bitrate=0&vid=YOUR_VID&app_name=aweme&os_api=18&media_type=4&device_platform=iphone&build_number=27014&aid=1128&ratio=720p&video_id=" + vCover.getUri());
        Cover vmCover = video.getOriginCover(); //视频的封面
        if (null != vmCover) {
            List<String> videoImgList = vmCover.getUrlList();
            if (CollectionUtils.isNotEmpty(videoImgList)) {
                // Only the first origin-cover URL is kept as the thumbnail.
                videoDto.setVideo_img(videoImgList.get(0));
            }
        }
        Action action = rawData.getAction();
        if (null != action) {
            videoDto.setZan(action.getDiggCount());
        }
        String desc = rawData.getTitle();
        // The title rule is applied only when one is configured and the title is non-blank;
        // otherwise the raw title is stored.
        if (StringUtils.isNotBlank(desc) && rulerMap.containsKey("title")) {
            desc = urlRulerProcessor.conditionValue(desc, rulerMap.get("title"), "");
        }
        videoDto.setDesc(desc);
        // The ratio is set only when both dimensions are present and the width is positive, which
        // avoids dividing by zero, and it is formatted to two decimals.
        if (null != video.getHeight() && null != video.getWidth() && video.getWidth() > 0) {
            videoDto.setWidthRatio(String.format("%.2f", video.getHeight() / video.getWidth())); //高度和宽度的比
        }
        User user = rawData.getUser();
        // A missing user or user info drops the entry even though the video fields are already
        // filled.
        if (null == user) {
            return null;
        }
        Info info = user.getInfo();
        if (null == info) {
            return null;
        }
        videoDto.setNickname(info.getName());
        videoDto.setAvatar(info.getAvatarUrl());
        String groupId = rawData.getGroupId();
        if (StringUtils.isNotBlank(groupId)) {
            // The comment URL is built only when a group id exists, and it requests 100 comments
            // for that group.
            videoDto.setCommentUrl("http://is.snssdk.com/article/v4/tab_comments/?group_id=" + groupId + "&count=100&service_id=1128");
        }
        // Channel comes from the URL config, and the source is a fixed label shared by every
        // entry.
        videoDto.setChannel(urlConfig.getChannel());
        videoDto.setSource("今日头条小视频");
        return videoDto;
    }
}
