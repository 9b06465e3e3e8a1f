/*
 * Turns one page of Douyin comment JSON into a flat list of VideoComment records for the video
 * identified by id. The text is parsed into a DouyinComment. A first pass over its data entries
 * builds one VideoComment per comment and gives it a Redis-generated id and an OSS avatar URL. A
 * second pass links each reply to its parent, but only when that parent appears in the same page.
 * The result is a list in HashMap order, or null when there is nothing to parse.
 */
package com.zennerix.spider.deal.service.impl.comment;

import com.alibaba.fastjson.JSONObject;
import com.beust.jcommander.internal.Lists;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.dao.VideoComment;
import com.zennerix.spider.deal.model.douyin.Comment;
import com.zennerix.spider.deal.model.douyin.DouyinComment;
import com.zennerix.spider.deal.model.douyin.DouyinData;
import com.zennerix.spider.deal.service.CommentService;
import com.zennerix.spider.oss.service.AliYunOssService;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description 抖音评论处理类
 */
@Service("DOUYIN_COMMENT")
public class DouyinCommentServiceImpl implements CommentService {

    private Logger logger = LoggerFactory.getLogger(DouyinCommentServiceImpl.class);
    @Autowired
    private RedisClient redisClient;
    @Resource(name = "aliYunOssServiceImpl")
    private AliYunOssService aliYunOssService;

    /**
     * Returns null when htmlInfo is empty, id is null, the JSON cannot be parsed, or the data list
     * is empty; rulerMap and processorParameter are not read, and no persistence type is set here.
     */
    @Override
    public Object parseComment(ProcessorParameter processorParameter, String htmlInfo, Long id, Map<String, UrlRuler> rulerMap) {
        if (StringUtils.isEmpty(htmlInfo) || null == id) {
            return null;
        }

        DouyinComment douyinComment = null;
        try {
            douyinComment = JSONObject.parseObject(htmlInfo, DouyinComment.class);
        } catch (Exception e) {
            logger.error("【处理抖音评论】，评论对象转化失败。htmlInfo:{}", htmlInfo);
        }
        if (null == douyinComment) {
            return null;
        }
        List<DouyinData> datas = douyinComment.getData();
        if (CollectionUtils.isEmpty(datas)) {
            logger.info("【处理抖音评论】，评论列表为空。htmlInfo:{}", htmlInfo);
            return null;
        }
        // Keyed by the platform comment id so the second pass can find a parent by the id a reply
        // points to; a later entry with the same platform id replaces the earlier one, although
        // both consumed a generated id.
        Map<String, VideoComment> vCommentMap = Maps.newHashMap();
        datas.forEach(data -> {
            // Null entries, entries without a comment and entries whose ad value is non-empty are
            // skipped; the second pass uses the same filter, so every comment it reaches has a map
            // entry.
            if (null == data || null == data.getComment() || StringUtils.isNotEmpty(data.getAd())) {
                return;
            }
            Comment comment = data.getComment();
            VideoComment videoComment = parseToVideoComment(id, comment);
            vCommentMap.put(comment.getId(), videoComment);
        });
        // Linking runs only after every comment is mapped, so a reply listed before its parent is
        // still linked.
        datas.forEach(data -> {
            if (null == data || null == data.getComment() || StringUtils.isNotEmpty(data.getAd())) {
                return;
            }
            Comment comment = data.getComment();
            if (null == comment.getReplyToComment()) {
                return;
            }
            Comment replyComment = comment.getReplyToComment();
            VideoComment parentComment = vCommentMap.get(replyComment.getId());
            // A parent outside this page leaves the reply's parentId unset, so it is stored as a
            // top-level comment.
            if (null == parentComment) {
                return;
            }
            vCommentMap.get(comment.getId()).setParentId(parentComment.getId());
        });
        return Lists.newArrayList(vCommentMap.values());
    }

    private VideoComment parseToVideoComment(Long id, Comment comment) {
        VideoComment videoComment = new VideoComment();
        // The id comes from the COMMENT field of the primary-id hash, the same counter the other
        // comment services here use.
        Long commentId = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMMENT");
        videoComment.setId(commentId);
        videoComment.setSourceId(id);
        videoComment.setContent(comment.getText());
        videoComment.setNickname(comment.getUserName());
        videoComment.setAuthImg(aliYunOssService.getOssUrl(comment.getUserProfileImageUrl(), String.valueOf(id), "?x-oss-process=style/head"));
        videoComment.setPraiseTimes(comment.getDiggCount());
        videoComment.setCommentTimes(comment.getReplyCount());
        // createTime is in seconds, and appending "000" turns it into milliseconds for Date; for
        // example, 1500000000 becomes 1500000000000.
        videoComment.setDeployTime(new Date(Long.valueOf(comment.getCreateTime() + "000")));
        return videoComment;
    }
}
