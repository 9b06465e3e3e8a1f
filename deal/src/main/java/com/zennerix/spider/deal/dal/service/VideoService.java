/*
 * Video service built on IService. It adds an insert-or-update from a VideoDto that returns the
 * id, a lookup by a string video id, and the content listing.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.Video;
import com.zennerix.spider.deal.model.dto.VideoDto;

import java.util.List;

public interface VideoService extends IService<Video> {

    /**
     * 新增或更新视频
     *
     * @return 视频id
     */
    Long persistVideo(VideoDto videoDto);

    Video findVideoByVideoId(String videoId);

    List<ContentVo> findVideoList(ContentDto contentDto);
}
