/*
 * MyBatis mapper doing multi-row inserts into the unsharded news_video and news_video_comment
 * tables.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.zennerix.spider.deal.model.dao.NewsVideo;
import com.zennerix.spider.deal.model.dao.NewsVideoComment;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;

/**
 * 新闻视频 news_video 及其评论 news_video_comment
 */
public interface NewsVideoMapper {

    /**
     * Builds one INSERT with a VALUES tuple per video, and the caller supplies every id. An empty
     * list would leave the VALUES clause empty, so callers need at least one element. Returns the
     * number of rows inserted.
     */
    @Insert("<script>INSERT INTO news_video (id, url_code, count_id, title, summary, image, comment_times, praise_times, "
            + "user_img, user_name, deploy_time, url1, url2, url3, url4, size1, size2, size3, size4, duration, serial_num) VALUES "
            + "<foreach collection='list' item='v' separator=','>(#{v.id}, #{v.urlCode}, #{v.countId}, #{v.title}, #{v.summary}, "
            + "#{v.image}, #{v.commentTimes}, #{v.praiseTimes}, #{v.userImg}, #{v.userName}, #{v.deployTime}, #{v.url1}, #{v.url2}, "
            + "#{v.url3}, #{v.url4}, #{v.size1}, #{v.size2}, #{v.size3}, #{v.size4}, #{v.duration}, #{v.serialNum})</foreach></script>")
    int batchInsert(@Param("list") List<NewsVideo> list);

    /**
     * Uses the same multi-row pattern for comments. parent_id and source_id are written exactly as
     * set on each element.
     */
    @Insert("<script>INSERT INTO news_video_comment (id, parent_id, source_id, nickname, content, deploy_time, praise_times, "
            + "comment_times, image) VALUES <foreach collection='list' item='c' separator=','>(#{c.id}, #{c.parentId}, "
            + "#{c.sourceId}, #{c.nickname}, #{c.content}, #{c.deployTime}, #{c.praiseTimes}, #{c.commentTimes}, #{c.image})"
            + "</foreach></script>")
    int batchInsertComment(@Param("list") List<NewsVideoComment> list);
}
