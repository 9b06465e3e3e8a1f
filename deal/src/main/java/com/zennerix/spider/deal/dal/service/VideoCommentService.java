/*
 * MyBatis-Plus service for VideoComment with only the generic IService operations.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.VideoComment;

public interface VideoCommentService extends IService<VideoComment> {
}
