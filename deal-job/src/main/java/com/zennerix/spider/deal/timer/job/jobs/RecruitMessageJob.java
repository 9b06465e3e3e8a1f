/*
 * On the cron from scheduling.recruit.time, loads recently modified job records, validates each
 * one and converts it into a WorkVo, then groups the results by company URL. It loads the matching
 * companies and builds one RecruitMessageVo per company that carries its job list. All of them are
 * posted as one JSON string in the crawlerInfo field to the configured URL. Helpers normalise
 * free-text salary, age, gender, head count, end time and phone values, falling back to
 * RecruitConstant defaults. Per-run counters are instance fields that execute creates before
 * conversion and clears on each exit after that.
 */
package com.zennerix.spider.deal.timer.job.jobs;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.dal.service.CompanyService;
import com.zennerix.spider.deal.dal.service.WorkService;
import com.zennerix.spider.deal.model.dao.Company;
import com.zennerix.spider.deal.model.dao.Work;
import com.zennerix.spider.deal.model.vo.RecruitMessageVo;
import com.zennerix.spider.deal.model.vo.WorkVo;
import com.zennerix.spider.deal.timer.job.Job;
import com.zennerix.spider.deal.timer.job.config.RecruitJobConfiguration;
import com.zennerix.spider.deal.timer.job.utils.HttpUtil;
import com.zennerix.spider.utils.DateUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;

import static com.zennerix.spider.deal.timer.job.constant.RecruitConstant.*;

/**
 * @Description : 同步企业和对应的招聘岗位信息到门户
 * 该定时任务有一定情况会同步不到相应的手机号
 * 1.手机号格式不符合要求
 * 2.手机号过长或过短
 * 3.岗位信息中的手机号和公司信息中的手机号为空
 **/
@Configuration
@EnableConfigurationProperties(RecruitJobConfiguration.class)
public class RecruitMessageJob implements Job{

    private Logger logger = LoggerFactory.getLogger(RecruitMessageJob.class);

    @Autowired
    private WorkService workService;

    @Autowired
    private CompanyService companyService;

    @Autowired
    private RecruitJobConfiguration recruitConfig;

    private final static String POST_PARA_NAME = "crawlerInfo";

    /**
     * Maps the crawler id of each job dropped for lacking a usable phone to its company name. It
     * is null between runs and is created by execute before copyCompanyMsg writes to it.
     */
    private Map<Long, String> noMobileWorkMap = null;

    /**
     * Count of jobs rejected by checkMsg in the current run, logged as dimCount on success.
     */
    private int invalidWorkCount = 0;


    /**
     * Returns early with only a log when there are no changed jobs, no grouped jobs or no
     * buildable company; otherwise it makes a single POST with all companies.
     */
    @Override
    @Scheduled(cron = "${scheduling.recruit.time}")
    public void execute() {
        Long start = System.currentTimeMillis();
        List<Work> workList = workService.selectByModifyTime(recruitConfig.getTimeBefore());
        if (null == workList || workList.size() == 0) {
            logger.info("【同步招聘信息】无数据更新，不同步");
            return;
        }
        // Reset here because the loop below and copyCompanyMsg record into these during this run.
        noMobileWorkMap = new HashMap<>();
        invalidWorkCount = 0;

        List<String> companyUrls = new ArrayList<>();

        //进行数据转换
        Map<String, List<WorkVo>> workVoMap = new HashMap<>();
        for (Work work : workList) {
            if (null == work) {
                continue;
            }
            String msg = checkMsg(work);
            if (StringUtils.isNotBlank(msg)) {
                logger.warn("【同步招聘信息】信息不符合要求，信息为：{}，work:{}", msg, work);
                invalidWorkCount++;
                continue;
            }
            WorkVo workVo = copyWorkMsg(work);
            if (null == workVo) {
                logger.warn("【同步招聘信息】工作信息copy失败，work参数：{}", work);
                continue;
            }
            // A URL is added once per valid job, so a company with three jobs appears three times
            // in the list passed to selectByUrl.
            companyUrls.add(work.getCompanyUrl());
            // The list stored per URL is the same list that copyCompanyMsg later edits in place.
            if (workVoMap.containsKey(work.getCompanyUrl())) {
                workVoMap.get(work.getCompanyUrl()).add(workVo);
            } else {
                List<WorkVo> workVoList = new ArrayList<>();
                workVoList.add(workVo);
                workVoMap.put(work.getCompanyUrl(), workVoList);
            }

        }

        if (null == companyUrls || companyUrls.size() == 0) {
            logger.warn("【同步招聘信息】公司信息为空，耗时：{} 毫秒", System.currentTimeMillis() - start);
            invalidWorkCount = 0;
            noMobileWorkMap = null;
            return;
        }

        //公司信息获取
        List<Company> companyList = companyService.selectByUrl(companyUrls);

        //公司信息转换
        List<RecruitMessageVo> messageVoList = new ArrayList<>();
        // A blank address is only logged here, because copyCompanyMsg may still fill it from one
        // of the company's jobs.
        for (Company company : companyList) {
            if (null == company || StringUtils.isBlank(company.getAddress())) {
                logger.warn("【同步招聘信息】公司为null 或地址为空：{}", company);
            }
            if (!workVoMap.containsKey(company.getUrl()) || null == workVoMap.get(company.getUrl())) {
                continue;
            }
            RecruitMessageVo messageVo = copyCompanyMsg(company, workVoMap.get(company.getUrl()));
            if (null == messageVo) {
                logger.warn("【同步招聘信息】公司信息全：{}", company);
                continue;
            }
            messageVoList.add(messageVo);
            // The size is read after copyCompanyMsg has removed jobs without a usable phone, so it
            // can be lower than the number grouped.
            logger.info("【同步招聘信息】公司：{} 对应的岗位数为：{}", company.getCompanyName(), workVoMap.get(company.getUrl()).size());
        }

        if (null == messageVoList || messageVoList.size() <= 0) {
            logger.warn("【同步招聘信息】公司信息获取为空，无需同步，耗时：{} 毫秒", System.currentTimeMillis() - start);
            invalidWorkCount = 0;
            noMobileWorkMap = null;
            return;
        }
        Map<String, Object> para = new HashMap<>();
        para.put(POST_PARA_NAME, JSONObject.toJSONString(messageVoList));
        if (logger.isDebugEnabled()) {
            logger.debug("【同步招聘信息】参数为：{},url:{}", JSONObject.toJSONString(para), recruitConfig.getUrl());
        }
        String result = HttpUtil.okHttpPost(recruitConfig.getUrl(), para);
        // A blank reply is logged as an error; otherwise the parsed returnValue chooses between
        // the failure and success logs. Nothing is retried.
        if (StringUtils.isNotBlank(result)) {
            JSONObject jsonObject = JSONObject.parseObject(result);
            if (null == jsonObject || null == jsonObject.get("returnValue") || !(Boolean) jsonObject.get("returnValue")) {
                logger.error("【同步招聘信息】同步公司和岗位信息失败，返回结果:{},同步公司数为：{}，耗时：{} 毫秒", new Object[]{result, messageVoList.size(), System.currentTimeMillis() - start});
            } else {
                logger.info("【同步招聘信息】同步公司和岗位信息成功，返回结果为：{},同步公司数为：{}，dimCount:{},map:{},耗时：{} 毫秒", result, messageVoList.size(), invalidWorkCount, noMobileWorkMap, System.currentTimeMillis() - start);
            }
        } else {
            logger.error("【同步招聘信息】同步公司和岗位信息结束，返回结果为null,同步公司数为：{}，耗时：{} 毫秒", messageVoList.size(), System.currentTimeMillis() - start);
        }
        invalidWorkCount = 0;
        noMobileWorkMap = null;
    }

    /**
     * 公司信息转换
     *
     * @param company  公司信息
     * @param workList 岗位信息
     * @return
     */
    private RecruitMessageVo copyCompanyMsg(Company company, List<WorkVo> workList) {
        if (null == workList) {
            logger.error("【同步招聘信息】公司对应的岗位信息为null");
            return null;
        }
        // A blank company address is filled from the first job in list order that has one, which
        // changes the Company itself. This runs before the phone check, so a job later dropped can
        // still supply the address.
        boolean flag = false;
        if (StringUtils.isBlank(company.getAddress())) {
            flag = true;
        }
        RecruitMessageVo messageVo = new RecruitMessageVo();
        for (int i = 0; i < workList.size(); i++) {
            WorkVo workVo = workList.get(i);
            if (null == workVo) {
                continue;
            }
            if (flag) {//当公司的地址为空则从岗位中获取
                if (StringUtils.isNotBlank(workVo.getAddress())) {
                    company.setAddress(workVo.getAddress());
                    flag = false;
                }
            }
            // A job with no usable phone of its own falls back to the company's mobile, then its
            // phone. If neither qualifies, the job is removed from the shared list and recorded in
            // noMobileWorkMap.
            if (!StringUtils.isNotBlank(workVo.getMobile())) {//岗位手机号为空则从公司信息中获取
                if (StringUtils.isBlank(company.getMobile()) && StringUtils.isBlank(company.getPhone())) {
                    workList.remove(i);
                    // Stepping back keeps the element that shifted into slot i from being skipped.
                    i--;
                    logger.warn("【同步招聘信息】手机号和电话为空：{}", workVo);
                    noMobileWorkMap.put(workVo.getCrawlerId(), company.getCompanyName());
                    continue;
                } else {
                    String mobile = getRightMobile(company.getMobile(), company.getPhone());
                    if (StringUtils.isBlank(mobile)) {
                        workList.remove(i);
                        i--;
                        logger.warn("【同步招聘信息】手机号和电话为格式有误：{}", workVo);
                        noMobileWorkMap.put(workVo.getCrawlerId(), company.getCompanyName());
                        continue;
                    } else {
                        workVo.setMobile(mobile);
                    }
                }

            }
        }
        // With no address found, the whole company is left out. A company whose jobs were all
        // removed is still returned with an empty job list.
        if (flag) {//地址为空则跳过
            logger.warn("【同步招聘信息】公司地址为空");
            return null;
        }
        messageVo.setCrawlerId(company.getId());
        messageVo.setFullName(company.getCompanyName());
        messageVo.setShortName(company.getCompanyName());
        messageVo.setIndustry(company.getIndustry());
        // A scale without Chinese characters gets 人 appended, so 100-499 becomes 100-499人, while
        // 少于50人 is kept as is.
        messageVo.setScale(StringHelp.isContainChinese(company.getCompanyScale()) ? company.getCompanyScale() : company.getCompanyScale() + COMPANY_SCALE);
        messageVo.setNature(company.getCompanyType());

        // Both coordinates must be present. If the longitude fails to parse after the latitude
        // succeeded, the latitude stays set.
        if (StringUtils.isNotBlank(company.getLatitude()) && StringUtils.isNotBlank(company.getLongitude())) {
            try {
                messageVo.setAddressLat(new BigDecimal(company.getLatitude()));
                messageVo.setAddressLon(new BigDecimal(company.getLongitude()));
            } catch (Exception e) {
                logger.warn("【同步招聘信息】公司经纬度信息转换失败，经度：{},纬度：{}", company.getLongitude(), company.getLatitude(), e);
            }
        }
        messageVo.setAddress(company.getAddress());
        setArea(messageVo, company.getRegion());
        messageVo.setIntroduction(company.getDesc());
        messageVo.setLogo(company.getLogoUrl());
        messageVo.setState(company.getStatus());
        messageVo.setJobListInfo(workList);
        return messageVo;
    }

    /**
     * 城市获取
     *
     * @param messageVo 同步信息vo对象
     * @param region    地区
     */
    private void setArea(RecruitMessageVo messageVo, String region) {
        if (!StringUtils.isNotBlank(region)) {
            return;
        }
        // The first key found inside the region replaces it with the mapped city, so 富阳区 becomes
        // 杭州市. HashMap order decides which key is tried first, and an unmatched region passes
        // through unchanged.
        for (String key : REGION_MAP.keySet()) {
            if (region.indexOf(key) != -1) {
                region = REGION_MAP.get(key);
                break;
            }
        }
        messageVo.setArea(region);
    }

    /**
     * @param work work信息
     * @return
     */
    private WorkVo copyWorkMsg(Work work) {
        // Helpers that cannot parse their input either set defaults or leave fields unset; they do
        // not reject the job.
        WorkVo workVo = new WorkVo();
        workVo.setCrawlerId(work.getId());
        workVo.setWorkType(work.getWorkType());//工作种类
        setSalary(workVo, work.getSalary());//工资
        // defaultString turns a null sex or age into an empty string, which maps to gender 0 and
        // ages 20 to 45.
        workVo.setGenderReq(getGenderFlag(StringUtils.defaultString(work.getSex())));//性别要求
        setAge(workVo, StringUtils.defaultString(work.getAge()));//年龄
        workVo.setEduReq(work.getEducation());//教育水平
        workVo.setWorkContent(work.getDesc());//工作内容
        setPeopleNum(workVo, work.getPeopleNum());//工作人数
        workVo.setStartTime(work.getModifyTime());//招聘开始时间
        setEndTime(workVo, work.getModifyTime());//招聘截止时间
        // An empty string is stored when no number qualifies, and copyCompanyMsg treats it as
        // missing.
        workVo.setMobile(getRightMobile(work.getMobile(), work.getPhone()));
        workVo.setState(work.getStatus());//状态
        workVo.setAddress(work.getAddress());
        workVo.setHireMode(HIRE_MODEL_DEFAULT);
        return workVo;
    }

    /**
     * 格式正确的电话号码
     *
     * @param phones 电话和手机号码
     * @return
     */
    private String getRightMobile(String... phones) {
        // Candidates are tried in argument order. The first non-blank one that is 5 to 13
        // characters long, with no Chinese characters or letters per StringHelp, is returned
        // unchanged, so a 15-digit mobile is skipped in favour of the phone. An empty string means
        // none qualified.
        for (String phone : phones) {
            if (StringUtils.isBlank(phone)) {
                continue;
            }
            if (phone.length() > 13 || phone.length() < 5) {
                continue;
            }
            if (StringHelp.isContainChinese(phone)) {
                continue;
            }
            if (StringHelp.isContainLetter(phone)) {
                continue;
            }
            return phone;
        }
        return "";
    }

    /**
     * 岗位结束时间设置
     *
     * @param workVo   岗位vo
     * @param modifyTime 修改时间
     */
    private void setEndTime(WorkVo workVo, Date modifyTime) {
        try {
            if (null == modifyTime) {
                modifyTime = new Date();
            }

            // The time is formatted, shifted by END_TIME_DEFAULT and parsed back with the same
            // pattern, which drops milliseconds. A missing modify time uses now, and a parse error
            // leaves the end time unset.
            String end = DateUtils.getDate(DateUtils.convertDateToString(modifyTime, "yyyy-MM-dd HH:mm:ss"), END_TIME_DEFAULT, "yyyy-MM-dd HH:mm:ss");
            workVo.setEndTime(DateUtils.convertStringToDate(end, "yyyy-MM-dd HH:mm:ss"));
        } catch (ParseException e) {
            logger.warn("【同步招聘岗位信息】结束时间设置失败，modifyTime：{}", modifyTime, e);
        }
    }


    /**
     * 岗位人数设置
     *
     * @param workVo    岗位vo
     * @param peopleNum 岗位人数
     */
    private void setPeopleNum(WorkVo workVo, String peopleNum) {
        try {

            // Text from the first 人 onward is removed, so 5人 gives 5. 若干人, 招3人, an empty
            // remainder, or digits too large for an int all give 1.
            workVo.setHireNum(StringUtils.isNotBlank(peopleNum) && StringUtils.isNumeric(peopleNum.replaceAll(PEOPLE_NUM, "").trim()) ? Integer.valueOf(peopleNum.replaceAll(PEOPLE_NUM, "").trim()) : PEOPLE_NUM_DEFAULT);
        } catch (Exception e) {
            logger.warn("【同步招聘信息】招聘人数信息转换失败，error:", e);
            workVo.setHireNum(PEOPLE_NUM_DEFAULT);
        }
    }

    /**
     * 年龄要求设置
     *
     * @param workVo 岗位vo
     * @param age    年龄
     */
    private void setAge(WorkVo workVo, String age) {
        // The em-dash pair is tried first and the ASCII hyphen only when that gives no split, so
        // 20——35 and 20-35 both give 20 to 35.
        String[] ageArray = age.split(AGE_SPLIT1);
        if (ageArray.length == 1) {
            ageArray = age.split(AGE_SPLIT2);
        }
        // Anything other than two parseable parts, including an empty string, ends with the 20 to
        // 45 default.
        if (ageArray.length == 2) {
            try {
                workVo.setAgeMinReq(Integer.valueOf(ageArray[0].trim()));
                workVo.setAgeMaxReq(Integer.valueOf(ageArray[1].trim()));
                return;
            } catch (Exception e) {
                logger.error("【同步招聘信息】年龄要求信息转换失败，error:", e);
            }
        }
        workVo.setAgeMinReq(AGE_MIN);
        workVo.setAgeMaxReq(AGE_MAX);
    }

    /**
     * 工资要求设置
     *
     * @param workVo 岗位vo
     * @param salary 要求
     */
    private void setSalary(WorkVo workVo, String salary) {
        if (!StringUtils.isNotBlank(salary)) {
            return;
        }
        // Units are expanded only for open-ended values, so 1万以上 becomes 10000以上.
        if (salary.indexOf(SALARY_YISHANG) != -1) {
            for (String key : SALARY_MAP.keySet()) {
                if (salary.indexOf(key) != -1) {
                    salary = salary.replaceAll(key, SALARY_MAP.get(key));
                }
            }
        }
        // Each pattern cuts from the first 元, 以 or 左 to the end, so 10000以上 becomes 10000 and
        // 3000-5000元 becomes 3000-5000.
        for (String place : SALARY_PLACE_BEFORE) {
            salary = salary.replaceAll(place, "");
        }
        // For 3000-5000, the single hyphen gives 3000 and 5000. 3000--5000 gives three parts on
        // the single hyphen and is split later by --. A failed parse moves on to the next
        // separator.
        for (String spl : SALARY_SPLIT) {
            String[] salArray = salary.split(spl);
            if (salArray.length == 2) {
                try {
                    workVo.setSalaryMin(Integer.valueOf(salArray[0].trim()));
                    workVo.setSalaryMax(Integer.valueOf(salArray[1].trim()));
                    return;
                } catch (Exception e) {
                    logger.warn("【同步招聘信息】工资最大值最小值信息转换失败，salary:{}", salary, e);
                }
            }
        }
        // A lone number becomes the minimum and the maximum is set SALARY_MAX higher, so 3000+
        // gives 3000 to 8000. Other leftover text leaves both bounds unset.
        try {
            salary = salary.replaceAll(SALARY_PLACE_AFTER, "").trim();
            if (StringUtils.isNumeric(salary)) {
                workVo.setSalaryMin(Integer.valueOf(salary.replaceAll(SALARY_PLACE_AFTER, "").trim()));
                workVo.setSalaryMax(Integer.valueOf(salary.replaceAll(SALARY_PLACE_AFTER, "").trim()) + SALARY_MAX);
            } else {
                logger.warn("【同步招聘信息】工资格式有误，salary:{}，workVo:{}", salary, workVo);
            }
        } catch (Exception e) {
            logger.error("【同步招聘信息】工资要求信息转换失败，salary:{},error:", salary, e);
        }
    }

    /**
     * 返回性别标志
     *
     * @param sex 要求
     * @return
     */
    private short getGenderFlag(String sex) {
        // Gives 1 when only 男 appears, 2 when only 女 appears, and 0 when both or neither appear,
        // as in 男女不限.
        if (sex.indexOf(SEX_MAN) != -1 && sex.indexOf(SEX_WOMAN) == -1) {
            return 1;
        } else if (sex.indexOf(SEX_MAN) == -1 && sex.indexOf(SEX_WOMAN) != -1) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 信息检查
     *
     * @param work
     * @return
     */
    private String checkMsg(Work work) {
        // A salary must be non-null and contain a digit, so 面议 fails; the company URL must be
        // non-blank.
        StringBuffer sb = new StringBuffer();
        if (null == work.getSalary() || !StringHelp.isContainNumber(work.getSalary())) {
            sb.append("工资格式有误").append(",");
        }
        if (StringUtils.isBlank(work.getCompanyUrl())) {
            sb.append("公司url为空").append(",");
        }
        // Trims the trailing comma, so two failures give 工资格式有误,公司url为空 and a valid record gives
        // an empty string.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }
}
