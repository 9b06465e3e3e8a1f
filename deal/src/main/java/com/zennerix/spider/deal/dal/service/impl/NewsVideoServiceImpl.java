/*
 * Batch-inserts video records through the same NewsVideoMapper that the comment service uses.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.zennerix.spider.deal.dal.mapper.NewsVideoMapper;
import com.zennerix.spider.deal.dal.service.NewsVideoService;
import com.zennerix.spider.deal.model.dao.NewsVideo;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NewsVideoServiceImpl implements NewsVideoService {

    private final NewsVideoMapper newsVideoMapper;

    public NewsVideoServiceImpl(NewsVideoMapper newsVideoMapper) {
        this.newsVideoMapper = newsVideoMapper;
    }

    @Override
    public Integer batchInsert(List<NewsVideo> newsVideos) {
        // Null or empty input yields 0 and no mapper call, so callers need no emptiness check of
        // their own.
        return null == newsVideos || newsVideos.isEmpty() ? 0 : newsVideoMapper.batchInsert(newsVideos);
    }
}
