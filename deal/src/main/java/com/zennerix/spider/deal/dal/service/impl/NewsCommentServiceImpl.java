/*
 * Splits a batch of news comments by shard suffix and issues one multi-row insert per shard,
 * adding up the rows inserted.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.mapper.NewsCommentMapper;
import com.zennerix.spider.deal.dal.service.NewsCommentService;
import com.zennerix.spider.deal.model.dao.NewsComment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class NewsCommentServiceImpl implements NewsCommentService {

    private final NewsCommentMapper newsCommentMapper;

    public NewsCommentServiceImpl(NewsCommentMapper newsCommentMapper) {
        this.newsCommentMapper = newsCommentMapper;
    }

    @Override
    public Integer batchInsert(List<NewsComment> newsComments) {
        // Returning 0 here also keeps an empty list away from the mapper, whose foreach would
        // otherwise build an INSERT with no values.
        if (null == newsComments || newsComments.isEmpty()) {
            return 0;
        }
        // A comment's own suffix wins. A blank suffix falls back to StringHelp.getSuffixModTen of
        // sourceId, so comments with the same sourceId and no suffix always land in the same
        // shard.
        Map<String, List<NewsComment>> bySuffix = newsComments.stream().collect(Collectors.groupingBy(
                comment -> StringUtils.isNotBlank(comment.getSuffix()) ? comment.getSuffix() : StringHelp.getSuffixModTen(comment.getSourceId())));
        int rows = 0;
        for (Map.Entry<String, List<NewsComment>> entry : bySuffix.entrySet()) {
            // groupingBy never makes an empty group, so every mapper call has at least one row to
            // insert.
            rows += newsCommentMapper.batchInsert(entry.getKey(), entry.getValue());
        }
        return rows;
    }
}
