/*
 * Contract for inserting news videos in batches.
 */
package com.zennerix.spider.deal.dal.service;

import com.zennerix.spider.deal.model.dao.NewsVideo;

import java.util.List;

public interface NewsVideoService {

    Integer batchInsert(List<NewsVideo> newsVideos);
}
