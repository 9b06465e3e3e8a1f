/*
 * Mapper that finds url_ruler rows of a given type whose site text occurs in a url.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * INSTR matches the site anywhere in the url, not just as a prefix. Blank sites are excluded
 * because INSTR with an empty needle returns 1 and would match every url. Sites of equal length
 * fall back to id order.
 */
public interface UrlRulerMapper extends BaseMapper<UrlRuler> {

    /**
     * 站点包含在url中的规则，站点长的在前
     */
    @Select("SELECT * FROM url_ruler WHERE type = #{type} AND site IS NOT NULL AND site <> '' "
            + "AND INSTR(#{url}, site) > 0 ORDER BY CHAR_LENGTH(site) DESC, id")
    List<UrlRuler> selectByUrl(@Param("url") String url, @Param("type") Short type);
}
