/*
 * Extends the generic MyBatis-Plus IService over WeChatAccount records with account operations:
 * adding by name with a Message result, a paged name query returning a PageWarper, an existence
 * check on an account string, openRegion on a region string, and deletion by id.
 */
package com.zennerix.spider.manager.service.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.newidea.component.vo.Message;
import com.zennerix.newidea.component.vo.PageWarper;
import com.zennerix.spider.manager.facade.dto.AccountQueryDto;
import com.zennerix.spider.manager.facade.model.AddAccountDto;
import com.zennerix.spider.manager.facade.param.AccountQueryParam;
import com.zennerix.spider.manager.model.dao.WeChatAccount;
import com.zennerix.spider.manager.model.dto.AccountExistsDto;

public interface WeChatAccountService extends IService<WeChatAccount> {
    Message addAccountByName(AddAccountDto addAccountDto);

    PageWarper<AccountQueryDto> queryAccountByName(AccountQueryParam param);

    AccountExistsDto isExists(String account);

    void openRegion(String region);

    Boolean delete(Long id);
}
