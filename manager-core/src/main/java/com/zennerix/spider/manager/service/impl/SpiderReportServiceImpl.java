/*
 * Builds daily-count reports of collected news and WeChat news, grouped by region, by news site or
 * by WeChat account, and returns them either as a page of view objects or as an Excel download
 * written to the HTTP response. Every public method first runs dealTime, which turns the request's
 * start and end times into a list of one to seven "yyyy-MM-dd" day strings and throws otherwise.
 * Those day strings are the keys for the per-day counts in each mapper row map. Query methods wrap
 * the mapper call in PageHelper paging and map rows through setResultPageData, while export
 * methods fetch all rows and build columns through makeDataReportModel. In both helpers the two
 * boolean flags put site or account columns in front of the region ones.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.plugins.pagination.PageHelper;
import com.baomidou.mybatisplus.plugins.pagination.Pagination;
import com.zennerix.spider.manager.dal.mapper.SpiderReportMapper;
import com.zennerix.spider.manager.model.dto.SpiderReportDto;
import com.zennerix.spider.manager.model.vo.SpiderReportVo;
import com.zennerix.spider.manager.service.SpiderReportService;
import com.zennerix.spider.utils.DateUtils;
import com.zennerix.spider.utils.ExportUtils;
import com.zennerix.spider.utils.MultiTableUtils;
import com.zennerix.spider.utils.dto.ExportDataRow;
import com.zennerix.spider.utils.dto.ExportModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpiderReportServiceImpl implements SpiderReportService {

    private static final Logger logger = LoggerFactory.getLogger(SpiderReportServiceImpl.class);

    @Autowired
    private SpiderReportMapper spiderReportMapper;

    @Override
    public Page<SpiderReportVo> getAreaReport(SpiderReportDto spiderReportDto, boolean containsNews,
                                              boolean containsWechatNews) throws Exception {
        // The page is created before the source check, so a request with neither source selected
        // still has its dates validated by dealTime and then gets an empty page.
        Page<SpiderReportVo> resultPage = new Page<>();
        dealTime(spiderReportDto);
        if (!containsNews && !containsWechatNews) {
            return resultPage;
        }
        // Each selected source adds its table names, and the list reaches the mapper through the
        // DTO; with both flags set, the counts span the news and WeChat news tables together.
        List<String> tableList = new ArrayList<>();
        if (containsNews) {
            tableList.addAll(MultiTableUtils.getNewsTableList());
        }
        if (containsWechatNews) {
            tableList.addAll(MultiTableUtils.getFullWechatNewsTableList());
        }
        spiderReportDto.setTableList(tableList);
        // startPage applies paging to the next mapper query on this thread. getPagination then
        // reads the current page, size and total that query filled in, and remove clears the
        // setting so later queries on the same thread are not paged.
        PageHelper.startPage(spiderReportDto.getPageNum(), spiderReportDto.getPageSize());
        List<Map<String, Object>> resultList = spiderReportMapper.getAreaReport(spiderReportDto);
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        // Both flags are false, so each record gets only region, region name, total and day
        // fields.
        setResultPageData(resultPage, spiderReportDto.getDateList(), resultList, false, false);
        return resultPage;
    }

    @Override
    public Boolean exportAreaReport(SpiderReportDto spiderReportDto, boolean containsNews, boolean containsWechatNews,
                                    HttpServletResponse response) throws Exception {
        // The source selection matches getAreaReport, but false is returned instead of an empty
        // page when no source is chosen. No paging is applied, so every row is exported.
        dealTime(spiderReportDto);
        if (!containsNews && !containsWechatNews) {
            return false;
        }
        List<String> tableList = new ArrayList<>();
        if (containsNews) {
            tableList.addAll(MultiTableUtils.getNewsTableList());
        }
        if (containsWechatNews) {
            tableList.addAll(MultiTableUtils.getFullWechatNewsTableList());
        }
        spiderReportDto.setTableList(tableList);
        List<Map<String, Object>> resultList = spiderReportMapper.getAreaReport(spiderReportDto);
        try {
            String fileName = "微信新闻区域统计数据.xls";
            // The header follows the column order of makeDataReportModel: two region columns, one
            // column per day, then the total. With three days that gives six headers and six
            // values per row.
            StringBuffer headNames = new StringBuffer("地区,地区编码,");
            for (String date : spiderReportDto.getDateList()) {
                headNames.append(date);
                headNames.append(",");
            }
            headNames.append("总计");
            ExportModel exportModel = makeDataReportModel(resultList, headNames.toString(),spiderReportDto.getDateList()
                    ,false, false);
            // Failures while building or writing the workbook are logged and reported as false.
            // Errors from dealTime or the mapper query happen before the try, so they propagate as
            // exceptions instead.
            byte[] result = ExportUtils.makeExcel(exportModel, fileName);
            ExportUtils.exportToResponse(response, fileName, result, "excel");
        } catch (Exception e) {
            logger.error("导出微信新闻区域报表错误：", e);
            return false;
        }
        return true;
    }

    @Override
    public Page<SpiderReportVo> getNewsSiteReport(SpiderReportDto spiderReportDto) throws Exception {
        Page<SpiderReportVo> resultPage = new Page<>();
        dealTime(spiderReportDto);
        // The site report always reads only the news tables and has no source choice.
        spiderReportDto.setTableList(MultiTableUtils.getNewsTableList());
        PageHelper.startPage(spiderReportDto.getPageNum(), spiderReportDto.getPageSize());
        List<Map<String, Object>> resultList = spiderReportMapper.getNewsSiteReport(spiderReportDto);
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        // containsSite adds the site URL and serial number to each record.
        setResultPageData(resultPage, spiderReportDto.getDateList(), resultList, true, false);
        return resultPage;
    }

    @Override
    public Boolean exportNewsSiteReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception {
        dealTime(spiderReportDto);
        spiderReportDto.setTableList(MultiTableUtils.getNewsTableList());
        List<Map<String, Object>> resultList = spiderReportMapper.getNewsSiteReport(spiderReportDto);
        try {
            String fileName = "新闻站点统计数据.xls";
            // Four fixed columns come before the days here because containsSite puts site URL and
            // serial number ahead of the two region columns.
            StringBuffer headNames = new StringBuffer("站点url,流水号,地区,地区编码,");
            for (String date : spiderReportDto.getDateList()) {
                headNames.append(date);
                headNames.append(",");
            }
            headNames.append("总计");
            ExportModel exportModel = makeDataReportModel(resultList, headNames.toString(),spiderReportDto.getDateList()
                    ,true, false);
            byte[] result = ExportUtils.makeExcel(exportModel, fileName);
            ExportUtils.exportToResponse(response, fileName, result, "excel");
        } catch (Exception e) {
            logger.error("导出新闻站点报表错误：", e);
            return false;
        }
        return true;
    }

    @Override
    public Page<SpiderReportVo> getWechatNewsAccountReport(SpiderReportDto spiderReportDto) throws Exception {
        Page<SpiderReportVo> resultPage = new Page<>();
        dealTime(spiderReportDto);
        // startPage only takes effect on the mapper query, so setting the table list after it
        // still leaves the paging for that query.
        PageHelper.startPage(spiderReportDto.getPageNum(), spiderReportDto.getPageSize());
        spiderReportDto.setTableList(MultiTableUtils.getWechatNewsTableList());
        List<Map<String, Object>> resultList = spiderReportMapper.getWechatNewsAccountReport(spiderReportDto);
        Pagination pagination = PageHelper.getPagination();
        PageHelper.remove();
        resultPage.setCurrent(pagination.getCurrent());
        resultPage.setSize(pagination.getSize());
        resultPage.setTotal(pagination.getTotal());
        // containsAccount adds the account name and account fields to each record.
        setResultPageData(resultPage, spiderReportDto.getDateList(), resultList, false, true);
        return resultPage;
    }

    @Override
    public Boolean exportWechatNewsAccountReport(SpiderReportDto spiderReportDto, HttpServletResponse response) throws Exception {
        dealTime(spiderReportDto);
        spiderReportDto.setTableList(MultiTableUtils.getWechatNewsTableList());
        List<Map<String, Object>> resultList = spiderReportMapper.getWechatNewsAccountReport(spiderReportDto);
        try {
            String fileName = "微信新闻公众号统计数据.xls";
            // Account name and account come before the region columns, matching the
            // containsAccount flag passed to makeDataReportModel.
            StringBuffer headNames = new StringBuffer("公众号名称,公众号账号,地区,地区编码,");
            for (String date : spiderReportDto.getDateList()) {
                headNames.append(date);
                headNames.append(",");
            }
            headNames.append("总计");
            ExportModel exportModel = makeDataReportModel(resultList, headNames.toString(),spiderReportDto.getDateList(),
                    false, true);
            byte[] result = ExportUtils.makeExcel(exportModel, fileName);
            ExportUtils.exportToResponse(response, fileName, result, "excel");
        } catch (Exception e) {
            logger.error("导出微信新闻公众号报表错误：", e);
            return false;
        }
        return true;
    }

    /**
     * Sets the query window and the day list on the DTO and enforces the one-to-seven-day limit.
     * It has to run before the query because both row helpers index rows by the day list it
     * produces.
     */
    private void dealTime(SpiderReportDto spiderReportDto) throws Exception {
        try {
            // With a blank start time nothing is parsed, and whatever day list is already on the
            // DTO is what gets checked below; if there is none, the check fails.
            if (StringUtils.isNotBlank(spiderReportDto.getStartTime())) {
                Date startDate = DateUtils.parseDateTime(spiderReportDto.getStartTime());
                Date endDate;
                // A blank end time means the window runs up to now.
                if (StringUtils.isBlank(spiderReportDto.getEndTime())) {
                    endDate = new Date();
                } else {
                    endDate = DateUtils.parseDateTime(spiderReportDto.getEndTime());
                }
                // The end is moved back one second so that an end at midnight excludes that day.
                // For example, a start at midnight of day 1 and an end at midnight of day 8 gives
                // an end of 23:59:59 on day 7, which lists exactly seven days.
                endDate = DateUtils.addField(endDate, Calendar.SECOND, -1);
                spiderReportDto.setStartDate(startDate);
                spiderReportDto.setEndDate(endDate);
                List<String> dateList = new ArrayList<>();
                // Formatting with a pattern whose time part is fixed zeros and parsing back drops
                // the time of day, so the loop counts calendar days touched rather than 24-hour
                // spans. A window from 23:00 on one day to 01:00 two days later therefore lists
                // three days.
                startDate = DateUtils.parseDateTime(DateUtils.formatAtWill(startDate, "yyyy-MM-dd 00:00:00"));
                endDate = DateUtils.parseDateTime(DateUtils.formatAtWill(endDate, "yyyy-MM-dd 00:00:00"));
                while (startDate.getTime() <= endDate.getTime()) {
                    dateList.add(DateUtils.formatAtWill(startDate, "yyyy-MM-dd"));
                    startDate = DateUtils.addField(startDate, Calendar.DAY_OF_MONTH, 1);
                }
                spiderReportDto.setDateList(dateList);
            }
        } catch (Exception e) {
            // Parse failures are logged and rethrown unchanged.
            logger.error("导出微信新闻报表时间参数错误：", e);
            throw e;
        }
        List<String> dateList = spiderReportDto.getDateList();
        // An empty day list and a list of more than seven days both end in the same exception
        // below.
        if (!CollectionUtils.isEmpty(dateList) && dateList.size() <= 7) {
            return;
        }
        throw new Exception("查询日期相差超过七天");
    }

    /**
     * Copies each mapper row into a view object. When the mapper returns no rows, the records on
     * the page are left unset.
     */
    private void setResultPageData(Page<SpiderReportVo> resultPage, List<String> dateList,
                                   List<Map<String, Object>> resultList, boolean containsSite, boolean containsAccount) {
        if (CollectionUtils.isNotEmpty(resultList)) {
            List<SpiderReportVo> spiderReportVoList = new ArrayList<>();
            for (Map<String, Object> result : resultList) {
                SpiderReportVo spiderReportVo = new SpiderReportVo();
                if (containsSite) {
                    spiderReportVo.setSiteUrl(ObjectUtils.toString(result.get("siteUrl")));
                    spiderReportVo.setSerialNum(ObjectUtils.toString(result.get("serialNum")));
                }
                if (containsAccount) {
                    spiderReportVo.setName(ObjectUtils.toString(result.get("name")));
                    spiderReportVo.setAccount(ObjectUtils.toString(result.get("account")));
                }
                spiderReportVo.setRegion(ObjectUtils.toString(result.get("region")));
                // A blank region name, including a missing key because ObjectUtils.toString(null)
                // gives an empty string, is shown as the fixed label "全国".
                if (StringUtils.isBlank(ObjectUtils.toString(result.get("regionName")))) {
                    spiderReportVo.setRegionName("全国");
                } else {
                    spiderReportVo.setRegionName(ObjectUtils.toString(result.get("regionName")));
                }
                spiderReportVo.setTotal(ObjectUtils.toString(result.get("total")));
                // The view object has seven fixed day slots, filled from the day list in order.
                // dealTime guarantees one to seven entries, so get(0) always has a value and no
                // slot past the seventh is needed; a day with no count in the row becomes an empty
                // string.
                spiderReportVo.setFirstDay(ObjectUtils.toString(result.get(dateList.get(0))));
                if (dateList.size() > 1) {
                    spiderReportVo.setSecondDay(ObjectUtils.toString(result.get(dateList.get(1))));
                }
                if (dateList.size() > 2) {
                    spiderReportVo.setThirdDay(ObjectUtils.toString(result.get(dateList.get(2))));
                }
                if (dateList.size() > 3) {
                    spiderReportVo.setFourthDay(ObjectUtils.toString(result.get(dateList.get(3))));
                }
                if (dateList.size() > 4) {
                    spiderReportVo.setFifthDay(ObjectUtils.toString(result.get(dateList.get(4))));
                }
                if (dateList.size() > 5) {
                    spiderReportVo.setSixthDay(ObjectUtils.toString(result.get(dateList.get(5))));
                }
                if (dateList.size() > 6) {
                    spiderReportVo.setSeventhDay(ObjectUtils.toString(result.get(dateList.get(6))));
                }
                // The same day list instance is attached to every record, giving the dates the
                // slots stand for.
                spiderReportVo.setDateList(dateList);
                spiderReportVoList.add(spiderReportVo);
            }
            resultPage.setRecords(spiderReportVoList);
        }
    }

    /**
     * Builds the Excel model in the same column order as the export headers. Unlike
     * setResultPageData, it loops over the whole day list instead of fixed slots, and an empty
     * result still gives a model with headers but no rows.
     */
    private ExportModel makeDataReportModel(List<Map<String, Object>> resultList, String headNames, List<String> dateList,
                                            boolean containsSite, boolean containsAccount) {
        ExportModel exportModel = new ExportModel();
        exportModel.setHeadNames(headNames);
        List<ExportDataRow> dataRowList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(resultList)) {
            for (Map<String, Object> result : resultList) {
                ExportDataRow exportDataRow = new ExportDataRow();
                List<String> dataColumnList = new ArrayList<>();
                if (containsSite) {
                    dataColumnList.add(ObjectUtils.toString(result.get("siteUrl")));
                    dataColumnList.add(ObjectUtils.toString(result.get("serialNum")));
                }
                if (containsAccount) {
                    dataColumnList.add(ObjectUtils.toString(result.get("name")));
                    dataColumnList.add(ObjectUtils.toString(result.get("account")));
                }
                // Region name is added before region code, because the headers list the name
                // column first.
                if (StringUtils.isBlank(ObjectUtils.toString(result.get("regionName")))) {
                    dataColumnList.add("全国");
                } else {
                    dataColumnList.add(ObjectUtils.toString(result.get("regionName")));
                }
                dataColumnList.add(ObjectUtils.toString(result.get("region")));
                for (String date : dateList) {
                    dataColumnList.add(ObjectUtils.toString(result.get(date)));
                }
                // The total is always the last column, after all day columns.
                dataColumnList.add(ObjectUtils.toString(result.get("total")));
                exportDataRow.setDataColumnList(dataColumnList);
                dataRowList.add(exportDataRow);
            }
        }
        exportModel.setDataRowList(dataRowList);
        return exportModel;
    }

}
