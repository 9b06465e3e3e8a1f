/*
 * Base class for the Quartz jobs here. It turns the LOGIN_ACCOUNT_LIST entry of a job's data map
 * into LoginAccountDto objects, copying five fields from each entry, for the download request.
 */
package com.zennerix.spider.prod.service.job;

import com.zennerix.spider.download.facade.model.LoginAccountDto;
import com.zennerix.spider.prod.model.dao.LoginAccount;
import com.zennerix.spider.prod.service.constant.Constant;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public abstract class ProdJob implements Job {

	/**
	 * 获得登录用户信息列表
	 * 
	 * @param context job上下文
	 * @return 登录账号信息集合
	 */
	@SuppressWarnings("unchecked")
	public List<LoginAccountDto> getLoginAccountDtoList(JobExecutionContext context) {
		try {
			Object o = context.getJobDetail().getJobDataMap().get(Constant.LOGIN_ACCOUNT_LIST);
			if (o != null) {
				// The cast is unchecked; an element that is not a LoginAccount fails inside
				// forEach, and that failure is caught below.
				List<LoginAccount> loginAccountList = (List<LoginAccount>) o;
				List<LoginAccountDto> loginAccountDtoList = new ArrayList<>();
				loginAccountList.forEach(loginAccount -> {
					LoginAccountDto loginAccountDto = new LoginAccountDto();
					loginAccountDto.setLoginUrl(loginAccount.getLoginUrl());
					loginAccountDto.setParaName(loginAccount.getParaName());
					loginAccountDto.setUsername(loginAccount.getUsername());
					loginAccountDto.setPassword(loginAccount.getPassword());
					loginAccountDto.setTimeout(loginAccount.getTimeout());
					loginAccountDtoList.add(loginAccountDto);
				});
				return loginAccountDtoList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing entry or any conversion failure yields an empty list, never null.
		return new ArrayList<>();
	}
}
