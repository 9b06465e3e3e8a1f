package com.zennerix.spider.deal.service.impl.detail;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlConfig;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dto.VideoDto;
import com.zennerix.spider.deal.model.tiktok.Author;
import com.zennerix.spider.deal.model.tiktok.Aweme;
import com.zennerix.spider.deal.model.tiktok.Cover;
import com.zennerix.spider.deal.model.tiktok.Statistics;
import com.zennerix.spider.deal.model.tiktok.TikTokData;
import com.zennerix.spider.deal.model.tiktok.Video;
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

@Service(value = "TIKTOK_DETAIL")
public class TikTokJsonDetailServiceImpl implements UrlDetailService {
    private final Logger LOG = LoggerFactory.getLogger(TikTokJsonDetailServiceImpl.class);

    @Autowired
    private UrlRulerProcessor urlRulerProcessor;

    @Override
    public Object dealContent(ProcessorParameter processorParameter, String pageInfo,
                              Map<String, UrlRuler> rulerMap, UrlConfig urlConfig) {
        TikTokData tikTokData = JSONObject.parseObject(pageInfo, TikTokData.class);
        if (null == tikTokData) {
            LOG.error("【抖音解析】内容解析为空");
            return null;
        }
        List<Aweme> awemeList = tikTokData.getAwemeList();
        if (CollectionUtils.isEmpty(awemeList)) {
            LOG.error("【抖音解析】解析视频为空");
            return null;
        }
        List<VideoDto> videoDtoList = Lists.newArrayList();
        awemeList.forEach((aweme) -> {
            VideoDto videoDto = getVideoDto(aweme, rulerMap, urlConfig);
            if (null != videoDto) {
                videoDtoList.add(videoDto);
            }
        });
        return videoDtoList;
    }

    private VideoDto getVideoDto(Aweme aweme, Map<String, UrlRuler> rulerMap, UrlConfig urlConfig){
        if(null == aweme){
            return null;
        }
        //广告跳过
        if(aweme.getAds()){
            return null;
        }
        Video video = aweme.getVideo();
        if(null == video){
            return null;
        }
        Cover vCover = video.getDownloadAddr();
        //视频id
        if(null == vCover || StringUtils.isBlank(vCover.getUri())){
            LOG.warn("【抖音解析】视频id为空");
            return null;
        }
        VideoDto videoDto = new VideoDto();
        videoDto.setVideo_id(vCover.getUri());
        //视频连接
        videoDto.setVideo_url("https://aweme.snssdk.com/aweme/v1/play/?{0}&screen_width=1242&ac=WIFI&vr_type=0&device_id=DEVICE_ID&app_version=2.7.0&iid=INSTALL_ID&line=0&idfa=00000000-0000-0000-0000-000000000000&os_version=12.0&channel=App%20Store&version_code=2.7.0&test_cdn=None&device_type=iPhone8%2C2&openudid=OPEN_UDID&improve_bitrate=0&vid=VENDOR_ID&app_name=aweme&os_api=18&media_type=4&device_platform=iphone&build_number=27014&aid=1128&ratio=720p&video_id="
                + vCover.getUri());
        Cover vmCover = video.getCover();
        //视频照片
        if(null != vmCover){
            List<String> videoImgList = vmCover.getUrlList();
            if (CollectionUtils.isNotEmpty(videoImgList)){
                videoDto.setVideo_img(videoImgList.get(0));
            }
        }
        //点赞数
        Statistics statistics = aweme.getStatistics();
        if(null != statistics){
            videoDto.setZan(statistics.getDiggCount());
        }
        String desc = aweme.getDesc();
        if (StringUtils.isNotBlank(desc) && rulerMap.containsKey("title")) {
            desc = urlRulerProcessor.conditionValue(desc, rulerMap.get("title"), "");
        }
        //描述
        videoDto.setDesc(desc);
        //比率
        if(null != video.getHeight() && null != video.getWidth() && video.getWidth() > 0){
            videoDto.setWidthRatio(String.format("%.2f",video.getHeight().doubleValue()/video.getWidth().doubleValue()));
        }
        Author author = aweme.getAuthor();
        if(null == author){
            return null;
        }
        //昵称
        videoDto.setNickname(author.getNickname());
        Cover avatarLarger = author.getAvatarLarger();
        if(null != avatarLarger){
            List<String> avatarLargerUrlList = avatarLarger.getUrlList();
            if (CollectionUtils.isNotEmpty(avatarLargerUrlList)) {
                videoDto.setAvatar(avatarLargerUrlList.get(0));
            }
        }
        //频道
        videoDto.setChannel(urlConfig.getChannel());
        videoDto.setSource("抖音");
        return videoDto;
    }
}
