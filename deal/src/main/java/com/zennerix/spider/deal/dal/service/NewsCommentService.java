/*
 * Contract for writing news comments in batches across comment shards.
 */
package com.zennerix.spider.deal.dal.service;

import com.zennerix.spider.deal.model.dao.NewsComment;

import java.util.List;

public interface NewsCommentService {

    /**
     * 按分表后缀批量新增评论
     */
    Integer batchInsert(List<NewsComment> newsComments);
}
