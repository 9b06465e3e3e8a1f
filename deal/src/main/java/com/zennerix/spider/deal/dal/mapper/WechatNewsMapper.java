/*
 * MyBatis mapper over wechat_news tables split by suffix, each paired with a wechat_news_content
 * table that has the same suffix. A row and its content are inserted separately and joined later
 * on news_id = id. Single reads and status updates need the row's suffix, while listing runs over
 * a set of suffixes joined with UNION ALL.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.WechatNews;
import com.zennerix.spider.deal.model.dao.WechatNewsContent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 公众号新闻分表 wechat_news_0..wechat_news_9 / wechat_news_content_0..wechat_news_content_9
 */
public interface WechatNewsMapper {

    /**
     * The caller supplies id. The shard comes from news.suffix, spliced in as raw ${} text.
     */
    @Insert("INSERT INTO wechat_news_${news.suffix} (id, serial_num, title, name, account, channel, region, img_url, author, "
            + "deploy_time, keyword, source, status, modify_time) VALUES (#{news.id}, #{news.serialNum}, #{news.title}, #{news.name}, "
            + "#{news.account}, #{news.channel}, #{news.region}, #{news.imgUrl}, #{news.author}, #{news.deployTime}, #{news.keyword}, "
            + "#{news.source}, #{news.status}, #{news.modifyTime})")
    int insertNews(@Param("news") WechatNews news);

    /**
     * Pass the same suffix used in insertNews, or the content lands in a shard that selectById
     * will not join.
     */
    @Insert("INSERT INTO wechat_news_content_${suffix} (news_id, content) VALUES (#{content.newsId}, #{content.content})")
    int insertContent(@Param("suffix") String suffix, @Param("content") WechatNewsContent content);

    /**
     * Returns null when no row matches. content is null when there is no content row, and
     * modify_time is a yyyyMMdd string.
     */
    @Select("SELECT n.name, n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time FROM wechat_news_${suffix} n "
            + "LEFT JOIN wechat_news_content_${suffix} c ON c.news_id = n.id WHERE n.id = #{id}")
    Map<String, String> selectById(@Param("id") Long id, @Param("suffix") String suffix);

    /**
     * Changes only status and modify_time. A suffix that differs from the row's shard updates zero
     * rows.
     */
    @Update("UPDATE wechat_news_${news.suffix} SET status = #{news.status}, modify_time = #{news.modifyTime} WHERE id = #{news.id}")
    int updateStatus(@Param("news") WechatNews news);

    /**
     * Writes the foreach inline. Each shard gets its own start filter, and ORDER BY id DESC sorts
     * the whole union. A null or empty start returns every row of every suffix given.
     */
    @Select("<script><foreach collection='suffixes' item='s' separator=' UNION ALL '>SELECT id, title, status, create_time "
            + "FROM wechat_news_${s}<if test='dto.start != null and dto.start != \"\"'> WHERE create_time &gt;= #{dto.start}</if></foreach>"
            + " ORDER BY id DESC</script>")
    List<ContentVo> listContent(@Param("suffixes") List<String> suffixes, @Param("dto") ContentDto contentDto);
}
