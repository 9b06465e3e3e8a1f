/*
 * Adds to MyBatis-Plus CRUD an ordered lookup of the conditions that belong to one ruler.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.RulerCondition;

import java.util.List;

import org.apache.ibatis.annotations.Select;

public interface RulerConditionMapper extends BaseMapper<RulerCondition> {

    /**
     * id breaks ties between equal sort values, so the order stays the same from one call to the
     * next.
     */
    @Select("SELECT id, ruler_id, handler, value, sort FROM ruler_condition WHERE ruler_id = #{rulerId} ORDER BY sort, id")
    List<RulerCondition> selectConditionByRulerId(Long rulerId);
}
