/*
 * Writes video comments in one batch through NewsVideoMapper, and skips the mapper when there is
 * nothing to write.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.zennerix.spider.deal.dal.mapper.NewsVideoMapper;
import com.zennerix.spider.deal.dal.service.NewsVideoCommentService;
import com.zennerix.spider.deal.model.dao.NewsVideoComment;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NewsVideoCommentServiceImpl implements NewsVideoCommentService {

    private final NewsVideoMapper newsVideoMapper;

    public NewsVideoCommentServiceImpl(NewsVideoMapper newsVideoMapper) {
        this.newsVideoMapper = newsVideoMapper;
    }

    @Override
    public Integer batchInsert(List<NewsVideoComment> newsVideoComments) {
        // A null or empty list returns 0 without a database call. Otherwise the method returns
        // whatever count batchInsertComment reports.
        return null == newsVideoComments || newsVideoComments.isEmpty() ? 0 : newsVideoMapper.batchInsertComment(newsVideoComments);
    }
}
