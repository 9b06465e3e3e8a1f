/*
 * Service for wechat accounts built on IService. It registers accounts, reads usable accounts
 * overall or by region codes, and updates monthly article counts. isRenewal reports whether an
 * account exists as a RenewalModel rather than a plain boolean.
 */
package com.zennerix.spider.deal.dal.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.model.vo.WechatAccountVo;

import java.util.List;

public interface WeChatAccountService extends IService<WeChatAccount> {

    /**
     * 新增一个公众号，已存在时只在强制更新时更新地区和频道
     */
    Boolean addOneAccount(WechatAccountVo wechatAccountVo);

    /**
     * 可用的公众号
     */
    List<WeChatAccount> findAccounts();

    /**
     * 地区下可用的公众号
     */
    List<WeChatAccount> findAccountsByRegionCodes(List<String> regionCodes);

    /**
     * 按月发文id更新月发文数
     */
    Boolean updateCountByMonthId(String mothId, Integer count);

    /**
     * 公众号是否已存在
     */
    RenewalModel isRenewal(String account);
}
