/*
 * Persists crawled videos and then queues their comment pages for crawling. persist saves a single
 * VideoDto or a list of them through VideoService and keeps each returned ID with its comment URL.
 * parseVideoComment then switches the shared ProcessorParameter to comment type with video-comment
 * persistence, pushes one task per video carrying that video's ID in its JSON, and switches the
 * parameter back. isRenewal, updateStatus and listContent read or update stored videos by video
 * ID, record ID or query.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.dal.service.VideoService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.Video;
import com.zennerix.spider.deal.model.dto.VideoDto;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName VideoPersistenceServiceImpl
 * @Description 新闻视频 持久化服务实现
 */
@Service("VIDEO_PERSISTENCE")
public class VideoPersistenceServiceImpl implements PersistenceService {

    private Logger LOG = LoggerFactory.getLogger(VideoPersistenceServiceImpl.class);
    @Autowired
    private VideoService videoService;
    @Autowired
    private TaskIntegration taskIntegration;

    /**
     * 新闻视频 持久化
     * @param o
     * @return
     */
    @Override
    public Long persist(Object o,ProcessorParameter processorParameter) {
        LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
        // Never updated, so 0 is returned whether or not saving succeeds; failures show only in
        // the monitor error log.
        Long result = 0L;
        // Keyed by stored ID, so two DTOs returning the same ID keep only the later comment URL.
        Map<Long, String> commentUrlMap = Maps.newHashMap();
        try {
            if (o instanceof VideoDto) {
                VideoDto videoDto = (VideoDto) o;
                videoDto.setSerialNum(processorParameter.getSerialNum());
                Long id = videoService.persistVideo(videoDto);
                commentUrlMap.put(id, videoDto.getCommentUrl());
            } else if (o instanceof List) {
                List<VideoDto> videoDtoList = (List<VideoDto>) o;
                videoDtoList.forEach(videoDto -> {
                    videoDto.setSerialNum(processorParameter.getSerialNum());
                    Long id = videoService.persistVideo(videoDto);
                    commentUrlMap.put(id, videoDto.getCommentUrl());
                });
            }
            // Runs after the videos are saved, so each comment task carries an ID already returned
            // by persistVideo.
            parseVideoComment(processorParameter, commentUrlMap);
            LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        }catch (Exception e){
            LOG.error(MonitorConstant.MONITOR, "VideoPersistenceServiceImpl.persist error {}", MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()),e);
        }
        return result;
    }

    /**
     * 存在评论url，则解析评论
     * @param processorParameter
     * @param commentUrlMap
     */
    private void parseVideoComment(ProcessorParameter processorParameter, Map<Long, String> commentUrlMap) {
        if (MapUtils.isEmpty(commentUrlMap)) {
            return;
        }
        List<String> commentUrls = Lists.newArrayList();
        // Saved so it can be restored once the comment tasks are pushed.
        PersistenceEnum persistenceEnum = processorParameter.getPersistenceEnum();
        //将url修改为评论的类型，填充持久化类型为视频评论
        processorParameter.setType(UrlTypeEnum.URL_COMMENT);
        processorParameter.setPersistenceEnum(PersistenceEnum.VIDEOCOMMENT);
        commentUrlMap.forEach((videoId, commentUrl) -> {
            // An ID of 0 or an empty comment URL pushes nothing for that video.
            if (0 == videoId || StringUtils.isEmpty(commentUrl)) {
                return;
            }
            //修改json，更新新闻id
            String newJson = StringHelps.updateJsonObject(processorParameter.getJsonObject(), "comment_news_id", videoId);
            processorParameter.setJsonObject(newJson);
            commentUrls.add(commentUrl);
            // The list is cleared after each push, so every task call carries exactly one URL.
            taskIntegration.pushDetailsList(commentUrls, processorParameter, true);
            commentUrls.clear();
        });
        //将数据重新设置为详情类型，防止修改到了 processorParameter 中的数据
        processorParameter.setType(UrlTypeEnum.URL_DETAIL);
        processorParameter.setPersistenceEnum(persistenceEnum);
    }

    /**
     * 重复判断
     * @param url
     * @return
     */
    @Override
    public RenewalModel isRenewal(String url) {
        if(StringUtils.isBlank(url)){
            LOG.error("【查询岗位信息】url 为空");
            // A blank URL returns null rather than a model, so callers must check for null.
            return null;
        }
        // The argument is looked up as a video ID; a found record reports that it exists along
        // with its stored status.
        Video video = videoService.findVideoByVideoId(url);
        RenewalModel renewalModel = new RenewalModel();
        if(null == video){
            renewalModel.setExist(false);
        }else{
            renewalModel.setExist(true);
            renewalModel.setStatus(video.getStatus());
        }
        return renewalModel;
    }

    /**
     * 处理完成之后更新状态
     * @param status
     * @param ids
     * @return
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        // Counts only the rows whose update reports success; for example, three IDs with one
        // failed update return 2.
        int i = 0;
        for(Long id: ids){
            Video video = new Video();
            video.setId(id);
            video.setStatus(status);
            video.setModifyTime(new Date());
            if (videoService.updateById(video)) {
                i += 1;
            }
        }
        return i;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        // Passes the query to VideoService unchanged.
        return videoService.findVideoList(contentDto);
    }
}
