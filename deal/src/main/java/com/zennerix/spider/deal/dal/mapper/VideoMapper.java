/*
 * Mapper for the video table that adds a listing shaped as ContentVo.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.dao.Video;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface VideoMapper extends BaseMapper<Video> {

    /**
     * desc is backquoted because it is a reserved word, and source_url is aliased to url to fill
     * ContentVo. A null or empty start lists every video, newest id first.
     */
    @Select("<script>SELECT id, `desc` AS title, source_url AS url, status, create_time FROM video"
            + "<if test='dto.start != null and dto.start != \"\"'> WHERE create_time &gt;= #{dto.start}</if> ORDER BY id DESC</script>")
    List<ContentVo> listContent(@Param("dto") ContentDto contentDto);
}
