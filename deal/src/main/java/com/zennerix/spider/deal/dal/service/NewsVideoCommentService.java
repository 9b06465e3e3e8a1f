/*
 * Contract for inserting news-video comments in batches.
 */
package com.zennerix.spider.deal.dal.service;

import com.zennerix.spider.deal.model.dao.NewsVideoComment;

import java.util.List;

public interface NewsVideoCommentService {

    Integer batchInsert(List<NewsVideoComment> newsVideoComments);
}
