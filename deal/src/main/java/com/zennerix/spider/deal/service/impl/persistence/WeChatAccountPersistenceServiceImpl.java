/*
 * Saves crawled WeChat official-account data from a string map, and the "name" entry chooses the
 * path. A map without a name is read as monthly post counts keyed by month id, and each count is
 * written through the account DAL service. A map with a name is built into a WeChatAccount, which
 * is either inserted or, if the account exists in status 2, restored to status 1. The write counts
 * from both paths are discarded, and persist returns 0 in every case.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.WeChatAccountService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.WeChatAccount;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.utils.DateUtils;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 微信公众号信息持久化服务实现类
 * 保存微信公众号到数据库
 * 更新微信公众号到数据库
 *
 */
@Service("WECHATACCOUNT_PERSISTENCE")
public class WeChatAccountPersistenceServiceImpl implements PersistenceService {
	private final Logger LOG = LoggerFactory.getLogger(WeChatAccountPersistenceServiceImpl.class);

	@Autowired
	private WeChatAccountService weChatAccountService;

	@Override
	public Long persist(Object contentObject, ProcessorParameter processorParameter) {
		LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
		Long res = 0L;
		Map<String,String> content = Maps.newHashMap();
		try {
			// A contentObject that is not a Map fails this cast, and the save ends with a
			// conversion error logged; the generic types are not checked at runtime.
			content = (Map<String, String>) contentObject;
		} catch (Exception e) {
			LOG.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, "【微信公众号存储】数据转换异常"),e);
			return res;
		}
		if (null == content || content.isEmpty()) {
			LOG.error(MonitorConstant.MONITOR, MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, "【微信公众号存储】数据为空"));
			return res;
		}

		String name = content.get("name");
		// A blank name selects the month-count path, so the account fields below are never read
		// for such maps.
		if (StringUtils.isBlank(name)) {
			updateMonthCount(content,processorParameter);
		}else{
			insertAccount(content,processorParameter);
		}
		LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
		return res;
	}

	/**
	 * 更新我们数据库微信公众号发文数量
	 */
	private int updateMonthCount(Map<String, String> monthMsg, ProcessorParameter processorParameter) {
		int result = 0;
		try {
			if (null == monthMsg) {
				LOG.warn("【微信公众号存储】月发文数据为空,url:{},monthMsg:{}", processorParameter.getUrl(),
						monthMsg);
				return result;
			}
			for (Map.Entry<String, String> entry : monthMsg.entrySet()) {
				String monthCount = entry.getValue();
				if (StringUtils.isBlank(monthCount)) {
					continue;
				}
				// Only the part before the first comma is the count: "15,x" gives 15. A value made
				// only of commas splits into an empty array, and the exception that follows is
				// caught below and stops the remaining entries.
				String count = monthCount.split(",")[0];
				if (!StringUtils.isNumeric(count)) {
					LOG.warn("【微信公众号存储】月发文数据有误，the dimCount:{},the monthMsg:{},the url:{}", count, monthMsg,
							processorParameter.getUrl());
					continue;
				}
				String monthId = entry.getKey();
				// The entry key is taken as the month id. A non-numeric first part such as "abc"
				// was skipped above. A numeric string too large for an int throws in
				// Integer.valueOf, which also ends the loop through the catch.
				Boolean flag = weChatAccountService.updateCountByMonthId(monthId, Integer.valueOf(count));
				if (flag) {
					result++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("【微信公众号存储】获取月发文数据转换异常", e);
		}
		return result;
	}

	/**
	 * 将微信号插入数据库
	 */
	private int insertAccount(Map<String, String> content, ProcessorParameter processorParameter) {
		/**
		 * 插入逻辑分为两种情况
		 * 1、存在改公众号 --》 且status = 2 即为停更状态 --》 此时则恢复状态
		 * 2、不存在改公众号
		 * */
		int result = 0;
		String account = content.get("account");
		WeChatAccount weChatAccount = new WeChatAccount();
		weChatAccount.setAccount(account);
		weChatAccount.setName(StringUtils.defaultString(content.get("name")));
		weChatAccount.setImage(StringUtils.defaultString(content.get("heard_img")));
		weChatAccount.setMothId(StringUtils.defaultString(content.get("moth_id")));
		// last_time must match yyyy-MM-dd HH:mm:ss for DateUtils to turn it into the stored time.
		weChatAccount.setLastTime(DateUtils.convertStringToDate(content.get("last_time"), "yyyy-MM-dd HH:mm:ss"));
		String jsonObject = processorParameter.getJsonObject();
		// Region code and name come from the processor parameter's JSON, not from the crawled map.
		weChatAccount.setRegionCode(String.valueOf(StringHelps.getFromJsonObject(jsonObject, "region_code")));
		weChatAccount.setRegionName(String.valueOf(StringHelps.getFromJsonObject(jsonObject, "region_name")));
		// A blank account makes isRenewal return null, which sends the account down the insert
		// branch.
		RenewalModel renewalModel = isRenewal(account);
		boolean flag = false;
		// An existing account whose status is anything other than 2 is left untouched, so flag
		// stays false and 0 is returned.
		if (null != renewalModel && renewalModel.getExist()) {
			if (null != renewalModel.getStatus() && renewalModel.getStatus() == 2) {
				//恢复状态
				weChatAccount.setId(renewalModel.getId());
				weChatAccount.setStatus(1);
				weChatAccount.setModifyTime(new Date());
				flag = weChatAccountService.updateById(weChatAccount);
				LOG.info(MonitorConstant.MONITOR, "微信公众号数据更新成功 {}", MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
			}
		} else {
			flag = weChatAccountService.insert(weChatAccount);
			LOG.info(MonitorConstant.MONITOR, "微信公众号数据插入成功 {}", MonitorHelper.ofSuccessLog("SAVE_INSERT", processorParameter));
		}
		if (flag) {
			result++;
		}
		return result;
	}

	@Override
	public RenewalModel isRenewal(String account) {
		if (StringUtils.isBlank(account)) {
			return null;
		}
		return weChatAccountService.isRenewal(account);
	}

	@Override
	public Integer updateStatus(Integer status, Long[] ids) {
		return null;
	}

	@Override
	public List<ContentVo> listContent(ContentDto contentDto) {
		return null;
	}

}
