/*
 * Serves paged monitoring reports (per site, per app, per error, and by serial number) by cleaning
 * up the query DTO, running a mapper query under a thread-bound page setting, and wrapping the
 * rows in a Page. Every method except the serial-number lookup first turns empty-string DTO fields
 * into null and swaps a site-type display name for its code. Report rows then get success-rate
 * percentages and have their site-type code turned back into a name. Error rows get their code
 * replaced by a readable message.
 */
package com.zennerix.spider.manager.service.service.impl;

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
import com.zennerix.spider.manager.service.service.MonitorReportService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 监控报表相关服务
 */
@Service
public class MonitorReportServiceImpl implements MonitorReportService {

    @Autowired
    private SpiderMonitorReportMapper spiderMonitorReportMapper;

    @Autowired
    private SpiderExceptionMonitorMapper spiderExceptionMonitorMapper;

    @Override
    public Page<SpiderMonitorReportVo> getSitePageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        checkFieldEmpty(spiderMonitorReportDto);
        // The caller sends the display name. The mapper is given the matching code, so a name like
        // the one SiteTypeEnum holds is swapped for its code. An unknown name is passed through as
        // is.
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        // startPage binds paging to the current thread, so it must come directly before the mapper
        // call it is meant to page. getPagination must be read, and remove called, only after that
        // call returns.
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getSiteList(spiderMonitorReportDto);
        // Runs after the query, so the rates and site-type names are filled in only for the rows
        // on the requested page.
        calExtraColumn(resultList);
        Page<SpiderMonitorReportVo> resultPage = new Page<>();
        Pagination pagination = PageHelper.getPagination();
        // Clears the thread-bound pagination after its totals are read. Without this, the setting
        // would stay on the thread and apply to an unrelated later query.
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    /**
     * Same flow as getSitePageList, but rows are grouped per app through the getAppList query.
     */
    @Override
    public Page<SpiderMonitorReportVo> getAppPageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        checkFieldEmpty(spiderMonitorReportDto);
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getAppList(spiderMonitorReportDto);
        calExtraColumn(resultList);
        Page<SpiderMonitorReportVo> resultPage = new Page<>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    /**
     * Before paging, rewrites the comma-separated flow codes into a list of flow codes and an
     * optional URL type. Each error row's code is then mapped to a message.
     */
    @Override
    public Page<SpiderExceptionMonitorVo> getErrorPageList(SpiderMonitorReportDto spiderMonitorReportDto) {
        checkFieldEmpty(spiderMonitorReportDto);
        spiderMonitorReportDto.setSiteType(getSiteTypeEnumByName(spiderMonitorReportDto.getSiteType()));
        //分割查询条件
        if (StringUtils.isNotBlank(spiderMonitorReportDto.getFlowCodes())) {
            // A string made only of commas, such as ",", splits into a zero-length array. In that
            // case flowCodeList is left unset.
            String[] flowArr = spiderMonitorReportDto.getFlowCodes().split(",");
            if (flowArr.length > 0) {
                List<String> flowList = new ArrayList<>();
                boolean isDealProgress = false, hasList = false, hasDetail = false;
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
                // DEAL_LIST and DEAL_DETAIL are both stored as the single flow DEAL_PROGRESS. They
                // are told apart by URL type instead, so DEAL_PROGRESS is added once even if both
                // appear or either repeats.
                if (isDealProgress) {
                    flowList.add("DEAL_PROGRESS");
                }
                // Only one of the two narrows by URL type. For example, "DOWNLOAD,DEAL_LIST" gives
                // flows [DOWNLOAD, DEAL_PROGRESS] and urlType URL_LIST. If both are given, or
                // neither, urlType is left as the caller set it.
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
                // Unknown codes keep the raw code as the message, and blank codes become null.
                spiderExceptionMonitor.setErrorMessage(getErrorEnumByCode(spiderExceptionMonitor.getErrorCode()));
            }
        }
        Page<SpiderExceptionMonitorVo> resultPage = new Page<>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    /**
     * Pages the mapper rows directly. Unlike the other queries, it does no empty-field cleanup, no
     * site-type translation and no rate columns.
     */
    @Override
    public Page<SpiderMonitorReportVo> getReportBySerialNum(SpiderMonitorReportDto spiderMonitorReportDto) {
        PageHelper.startPage(spiderMonitorReportDto.getPageNum(), spiderMonitorReportDto.getPageSize());
        List<SpiderMonitorReportVo> resultList = spiderMonitorReportMapper.getReportBySerialNum(spiderMonitorReportDto);
        Page<SpiderMonitorReportVo> resultPage = new Page<>();
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        resultPage.setRecords(resultList);
        return resultPage;
    }

    /**
     * Fills the four per-stage success rates as end*100/start followed by "%". With integer
     * counts, for example, end 37 and start 40 give 3700/40 = 92%. A stage whose start is 0 keeps
     * its rate unset, which avoids dividing by zero.
     */
    private void calExtraColumn(List<SpiderMonitorReportVo> resultList) {
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (SpiderMonitorReportVo spiderMonitorReport : resultList) {
                if (spiderMonitorReport.getProdStart() != 0) {
                    spiderMonitorReport.setProdSuccessRate(spiderMonitorReport.getProdEnd() * 100 / spiderMonitorReport.getProdStart() + "%");
                }
                if (spiderMonitorReport.getDownloadStart() != 0) {
                    spiderMonitorReport.setDownloadSuccessRate(spiderMonitorReport.getDownloadEnd() * 100 / spiderMonitorReport.getDownloadStart() + "%");
                }
                if (spiderMonitorReport.getDealStart() != 0) {
                    spiderMonitorReport.setDealSuccessRate(spiderMonitorReport.getDealEnd() * 100 / spiderMonitorReport.getDealStart() + "%");
                }
                if (spiderMonitorReport.getSaveStart() != 0) {
                    spiderMonitorReport.setSaveSuccessRate(spiderMonitorReport.getSaveEnd() * 100 / spiderMonitorReport.getSaveStart() + "%");
                }
                // Turns the stored site-type code back into its display name for output. This is
                // the reverse of the swap made on the request DTO.
                spiderMonitorReport.setSiteType(getSiteTypeEnumByCode(spiderMonitorReport.getSiteType()));
            }
        }
    }

    /**
     * Uses reflection to set each field declared directly on the DTO's class to null when it holds
     * "". Inherited fields are not touched. Any reflection exception is ignored, so fields handled
     * before it stay changed.
     */
    private void checkFieldEmpty(Object object) {
        try {
            Class clazz = object.getClass();
//          获取该类声明的所有字段，包含共有、私有和受保护的字段，但不包括继承的字段。
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
//              避免下文出现非法访问限制异常，这里将字段设置为可访问状态。
                field.setAccessible(true);
//          获取object里当前字段的值
                Object o = field.get(object);
                // Only an exact empty string is cleared. Whitespace-only strings and non-string
                // values are left as they are.
                if ("".equals(o)) {
                    field.set(object, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up a site-type code and returns its name. Blank input gives null, and an unmatched
     * code is returned unchanged.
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
     * Reverse of getSiteTypeEnumByCode: a name gives its code, blank gives null, and an unmatched
     * name is returned as is.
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
     * Looks up an error code and returns its ErrorEnum name. Blank gives null, and an unmatched
     * code is returned unchanged.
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
