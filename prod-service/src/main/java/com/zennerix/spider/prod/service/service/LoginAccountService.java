package com.zennerix.spider.prod.service.service;

import com.baomidou.mybatisplus.service.IService;
import com.zennerix.spider.prod.model.dao.LoginAccount;

/**
 * 描述：登录账号
 *
 */
public interface LoginAccountService extends IService<LoginAccount> {

}
