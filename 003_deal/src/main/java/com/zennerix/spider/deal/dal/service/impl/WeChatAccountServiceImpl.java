package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.WeChatAccountMapper;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.model.vo.WechatAccountVo;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class WeChatAccountServiceImpl extends ServiceImpl<WeChatAccountMapper, WeChatAccount> implements WeChatAccountService {

    @Override
    public Boolean addOneAccount(WechatAccountVo wechatAccountVo) {
        if (null == wechatAccountVo || StringUtils.isBlank(wechatAccountVo.getAccount())) {
            return false;
        }
        WeChatAccount account = selectOne(new EntityWrapper<WeChatAccount>().eq("account", wechatAccountVo.getAccount().trim()));
        if (null != account && !Boolean.TRUE.equals(wechatAccountVo.getForceUpdate())) {
            return false;
        }
        if (null == account) {
            account = new WeChatAccount();
            account.setAccount(wechatAccountVo.getAccount().trim());
        }
        account.setRegionCode(wechatAccountVo.getAreaCode());
        account.setRegionName(wechatAccountVo.getAreaName());
        account.setChannel(wechatAccountVo.getChannel());
        account.setStatus(1);
        account.setModifyTime(new Date());
        return insertOrUpdate(account);
    }
}
