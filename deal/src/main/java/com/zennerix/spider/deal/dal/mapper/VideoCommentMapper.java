package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.VideoComment;

/**
 * Only the generic BaseMapper operations, with no custom SQL.
 */
public interface VideoCommentMapper extends BaseMapper<VideoComment> {
}
