/*
 * MyBatis mapper that writes a batch of news comments into one sharded comment table named by a
 * suffix.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.zennerix.spider.deal.model.dao.NewsComment;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;

/**
 * 新闻评论分表 news_comment_0..news_comment_9
 */
public interface NewsCommentMapper {

    /**
     * The suffix is spliced in as raw text through ${} and must name an existing shard. The
     * foreach turns the list into a single multi-row VALUES clause, so an empty list would produce
     * an INSERT with no values. The result is the number of rows inserted.
     */
    @Insert("<script>INSERT INTO news_comment_${suffix} (id, parent_id, source_id, content, nickname, auth_img, deploy_time, "
            + "comment_times, praise_times) VALUES <foreach collection='list' item='c' separator=','>(#{c.id}, #{c.parentId}, "
            + "#{c.sourceId}, #{c.content}, #{c.nickname}, #{c.authImg}, #{c.deployTime}, #{c.commentTimes}, #{c.praiseTimes})"
            + "</foreach></script>")
    int batchInsert(@Param("suffix") String suffix, @Param("list") List<NewsComment> list);
}
