/*
 * MyBatis annotation mapper over news tables split by suffix, where each news_X table has a
 * matching news_content_X table. Writes pick the shard from News.suffix or from an explicit
 * suffix. Reads that cannot know the shard take a list of suffixes and run the same SELECT on
 * each, joined with UNION ALL. A news row and its content are inserted by separate calls and
 * joined later on news_id = id.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.News;
import com.zennerix.spider.deal.model.dao.NewsContent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 新闻分表 news_0..news_9 / news_content_0..news_content_9
 */
public interface NewsMapper {

    /**
     * Opens a foreach that repeats the enclosed SELECT once per suffix, separated by UNION ALL.
     * Each query that uses it must close it with </foreach> inside the same <script>.
     */
    String SUFFIXES = "<foreach collection='suffixes' item='s' separator=' UNION ALL '>";

    /**
     * The caller supplies id, because the column list does not leave it to the database. The table
     * comes from news.suffix as raw ${} text.
     */
    @Insert("INSERT INTO news_${news.suffix} (id, serial_num, title, channel, url, region, img_url, author, deploy_time, "
            + "keyword, source, navigation, label, status, modify_time) VALUES (#{news.id}, #{news.serialNum}, #{news.title}, "
            + "#{news.channel}, #{news.url}, #{news.region}, #{news.imgUrl}, #{news.author}, #{news.deployTime}, #{news.keyword}, "
            + "#{news.source}, #{news.navigation}, #{news.label}, #{news.status}, #{news.modifyTime})")
    int insertNews(@Param("news") News news);

    /**
     * Must get the same suffix that was used for the news row, because reads join news_X only to
     * news_content_X.
     */
    @Insert("INSERT INTO news_content_${suffix} (news_id, content) VALUES (#{content.newsId}, #{content.content})")
    int insertContent(@Param("suffix") String suffix, @Param("content") NewsContent content);

    /**
     * LIMIT 1 applies to the whole union, so at most one row comes back from all the shards, and
     * null when no shard holds the url. Only id, url and status are filled in.
     */
    @Select("<script>" + SUFFIXES + "SELECT id, url, status FROM news_${s} WHERE url = #{url}</foreach> LIMIT 1</script>")
    News selectByUrl(@Param("suffixes") List<String> suffixes, @Param("url") String url);

    /**
     * Returns a map keyed by column name. The LEFT JOIN keeps a news row that has no content, with
     * content null. modify_time comes back as an eight-digit yyyyMMdd string.
     */
    @Select("SELECT n.url, n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time FROM news_${suffix} n "
            + "LEFT JOIN news_content_${suffix} c ON c.news_id = n.id WHERE n.id = #{id}")
    Map<String, String> selectById(@Param("id") Long id, @Param("suffix") String suffix);

    /**
     * Changes only status and modify_time. A suffix that differs from the row's shard updates zero
     * rows.
     */
    @Update("UPDATE news_${news.suffix} SET status = #{news.status}, modify_time = #{news.modifyTime} WHERE id = #{news.id}")
    int updateStatus(@Param("news") News news);

    /**
     * The optional start filter is repeated inside every branch of the union, and ORDER BY id DESC
     * sorts the combined result. A null or empty start lists every row of every shard given.
     */
    @Select("<script>" + SUFFIXES + "SELECT id, title, url, status, create_time FROM news_${s}"
            + "<if test='dto.start != null and dto.start != \"\"'> WHERE create_time &gt;= #{dto.start}</if></foreach>"
            + " ORDER BY id DESC</script>")
    List<ContentVo> listContent(@Param("suffixes") List<String> suffixes, @Param("dto") ContentDto contentDto);

    /**
     * amount is added to today's date at midnight, so a negative value looks back: amount -3 keeps
     * status-1 rows modified from the start of the day three days ago onward.
     */
    @Select("<script>" + SUFFIXES + "SELECT n.url, n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time "
            + "FROM news_${s} n LEFT JOIN news_content_${s} c ON c.news_id = n.id "
            + "WHERE n.status = 1 AND n.modify_time &gt;= DATE_ADD(CURDATE(), INTERVAL #{amount} DAY)</foreach></script>")
    List<Map<String, String>> selectByModifyTime(@Param("suffixes") List<String> suffixes, @Param("amount") Integer amount);
}
