/*
 * MyBatis-Plus mapper for WeChatAccount with generic CRUD and no custom SQL.
 */
package com.zennerix.spider.deal.dal.mapper;

import com.baomidou.mybatisplus.mapper.BaseMapper;
import com.zennerix.spider.deal.model.dao.WeChatAccount;

public interface WeChatAccountMapper extends BaseMapper<WeChatAccount> {
}
