/*
 * Builds paged monitoring reports for sites, apps, per-run serial numbers and recorded crawl
 * errors. Three of the four list methods first turn the empty-string fields of the query dto into
 * null and translate a site type name into its code; getReportBySerialNum skips these steps.
 * Paging uses MyBatis-Plus PageHelper, which keeps the page request per thread. startPage must
 * come right before the mapper call, and the page info is read back and cleared afterwards. The
 * rows are then changed in place, turning counts into percent success rates, site type codes into
 * names and error codes into messages, before they are wrapped in a Page.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.plugins.pagination.PageHelper;
import com.baomidou.mybatisplus.plugins.pagination.Pagination;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.SiteTypeEnum;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.manager.dal.mapper.SpiderExceptionMonitorMapper;
import com.zennerix.spider.manager.dal.mapper.SpiderMonitorReportMapper;
import com.zennerix.spider.manager.model.dto.SpiderMonitorReportDto;
import com.zennerix.spider.manager.model.vo.SpiderExceptionMonitorVo;
import com.zennerix.spider.manager.model.vo.SpiderMonitorReportVo;
import com.zennerix.spider.manager.service.MonitorReportService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MonitorReportServiceImpl implements MonitorReportService {

    /**
     * Supplies the site, app and serial-number report rows.
     */
    @Autowired
    private SpiderMonitorReportMapper spiderMonitorReportMapper;

    /**
     * Supplies the error rows for getErrorPageList.
     */
    @Autowired
    private SpiderExceptionMonitorMapper spiderExceptionMonitorMapper;

    @Override
    public Page<SpiderMonitorReportVo> getSitePageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        // This runs before anything reads the dto, so the steps below see null instead of an empty
        // string.
        checkFieldEmpty(spiderMonitorReportDto);
        // The caller sends the site type's display name, but the query needs its code;
        // calExtraColumn turns codes back into names on output. An unknown name passes through
        // unchanged, and a blank one becomes null.
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        // This registers paging for the next query on this thread only, so it must be the last
        // step before getSiteList runs.
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getSiteList(spiderMonitorReportDto);
        calExtraColumn(resultList);

        Page<SpiderMonitorReportVo> resultPage = new Page<SpiderMonitorReportVo>();
        // The total is read after the query has run. remove then clears the per-thread state, so a
        // later query on the same thread is not paged with these values.
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    @Override
    public Page<SpiderMonitorReportVo> getAppPageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        checkFieldEmpty(spiderMonitorReportDto);
        // The steps are the same as in getSitePageList; only the mapper query differs.
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getAppList(spiderMonitorReportDto);
        calExtraColumn(resultList);

        Page<SpiderMonitorReportVo> resultPage = new Page<SpiderMonitorReportVo>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    @Override
    public Page<SpiderExceptionMonitorVo> getErrorPageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        checkFieldEmpty(spiderMonitorReportDto);
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        if (StringUtils.isNotBlank(spiderMonitorReportDto.getFlowCodes())) {
            String[] flowArr = spiderMonitorReportDto.getFlowCodes().split(",");
            // Example: ",".split(",") yields an empty array, so a value made only of commas sets
            // no flow list at all.
            if (flowArr.length > 0) {
                // DEAL_LIST and DEAL_DETAIL both map to DEAL_PROGRESS, narrowed by url type when only one is chosen
                List<String> flowList = new ArrayList<String>();
                boolean isDealProgress = false;
                boolean hasList = false;
                boolean hasDetail = false;
                for (String flowCode : flowArr) {
                    if ("DEAL_LIST".equals(flowCode)) {
                        isDealProgress = true;
                        hasList = true;
                    } else if ("DEAL_DETAIL".equals(flowCode)) {
                        isDealProgress = true;
                        hasDetail = true;
                    } else {
                        flowList.add(flowCode);
                    }
                }
                if (isDealProgress) {
                    // DEAL_PROGRESS is added once, however many DEAL_LIST or DEAL_DETAIL entries
                    // were sent.
                    flowList.add("DEAL_PROGRESS");
                }
                // Example: "X,DEAL_LIST" gives the flow list [X, DEAL_PROGRESS] with url type
                // URL_LIST. "DEAL_LIST,DEAL_DETAIL" gives [DEAL_PROGRESS] and leaves the url type
                // as sent.
                if (hasList && !hasDetail) {
                    spiderMonitorReportDto.setUrlType(UrlTypeEnum.URL_LIST.name());
                } else if (!hasList && hasDetail) {
                    spiderMonitorReportDto.setUrlType(UrlTypeEnum.URL_DETAIL.name());
                }
                spiderMonitorReportDto.setFlowCodeList(flowList);
            }
        }
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderExceptionMonitorVo> resultList = spiderExceptionMonitorMapper.getErrorList(spiderMonitorReportDto);
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (SpiderExceptionMonitorVo spiderExceptionMonitor : resultList) {
                // Each stored error code is replaced by the matching ErrorEnum name. Unknown codes
                // stay as they are, and blank ones become null.
                spiderExceptionMonitor.setErrorMessage(getErrorEnumByCode(spiderExceptionMonitor.getErrorCode()));
            }
        }

        Page<SpiderExceptionMonitorVo> resultPage = new Page<SpiderExceptionMonitorVo>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    @Override
    public Page<SpiderMonitorReportVo> getReportBySerialNum(SpiderMonitorReportDto spiderMonitorReportDto) {
        // Unlike the other list methods, the dto is used as given, and rows come back without
        // rates or name conversion.
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getReportBySerialNum(spiderMonitorReportDto);

        Page<SpiderMonitorReportVo> resultPage = new Page<SpiderMonitorReportVo>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    /**
     * Each stage rate is end*100/start using integer division, with "%" added. For example,
     * prodStart 3 and prodEnd 2 give 200/3 = 66, so the rate is "66%". A stage whose start count
     * is 0 keeps its rate unset, which avoids dividing by zero.
     */
    private void calExtraColumn(List<SpiderMonitorReportVo> resultList) {
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (SpiderMonitorReportVo spiderMonitorReport : resultList) {
                if (spiderMonitorReport.getProdStart().intValue() != 0) {
                    spiderMonitorReport.setProdSuccessRate((spiderMonitorReport.getProdEnd().intValue() * 100 / spiderMonitorReport.getProdStart().intValue()) + "%");
                }
                if (spiderMonitorReport.getDownloadStart().intValue() != 0) {
                    spiderMonitorReport.setDownloadSuccessRate((spiderMonitorReport.getDownloadEnd().intValue() * 100 / spiderMonitorReport.getDownloadStart().intValue()) + "%");
                }
                if (spiderMonitorReport.getDealStart().intValue() != 0) {
                    spiderMonitorReport.setDealSuccessRate((spiderMonitorReport.getDealEnd().intValue() * 100 / spiderMonitorReport.getDealStart().intValue()) + "%");
                }
                if (spiderMonitorReport.getSaveStart().intValue() != 0) {
                    spiderMonitorReport.setSaveSuccessRate((spiderMonitorReport.getSaveEnd().intValue() * 100 / spiderMonitorReport.getSaveStart().intValue()) + "%");
                }
                // The stored site type code becomes its display name, the reverse of the lookup
                // made on the query dto.
                spiderMonitorReport.setSiteType(getSiteTypeEnumByCode(spiderMonitorReport.getSiteType()));
            }
        }
    }

    // sets every empty-string field of the object to null
    private void checkFieldEmpty(Object object) {
        try {
            Class clazz = object.getClass();
            // getDeclaredFields returns only the fields declared in the dto's own class, not
            // inherited ones.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                // Only an exact empty string is cleared; whitespace-only strings and non-string
                // values stay as they are.
                Object o = field.get(object);
                if ("".equals(o)) {
                    field.set(object, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the name of the first SiteTypeEnum whose code matches. Blank input gives null, and
     * an unmatched code is returned unchanged.
     */
    private String getSiteTypeEnumByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (SiteTypeEnum ste : SiteTypeEnum.values()) {
            if (code.equals(ste.getCode())) {
                return ste.getName();
            }
        }
        return code;
    }

    /**
     * This is the inverse of getSiteTypeEnumByCode, with the same rules for blank and unmatched
     * input.
     */
    private String getSiteTypeEnumByName(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        for (SiteTypeEnum ste : SiteTypeEnum.values()) {
            if (name.equals(ste.getName())) {
                return ste.getCode();
            }
        }
        return name;
    }

    /**
     * Works the same way as getSiteTypeEnumByCode, but over the ErrorEnum values.
     */
    private String getErrorEnumByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (ErrorEnum error : ErrorEnum.values()) {
            if (code.equals(error.getCode())) {
                return error.getName();
            }
        }
        return code;
    }
}
