/*
 * Spring service giving generic MyBatis-Plus CRUD over login account rows through
 * LoginAccountMapper; JobServiceImpl reads the accounts of each task from it.
 */
package com.zennerix.spider.prod.service.service.impl;

import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.spider.prod.dal.mapper.LoginAccountMapper;
import com.zennerix.spider.prod.model.dao.LoginAccount;
import com.zennerix.spider.prod.service.service.LoginAccountService;

import org.springframework.stereotype.Service;

@Service
public class LoginAccountServiceImpl extends ServiceImpl<LoginAccountMapper, LoginAccount> implements LoginAccountService {
}
