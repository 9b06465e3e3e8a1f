package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.NewsWechat;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface NewsWechatMapper extends BaseMapper<NewsWechat> {

    @Select("SELECT n.title, c.content, DATE_FORMAT(n.modify_time, '%Y%m%d') AS modify_time "
            + "FROM news_wechat n LEFT JOIN news_wechat_content c ON c.news_id = n.id "
            + "WHERE n.status = 1 AND n.modify_time >= DATE_ADD(CURDATE(), INTERVAL #{amount} DAY)")
    List<Map<String, String>> selectByModifyTime(@Param("amount") Integer amount);
}
