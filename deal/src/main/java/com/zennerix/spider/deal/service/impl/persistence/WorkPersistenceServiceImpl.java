/*
 * Stores scraped job-posting records and hands follow-up crawl tasks back to the task system.
 * persist routes each content map by whether it carries a company_info_url: with one,
 * addWorkMessage inserts or updates the row matched by URL, and after a successful save
 * dealCompanyAndImageUrl pushes the company page, address page and phone/mobile image URLs.
 * Without one, updateWorkMessage treats the map as a follow-up result and patches contact fields
 * on the row whose id was written as work_id into the parameter's JSON by that earlier save. The
 * shared ProcessorParameter is mutated along the way, so the order of its updates matters.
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
import com.zennerix.spider.deal.dal.service.WorkService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.integration.task.TaskIntegration;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.Work;
import com.zennerix.spider.deal.service.PersistenceService;
import com.zennerix.spider.utils.StringHelps;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 岗位相关数据处理类
 */
@Service("WORK_PERSISTENCE")
public class WorkPersistenceServiceImpl implements PersistenceService {
    private static final Logger LOG = LoggerFactory.getLogger(WorkPersistenceServiceImpl.class);

    @Autowired
    private WorkService workService;

    @Autowired
    private RedisClient redisClient;

    @Autowired
    private TaskIntegration taskIntegration;

    /**
     * Returns the saved row id, or 0 when nothing was saved. The unchecked cast and any helper
     * exception are caught here, so a failure is logged rather than thrown, and result stays 0
     * because it is assigned only after the helper returns.
     */
    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {
        LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_START", processorParameter));
        long result = 0L;
        try {
            Map<String, String> content = (Map<String, String>) contentObject;
            // A blank or absent company URL marks a follow-up record for an existing row; the
            // initial save of a posting needs the company URL to take the other branch.
            if (StringUtils.isBlank(content.get("company_info_url"))) {
                // 公司 url 不存在时为补录数据，更新已有岗位
                result = updateWorkMessage(content, processorParameter);
                LOG.info(MonitorConstant.MONITOR, "岗位数据更新成功 {}", MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
            } else {
                // 插入或更新
                result = addWorkMessage(content, processorParameter);
            }
            LOG.info(MonitorConstant.MONITOR, MonitorHelper.ofSuccessLog("SAVE_END", processorParameter));
        } catch (Exception e) {
            LOG.error(MonitorConstant.MONITOR, "WorkPersistenceServiceImpl.persist error {}", MonitorHelper.ofFailLog("SAVE_PROGRESS",
                    processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
            return result;
        }
        return result;
    }

    /**
     * Always reports the URL as not yet stored, so this class never reports a posting as a
     * renewal.
     */
    @Override
    public RenewalModel isRenewal(String url) {
        RenewalModel renewalModel = new RenewalModel();
        renewalModel.setExist(false);
        return renewalModel;
    }

    /**
     * Counts only the rows whose update succeeds; for ids {5, 6} with the update of 6 failing, the
     * result is 1. An empty array returns 0.
     */
    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        int i = 0;
        for (Long id : ids) {
            Work work = new Work();
            work.setId(id);
            work.setStatus(status);
            work.setModifyTime(new Date());
            if (workService.updateById(work)) {
                i++;
            }
        }
        return i;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return null;
    }

    /**
     * 补录的数据处理。（目前主要为联系方式）
     *
     * @param content            content
     * @param processorParameter work_id，tess4j
     */
    private long updateWorkMessage(Map<String, String> content, ProcessorParameter processorParameter) {
        // The work id travels inside the parameter's JSON string, so a blank string means there is
        // no target row and the update is abandoned.
        if (StringUtils.isBlank(processorParameter.getJsonObject())) {
            LOG.error("【修改岗位信息】jsonObject 为空");
            return 0L;
        }
        JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
        if (null == jsonObject.get("work_id")) {
            LOG.error("【修改岗位信息】WORK_ID 为空,content:{}", JSONObject.toJSONString(content));
            return 0L;
        }
        // work_id may be parsed as a number or a string, so it goes through String.valueOf before
        // Long.valueOf; a non-numeric value throws and is caught in persist.
        Work oldWork = workService.selectById(Long.valueOf(String.valueOf(jsonObject.get("work_id"))));
        if (null == oldWork) {
            LOG.error("【修改岗位信息】岗位不存在，WORK_ID：{}", jsonObject.get("work_id"));
            return 0L;
        }
        // A fresh Work holding only the id, serial number and non-blank contact fields, so that
        // updateById touches just those columns and keeps every other stored value.
        Work work = new Work();
        work.setId(oldWork.getId());
        work.setSerialNum(processorParameter.getSerialNum());
        if (StringUtils.isNotBlank(content.get("work_address"))) {
            work.setAddress(content.get("work_address"));
        }
        if (StringUtils.isNotBlank(content.get("work_email"))) {
            work.setEmail(content.get("work_email").trim());
        }
        if (StringUtils.isNotBlank(content.get("work_linkman"))) {
            work.setLinkman(content.get("work_linkman").trim());
        }
        if (StringUtils.isNotBlank(content.get("work_mobile"))) {
            work.setMobile(content.get("work_mobile").trim());
        }
        if (StringUtils.isNotBlank(content.get("work_phone"))) {
            work.setPhone(content.get("work_phone").trim());
        }
        // Because the Work was newly built, each of these fields is set only if the content
        // supplied it, so this rejects a follow-up that produced no usable contact data.
        if (StringUtils.isBlank(work.getAddress())
                && StringUtils.isBlank(work.getEmail())
                && StringUtils.isBlank(work.getLinkman())
                && StringUtils.isBlank(work.getMobile())
                && StringUtils.isBlank(work.getPhone())) {
            LOG.error("【修改岗位信息】获取的数据为空，serial num：{},url:{}", processorParameter.getSerialNum(), processorParameter.getUrl());
            return 0L;
        }
        // Returns the existing row's id on success so the caller sees the same id the first save
        // produced.
        return workService.updateById(work) ? oldWork.getId() : 0L;
    }

    private long addWorkMessage(Map<String, String> content, ProcessorParameter processorParameter) {
        Work work = new Work();

        // The trimmed URL is the lookup key for duplicates, so a posting without one cannot be
        // stored.
        if (StringUtils.isBlank(processorParameter.getUrl())) {
            LOG.warn("【保存岗位信息】当前 url 为空，parameter:{}", processorParameter);
            return 0L;
        }
        work.setSerialNum(processorParameter.getSerialNum());
        work.setUrl(processorParameter.getUrl().trim());
        // Each field is copied only when non-blank, so on the update path a missing value never
        // overwrites the stored one with null.
        if (StringUtils.isNotBlank(content.get("work_desc"))) {
            work.setDesc(content.get("work_desc").trim());
        }
        if (StringUtils.isNotBlank(content.get("end_time"))) {
            work.setEndTime(content.get("end_time").trim());
        }
        if (StringUtils.isNotBlank(content.get("deploy_time"))) {
            work.setDeployTime(content.get("deploy_time").trim());
        }
        if (StringUtils.isNotBlank(content.get("experience"))) {
            work.setExperience(content.get("experience").trim());
        }
        if (StringUtils.isNotBlank(content.get("education"))) {
            work.setEducation(content.get("education").trim());
        }
        if (StringUtils.isNotBlank(content.get("work_region"))) {
            work.setRegion(content.get("work_region").trim());
        }
        if (StringUtils.isNotBlank(content.get("salary"))) {
            work.setSalary(content.get("salary").trim());
        }
        if (StringUtils.isNotBlank(content.get("people_num"))) {
            work.setPeopleNum(content.get("people_num").trim());
        }
        if (StringUtils.isNotBlank(content.get("age"))) {
            work.setAge(content.get("age").trim());
        }
        if (StringUtils.isNotBlank(content.get("sex"))) {
            work.setSex(content.get("sex").trim());
        }
        if (StringUtils.isNotBlank(content.get("channel"))) {
            work.setWorkType(content.get("channel").trim());
        }
        if (StringUtils.isNotBlank(content.get("work_name"))) {
            work.setName(content.get("work_name").trim());
        }
        if (StringUtils.isNotBlank(content.get("company_info_url"))) {
            work.setCompanyUrl(content.get("company_info_url").trim());
        }
        if (StringUtils.isNotBlank(content.get("company_simple_name"))) {
            work.setCompanySimpleName(content.get("company_simple_name").trim());
        }
        boolean result = false;
        // Lookup is by the trimmed URL, so the same posting crawled again updates its row instead
        // of adding a second one.
        Work oldWork = workService.selectByUrl(work.getUrl());
        // Stores the URL's Java String hash as an int code alongside the full URL; different URLs
        // can share a code, and the lookup above uses the URL itself.
        work.setUrlCode(work.getUrl().hashCode());
        long id = 0L;
        // Re-crawled posting: keeps its id, refreshes the modify time and sets status back to 1.
        if (null != oldWork) {
            id = oldWork.getId();
            work.setModifyTime(new Date());
            work.setId(id);
            work.setStatus(1);
            result = workService.updateById(work);
            LOG.info(MonitorConstant.MONITOR, "岗位数据更新成功 {}", MonitorHelper.ofSuccessLog("SAVE_UPDATE", processorParameter));
        } else {
            // New posting: the id comes from a Redis hash counter under the WORK field rather than
            // from the database. If the insert then fails, that counter value stays consumed.
            id = redisClient.hincrByOne(IdKeyConstant.getPrimaryId(), "WORK");
            work.setId(id);
            // Insert errors are caught here, so result stays false and no follow-up tasks are
            // pushed.
            try {
                long start = System.currentTimeMillis();
                result = workService.insert(work);
                LOG.info(MonitorConstant.MONITOR, "【保存工作岗位数据】 --> serialNum:{},url:{},origin url:{},spend time {}ms {}", processorParameter.getSerialNum(),
                        processorParameter.getUrl(), processorParameter.getOriginUrl(), System.currentTimeMillis() - start,
                        MonitorHelper.ofSuccessLog("SAVE_INSERT", processorParameter));
            } catch (BaseRunException e) {
                LOG.error("save work error,the serial_num is {},the url is {}", processorParameter.getSerialNum(), processorParameter.getUrl(), e);
            } catch (Exception e) {
                LOG.error("save work content error,the serial_num is {},the url is {}", processorParameter.getSerialNum(), processorParameter.getUrl(), e);
            }
        }

        // 保存成功后推送公司详情页，以及地址、电话、手机号（可能为图片）的任务
        if (result) {
            // Writes the row id into the parameter's JSON before pushing tasks, so each follow-up
            // task carries work_id, which is the key updateWorkMessage reads.
            processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(), "work_id", id));
            dealCompanyAndImageUrl(content, processorParameter);
        }
        return result ? id : 0L;
    }

    /**
     * 处理公司，图片文件
     *
     * @param contentMap map
     */
    private void dealCompanyAndImageUrl(Map<String, String> contentMap, ProcessorParameter processorParameter) {
        // 处理公司详细页面数据
        if (contentMap.containsKey("company_info_url")) {
            String url = contentMap.get("company_info_url");
            List<String> urlList = Lists.newArrayList();
            urlList.add(url);
            processorParameter.setProcessorEnum(ProcessorEnum.HTML);
            processorParameter.setPersistenceEnum(PersistenceEnum.COMPANY);
            processorParameter.setType(UrlTypeEnum.URL_DETAIL);
            // The company page goes to the COMPANY persistence target; the boolean passed here
            // differs from the one used for the address page.
            taskIntegration.pushDetailsList(urlList, processorParameter, false);
        }

        // 插入，岗位地址页面
        if (contentMap.containsKey("work_address_url")) {
            String url = contentMap.get("work_address_url");
            List<String> urlList = Lists.newArrayList();
            urlList.add(url);
            processorParameter.setProcessorEnum(ProcessorEnum.HTML);
            // The address page is routed back to WORK persistence, so its result returns to
            // persist without a company URL and takes the update branch.
            processorParameter.setPersistenceEnum(PersistenceEnum.WORK);
            processorParameter.setType(UrlTypeEnum.URL_DETAIL);
            taskIntegration.pushDetailsList(urlList, processorParameter, true);
        }

        // 插入，电话图片
        if (contentMap.containsKey("work_phone_url")) {
            String url = contentMap.get("work_phone_url");
            List<String> urlList = Lists.newArrayList();
            urlList.add(url);
            processorParameter.setProcessorEnum(ProcessorEnum.HTML);
            processorParameter.setPersistenceEnum(PersistenceEnum.WORK);
            processorParameter.setType(UrlTypeEnum.URL_IMAGE);
            // image_tess4j tells the image task which contact field the image holds; this call
            // rewrites the same JSON key that the mobile block below writes again.
            processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(), "image_tess4j", "work_phone"));
            taskIntegration.pushImageUrl(urlList, processorParameter);
        }

        // 插入，移动电话图片
        if (contentMap.containsKey("work_mobile_url")) {
            String url = contentMap.get("work_mobile_url");
            List<String> urlList = Lists.newArrayList();
            urlList.add(url);
            processorParameter.setProcessorEnum(ProcessorEnum.HTML);
            processorParameter.setPersistenceEnum(PersistenceEnum.WORK);
            processorParameter.setType(UrlTypeEnum.URL_IMAGE);
            // Runs after the phone block, so whatever image_tess4j value that block stored is
            // passed through updateJsonObject again, this time with work_mobile, before the mobile
            // image is pushed.
            processorParameter.setJsonObject(StringHelps.updateJsonObject(processorParameter.getJsonObject(), "image_tess4j", "work_mobile"));
            taskIntegration.pushImageUrl(urlList, processorParameter);
        }
    }
}
