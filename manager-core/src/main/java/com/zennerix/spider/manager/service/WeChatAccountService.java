/*
 * Declares management of WeChat official accounts on top of the MyBatis-Plus IService. It covers
 * adding an account by name, paged queries of account activity, existence checks by account,
 * unlocking a region by code, and deletion by id. The inherited IService methods add generic CRUD
 * over WeChatAccount.
 */
package com.zennerix.spider.manager.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.newidea.component.vo.Message;
import com.zennerix.newidea.component.vo.PageWarper;
import com.zennerix.spider.manager.model.dao.WeChatAccount;
import com.zennerix.spider.manager.model.dto.AccountExistsDto;
import com.zennerix.spider.manager.model.dto.AccountQueryDto;
import com.zennerix.spider.manager.model.dto.AddAccountDto;
import com.zennerix.spider.manager.model.param.AccountQueryParam;

/** 
 * 微信账号服务业务处理层接口
 *
 */
public interface WeChatAccountService extends IService<WeChatAccount> {


    /** 
     * 通过名称新增微信公众号
     * @param addAccountDto
     */
    Message addAccountByName(AddAccountDto addAccountDto);

    /**
     * 查询公众号动态
     * @param accountQueryParam
     */
    PageWarper<AccountQueryDto> queryAccountByName(AccountQueryParam accountQueryParam);


    /**
     * 公众号是否已存在
     * @param account 公众号账号
     */
    AccountExistsDto isExists(String account);

    /**
     * 解锁操作
     * @param regionCode
     */
    void openRegion(String regionCode);


    /**
     * The result is a boxed Boolean, so callers that unbox it should allow for null, which the
     * type permits.
     */
    Boolean delete(Long id);


}
