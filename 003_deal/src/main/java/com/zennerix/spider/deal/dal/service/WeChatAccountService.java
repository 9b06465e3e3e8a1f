package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.model.vo.WechatAccountVo;

public interface WeChatAccountService extends IService<WeChatAccount> {

    /**
     * 新增一个公众号，已存在时只在强制更新时更新地区和频道
     */
    Boolean addOneAccount(WechatAccountVo wechatAccountVo);
}
