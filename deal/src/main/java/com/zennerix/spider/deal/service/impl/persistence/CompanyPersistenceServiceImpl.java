/*
 * Stores scraped company fields, given as a string map, as company records, and queues follow-up
 * fetches for them. persist looks at company_name to pick a path. When the name is present,
 * addCompanyMeg inserts or refreshes a record keyed by the page URL. When it is absent,
 * updateCompanyMsg patches contact fields on the company whose id is in the parameter's JSON.
 * After a successful add, that id is written into the JSON as company_id and dealDetailUrl pushes
 * the address, phone and mobile URLs as tasks carrying the parameter. isRenewal and updateStatus
 * read and set a record's status by URL or by id.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.IdKeyConstant;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.PersistenceEnum;
import com.zennerix.spider.constant.processor.ProcessorEnum;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.dal.service.CompanyService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.Company;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("COMPANY_PERSISTENCE")
public class CompanyPersistenceServiceImpl implements PersistenceService {

	private final Logger LOG = LoggerFactory
			.getLogger(CompanyPersistenceServiceImpl.class);

	@Autowired
	private RedisClient redisClient;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private TaskIntegration taskIntegration;

	@Override
	public Long persist(Object contentObject, ProcessorParameter processorParameter) {

		LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START",processorParameter));
		long result = 0l;
		try {
			Map<String,String> content = (Map<String,String>) contentObject;
			// A non-blank company_name means a full company page, which can insert. Without one,
			// only a patch of contact fields on an existing record is tried.
			if(StringUtils.isNotBlank(content.get("company_name"))) {
				result = addCompanyMeg(content, processorParameter);
			} else {
				result = updateCompanyMsg(content, processorParameter);
				LOG.info(MonitorConstant.MONITOR, "公司数据更新成功 {}",MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
			}
			LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_END",processorParameter));
		} catch (Exception e) {
			LOG.error(MonitorConstant.MONITOR,"CompanyPersistenceServiceImpl.persist error {}",
					MonitorHelper.ofFailLog("SAVE_PROGRESS",processorParameter,ErrorEnum.SAVE_ERROR,
					e.getMessage()),e);
			return result;
		}
		return result;
	}


	@Override
	public RenewalModel isRenewal(String url) {
		if (StringUtils.isBlank(url)) {
			LOG.error("【查询岗位信息】url 为空");
			return null;
		}

		Company company = companyService.selectOneByUrl(url);
		RenewalModel renewalModel = new RenewalModel();
		if (null == company) {
			renewalModel.setExist(false);
		} else {
			renewalModel.setExist(true);
			renewalModel.setStatus(company.getStatus());
		}
		return renewalModel;
	}

	@Override
	public Integer updateStatus(Integer status, Long[] ids) {
		int i = 0;
		for(Long id : ids) {
			Company company = new Company();
			company.setId(id);
			company.setStatus(status);
			company.setModifyTime(new Date());
			if (companyService.updateById(company)) {
				i++;
			}
		}
		return i;
	}

	@Override
	public List<ContentVo> listContent(ContentDto contentDto) {
		return null;
	}

	private long updateCompanyMsg(Map<String,String> content, ProcessorParameter processorParameter) {
		// company_id may be a number or a numeric string, since it is converted through
		// String.valueOf. A non-numeric value throws NumberFormatException, which ends up in
		// persist's catch.
		JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
		if(null != jsonObject && null != jsonObject.get("company_id")) {
			Company oldCompany = companyService.selectById(
					Long.valueOf(String.valueOf(jsonObject.get("company_id"))));
			if(null == oldCompany) {
				LOG.warn("【修改公司信息】公司不存在，无法修改操作，COMPANY_ID:{}", jsonObject.get("company_id"));
				return 0L;
			}

			// A fresh object is used rather than oldCompany. Only the id, serial number and the
			// non-blank trimmed contact fields below are set on it.
			Company company = new Company();
			company.setId(oldCompany.getId());
			company.setSerialNum(processorParameter.getSerialNum());

			if (StringUtils.isNotBlank(content.get("company_address"))) {
				company.setAddress(content.get("company_address").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_linkman"))) {
				company.setLinkman(content.get("company_linkman").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_phone"))) {
				company.setPhone(content.get("company_phone").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_mobile"))) {
				company.setMobile(content.get("company_mobile").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_email"))) {
				company.setEmail(content.get("company_email").trim());
			}
			// If none of the five contact fields arrived, there is nothing to write, so this
			// returns 0 without calling updateById.
			if (StringUtils.isBlank(company.getAddress()) && StringUtils.isBlank(company.getEmail())
					&& StringUtils.isBlank(company.getLinkman()) && StringUtils.isBlank(company.getMobile())
					&& StringUtils.isBlank(company.getPhone())) {
				LOG.error("【修改公司信息】获取的数据为空，serial num：{},url:{}",processorParameter.getSerialNum(),processorParameter.getUrl());
				return 0L;
			}
			// Success returns the existing id, so persist reports the same id as the original
			// insert.
			return companyService.updateById(company)?oldCompany.getId():0L;
		} else {
			LOG.warn("【修改公司信息】公司信息不存在，无法修改操作，content:{}", JSONObject.toJSONString(content));
		}
		return 0L;
	}

	private long addCompanyMeg(Map<String,String> content, ProcessorParameter processorParameter) {
		// The trimmed URL is the record's identity. Without it, lookup and insert are impossible,
		// so 0 is returned.
		if (StringUtils.isBlank(processorParameter.getUrl())) {
			LOG.warn("【保存公司信息】当前 url 为空，parameter:{}",processorParameter);
			return 0L;
		} else {
			Company company = new Company();
			company.setSerialNum(processorParameter.getSerialNum());
			company.setUrl(processorParameter.getUrl().trim());
			if (StringUtils.isNotBlank(content.get("company_name"))) {
				company.setCompanyName(content.get("company_name").trim());
			}
			if (StringUtils.isNotBlank(content.get("logo_url"))) {
				company.setLogoUrl(content.get("logo_url").trim());
			}
			if (StringUtils.isNotBlank(content.get("register_time"))) {
				company.setRegisterTime(content.get("register_time").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_industry"))) {
				company.setIndustry(content.get("company_industry").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_type"))) {
				company.setCompanyType(content.get("company_type").trim());
			}
			if (StringUtils.isNotBlank(content.get("register_money"))) {
				company.setRegisterMoney(content.get("register_money").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_scale"))) {
				company.setCompanyScale(content.get("company_scale").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_region"))) {
				company.setRegion(content.get("company_region").trim());
			}
			if (StringUtils.isNotBlank(content.get("longitude"))) {
				try {
					company.setLongitude(content.get("longitude").trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtils.isNotBlank(content.get("latitude"))) {
				try {
					company.setLatitude(content.get("latitude").trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtils.isNotBlank(content.get("company_website"))) {
				company.setWebsite(content.get("company_website").trim());
			}
			if (StringUtils.isNotBlank(content.get("company_desc"))) {
				company.setDesc(content.get("company_desc").trim());
			}

			// Looking up by the same trimmed URL that was stored keeps lookups consistent when the
			// input has surrounding whitespace.
			Company oldCompany = companyService.selectOneByUrl(processorParameter.getUrl().trim());

			// urlCode is String.hashCode of the trimmed URL. It can be negative, and two different
			// URLs can share a code.
			company.setUrlCode(company.getUrl().hashCode());

			boolean result = false;
			long id = 0L;
			if (null != oldCompany) {
				id = oldCompany.getId();
				// 一天内不做修改操作
				Date modifyTime = oldCompany.getModifyTime();
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -1);
				// The cutoff is now minus one calendar day. A row modified 10 hours ago is after
				// the cutoff and is left alone. In that case result stays false, so no company_id
				// is written and no follow-up URLs are pushed.
				if (modifyTime.after(calendar.getTime())) {
					LOG.warn("【公司信息持久化】公司已存在，且修改时间为一天内，不做修改操作，company:{}", company);
				} else {
					company.setId(id);
					// Setting modifyTime to now restarts the one-day window for the next refresh.
					company.setStatus(1);
					company.setModifyTime(new Date());
					result = companyService.updateById(company);
					LOG.info(MonitorConstant.MONITOR, "公司数据更新成功 {}",MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
				}
			} else {
				// A new id comes from the COMPANY field of a Redis hash before the insert. A
				// failed insert therefore still uses up that id.
				id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "COMPANY");
				company.setId(id);
				// Insert failures are logged here and not rethrown. result stays false, and the
				// method returns 0 because oldCompany is null.
				try {
					long start = System.currentTimeMillis();
					result = companyService.insert(company);
					LOG.info(MonitorConstant.MONITOR, "【保存公司数据】 --> serialNum:{},url:{},origin url:{},spend time {}ms {}",
							processorParameter.getSerialNum(),
							processorParameter.getUrl(),
							processorParameter.getOriginUrl(),System.currentTimeMillis()-start,
							MonitorHelper.ofSuccessLog("SAVE_INSERT", processorParameter));
				} catch (BaseRunException e){
					LOG.error("save company error,the serial_num is {},the url is {}", processorParameter.getSerialNum(),processorParameter.getUrl(),e);
				} catch (Exception e) {
					LOG.error("save company content error,the serial_num is {},the url is {}", processorParameter.getSerialNum(),processorParameter.getUrl(), e);
				}
			}

			// Follow-up work runs only after a real insert or refresh, so queued tasks always
			// carry a company_id that was written.
			if (result) {
				processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(),
						"company_id", id));
				dealDetailUrl(content, processorParameter);
			}
			// An existing row returns its id even when skipped. A new row returns its id only if
			// the insert succeeded.
			return null != oldCompany || result ? id : 0L;
		}
	}

	/**
	 * A key triggers a single-URL push whenever it is present, even if its value is blank. Each
	 * block reassigns processor, persistence and type on the same parameter object that the caller
	 * passed in.
	 */
	private void dealDetailUrl(Map<String,String> contentMap, ProcessorParameter processorParameter) {
		String url;
		if (contentMap.containsKey("company_address_url")) {
			url = contentMap.get("company_address_url");
			List<String> urlList = Lists.newArrayList();
			urlList.add(url);
			processorParameter.setProcessorEnum(ProcessorEnum.HTML);
			processorParameter.setPersistenceEnum(PersistenceEnum.COMPANY);
			processorParameter.setType(UrlTypeEnum.URL_DETAIL);
			// The address page is queued as an HTML detail task. The parameter's JSON still
			// carries company_id for the record just saved.
			taskIntegration.pushDetailsList(urlList,processorParameter,true);
		}

		if (contentMap.containsKey("company_phone_url")) {
			url = contentMap.get("company_phone_url");
			List<String> urlList = Lists.newArrayList();
			urlList.add(url);
			processorParameter.setProcessorEnum(ProcessorEnum.HTML);
			processorParameter.setPersistenceEnum(PersistenceEnum.COMPANY);
			processorParameter.setType(UrlTypeEnum.URL_IMAGE);
			// image_tess4j names the field the phone image stands for, alongside company_id.
			processorParameter.setJsonObject(StringHelps.updateJsonObject(
					processorParameter.getJsonObject(),
					"image_tess4j",
					"company_phone"));
			taskIntegration.pushImageUrl(urlList,processorParameter);
		}

		if (contentMap.containsKey("company_mobile_url")) {
			url = contentMap.get("company_mobile_url");
			List<String> urlList = Lists.newArrayList();
			urlList.add(url);
			processorParameter.setProcessorEnum(ProcessorEnum.HTML);
			processorParameter.setPersistenceEnum(PersistenceEnum.COMPANY);
			processorParameter.setType(UrlTypeEnum.URL_IMAGE);
			// This overwrites any image_tess4j left by the phone block, so this push names
			// company_mobile.
			processorParameter.setJsonObject(StringHelps.updateJsonObject(
					processorParameter.getJsonObject(),
					"image_tess4j",
					"company_mobile"));
			taskIntegration.pushImageUrl(urlList,processorParameter);
		}

	}
}
