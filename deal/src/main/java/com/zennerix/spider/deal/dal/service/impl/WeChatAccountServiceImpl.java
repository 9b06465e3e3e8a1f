/*
 * Manages account records. It adds or force-updates an account, lists active accounts (status 1),
 * sets the count for a moth id, and reports whether an account already exists. Account names are
 * trimmed before lookup and storage in both addOneAccount and isRenewal, so " abc " and "abc"
 * refer to the same row.
 */
package com.zennerix.spider.deal.dal.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.deal.dal.mapper.WeChatAccountMapper;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.model.vo.WechatAccountVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
        // An existing account is left alone and false is returned unless forceUpdate is exactly
        // TRUE. A null flag counts as false.
        if (null != account && !Boolean.TRUE.equals(wechatAccountVo.getForceUpdate())) {
            return false;
        }
        // A new account has no id, so insertOrUpdate inserts it and the database assigns the AUTO
        // id. An existing account keeps its id and is updated.
        if (null == account) {
            account = new WeChatAccount();
            account.setAccount(wechatAccountVo.getAccount().trim());
        }
        account.setRegionCode(wechatAccountVo.getAreaCode());
        account.setRegionName(wechatAccountVo.getAreaName());
        account.setChannel(wechatAccountVo.getChannel());
        // Adding or force-updating resets status to 1, which makes the account appear in
        // findAccounts again.
        account.setStatus(1);
        account.setModifyTime(new Date());
        return insertOrUpdate(account);
    }

    @Override
    public List<WeChatAccount> findAccounts() {
        return selectList(new EntityWrapper<WeChatAccount>().eq("status", 1));
    }

    @Override
    public List<WeChatAccount> findAccountsByRegionCodes(List<String> regionCodes) {
        // Null or empty codes return an empty list without querying.
        if (null == regionCodes || regionCodes.isEmpty()) {
            return new ArrayList<>();
        }
        return selectList(new EntityWrapper<WeChatAccount>().eq("status", 1).in("region_code", regionCodes));
    }

    @Override
    public Boolean updateCountByMonthId(String mothId, Integer count) {
        if (StringUtils.isBlank(mothId)) {
            return false;
        }
        // Only mothCount and modifyTime are set on the update source. Every row whose moth_id
        // matches is changed.
        WeChatAccount account = new WeChatAccount();
        account.setMothCount(count);
        account.setModifyTime(new Date());
        return update(account, new EntityWrapper<WeChatAccount>().eq("moth_id", mothId));
    }

    @Override
    public RenewalModel isRenewal(String account) {
        RenewalModel renewalModel = new RenewalModel();
        // A blank account skips the query and reports exist as false. The id and status stay null
        // unless a row is found.
        WeChatAccount weChatAccount = StringUtils.isBlank(account) ? null
                : selectOne(new EntityWrapper<WeChatAccount>().eq("account", account.trim()));
        renewalModel.setExist(null != weChatAccount);
        if (null != weChatAccount) {
            renewalModel.setId(weChatAccount.getId());
            renewalModel.setStatus(weChatAccount.getStatus());
        }
        return renewalModel;
    }
}
