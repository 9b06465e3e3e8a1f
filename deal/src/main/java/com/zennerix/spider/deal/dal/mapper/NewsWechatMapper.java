/*
 * Mapper for the unsharded news_wechat table and its news_wechat_content table. It combines
 * MyBatis-Plus CRUD with hand-written SQL that joins the two tables on news_id = id.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.NewsWechat;

import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.NewsWechatContent;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface NewsWechatMapper extends BaseMapper<NewsWechat> {

    /**
     * Unlike the sharded news query it selects no url. A negative amount looks back from midnight
     * today, and only status-1 rows are returned.
     */
    @Select("SELECT n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time "
            + "FROM news_wechat n LEFT JOIN news_wechat_content c ON c.news_id = n.id "
            + "WHERE n.status = 1 AND n.modify_time >= DATE_ADD(CURDATE(), INTERVAL #{amount} DAY)")
    List<Map<String, String>> selectByModifyTime(@Param("amount") Integer amount);

    @Insert("INSERT INTO news_wechat_content (news_id, content) VALUES (#{newsId}, #{content})")
    int insertContent(NewsWechatContent content);

    /**
     * Returns null when no row has this id. content is null when the article has no content row.
     */
    @Select("SELECT n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time FROM news_wechat n "
            + "LEFT JOIN news_wechat_content c ON c.news_id = n.id WHERE n.id = #{id}")
    Map<String, String> selectMapById(@Param("id") Long id);

    /**
     * The <if> needs a <script> wrapper. start is read from the ContentDto properties, and a null
     * or empty start lists every row, newest id first.
     */
    @Select("<script>SELECT id, title, status, create_time FROM news_wechat"
            + "<if test='start != null and start != \"\"'> WHERE create_time &gt;= #{start}</if> ORDER BY id DESC</script>")
    List<ContentVo> selectContentList(ContentDto contentDto);
}
