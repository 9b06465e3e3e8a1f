/*
 * Turns a crawled VideoDto into a video row. It updates the stored row when the same video id
 * already exists and inserts a new one otherwise. New rows get an id from the Redis hash counter
 * under the video field, status 1 and a creation time; updated rows keep their existing id.
 * Lookups and listing go through MyBatis-Plus and VideoMapper.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.deal.dal.mapper.VideoMapper;
import com.zennerix.spider.deal.dal.service.VideoService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.Video;
import com.zennerix.spider.deal.model.dto.VideoDto;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VideoServiceImpl extends ServiceImpl<VideoMapper, Video> implements VideoService {

    @Autowired
    private RedisClient redisClient;

    @Override
    public Long persistVideo(VideoDto videoDto) {
        Video video = new Video();
        video.setVideoId(videoDto.getVideo_id());
        video.setVideoUrl(videoDto.getVideo_url());
        // 图片地址前缀（快音视返回的是相对地址）
        String imgPrefix = StringUtils.defaultString(videoDto.getImgUlrPrefix());
        // A blank image value is stored unchanged. Otherwise the prefix is prepended: prefix
        // "img/" and image "a.jpg" give "img/a.jpg". The avatar below follows the same rule.
        video.setVideoImg(StringUtils.isBlank(videoDto.getVideo_img()) ? videoDto.getVideo_img() : imgPrefix + videoDto.getVideo_img());
        video.setSourceUrl(videoDto.getSource_url());
        video.setAvatar(StringUtils.isBlank(videoDto.getAvatar()) ? videoDto.getAvatar() : imgPrefix + videoDto.getAvatar());
        video.setNickname(videoDto.getNickname());
        video.setDesc(videoDto.getDesc());
        video.setWidthRatio(videoDto.getWidthRatio());
        video.setZan(videoDto.getZan());
        video.setChannel(videoDto.getChannel());
        video.setSource(videoDto.getSource());
        video.setSerialNum(videoDto.getSerialNum());
        video.setModifyTime(new Date());
        // The lookup runs after the entity is built, so both paths share the mapped fields; on the
        // update path the object never gets a status or createTime.
        Video exist = findVideoByVideoId(videoDto.getVideo_id());
        if (null != exist) {
            // 已存在的视频只更新内容
            video.setId(exist.getId());
            updateById(video);
            return exist.getId();
        }
        video.setId(redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), IdKeyConstant.FIELD_VIDEO));
        video.setStatus(1);
        video.setCreateTime(new Date());
        insert(video);
        return video.getId();
    }

    @Override
    public Video findVideoByVideoId(String videoId) {
        // Returns the first row with this video id, or null when there is none; with duplicates,
        // the pick follows database order.
        List<Video> videos = selectList(new EntityWrapper<Video>().eq("video_id", videoId));
        return videos.isEmpty() ? null : videos.get(0);
    }

    @Override
    public List<ContentVo> findVideoList(ContentDto contentDto) {
        return baseMapper.listContent(contentDto);
    }
}
