/*
 * Exposes the generic MyBatis-Plus CRUD operations for the video_comment table through
 * VideoCommentMapper, and adds no methods of its own.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.VideoCommentMapper;
import com.zennerix.spider.deal.dal.service.VideoCommentService;
import com.zennerix.spider.deal.model.dao.VideoComment;

import org.springframework.stereotype.Service;

@Service
public class VideoCommentServiceImpl extends ServiceImpl<VideoCommentMapper, VideoComment> implements VideoCommentService {
}
