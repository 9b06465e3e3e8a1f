/*
 * Counts successful monitor events in memory and flushes the counts to the report table every five
 * minutes, while failed events go straight to the exception table. saveResult hands each event to
 * a thread pool and returns at once. Success tasks take the read lock, pick the active map through
 * isMain and bump one counter in an entry keyed by serial number, URL type and hour. The scheduler
 * flips isMain under the write lock, then merges the idle map into the database and clears it.
 */
package com.zennerix.spider.monitor.service.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.zennerix.spider.constant.monitor.MonitorLogDto;
import com.zennerix.spider.monitor.dal.mapper.SpiderExceptionMonitorMapper;
import com.zennerix.spider.monitor.dal.mapper.SpiderMonitorReportMapper;
import com.zennerix.spider.monitor.model.bo.SpiderMonitorReportBo;
import com.zennerix.spider.monitor.model.dao.SpiderExceptionMonitor;
import com.zennerix.spider.monitor.model.dao.SpiderMonitorReport;
import com.zennerix.spider.monitor.service.service.MonitorLogService;
import com.zennerix.spider.utils.DateUtils;
import com.zennerix.spider.utils.NamedThreadFactory;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class MonitorLogServiceImpl implements MonitorLogService {

    private static final Logger logger = LoggerFactory.getLogger(MonitorLogServiceImpl.class);

    /**
     * Keeps the time only down to the hour, with minutes and seconds written as 00, so any event
     * between 14:00:00 and 14:59:59 gets the same 14:00:00 text.
     */
    public static final String MONITOR_TIME_FORMAT = "yyyy-MM-dd HH:00:00";

    @Autowired
    private SpiderMonitorReportMapper spiderMonitorReportMapper;
    @Autowired
    private SpiderExceptionMonitorMapper spiderExceptionMonitorMapper;

    private ConcurrentHashMap<String, SpiderMonitorReportBo> mainMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, SpiderMonitorReportBo> minorMap = new ConcurrentHashMap<>();
    /**
     * True sends new counts to mainMap and false to minorMap; it is flipped only while the write
     * lock is held.
     */
    private boolean isMain = true;
    // 切换写入的map时，等正在写旧map的线程做完
    private final ReentrantReadWriteLock switchLock = new ReentrantReadWriteLock();

    /**
     * Five fixed threads over an unbounded queue, so execute never rejects for lack of room and
     * extra events wait in the queue.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(5, 5, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory());

    @Override
    public boolean saveResult(MonitorLogDto monitorLogDto) {
        // The work runs later on the pool, so the caller gets true even when counting or the
        // insert fails; such failures only reach the log.
        threadPoolExecutor.execute(() -> {
            if (monitorLogDto.getSuccess()) {
                // The read lock covers both choosing the map and incrementing, so the flip cannot
                // land between them while an increment into the old map is pending.
                switchLock.readLock().lock();
                try {
                    SpiderMonitorReportBo spiderMonitorReportBo = getFromMap(monitorLogDto.getSerialNum(),
                            monitorLogDto.getUrlType());
                    doIncrement(monitorLogDto.getMonitorFlow(), spiderMonitorReportBo);
                } catch (Exception e) {
                    logger.error("save monitor report error, data: {}", monitorLogDto, e);
                } finally {
                    switchLock.readLock().unlock();
                }
            } else {
                // Failed events bypass the maps and the lock; each becomes one exception row
                // inserted right away.
                try {
                    SpiderExceptionMonitor spiderExceptionMonitor = new SpiderExceptionMonitor();
                    spiderExceptionMonitor.setSerialNum(monitorLogDto.getSerialNum());
                    spiderExceptionMonitor.setUrlType(monitorLogDto.getUrlType());
                    spiderExceptionMonitor.setFlowCode(monitorLogDto.getMonitorFlow());
                    spiderExceptionMonitor.setErrorCode(monitorLogDto.getErrorCode());
                    spiderExceptionMonitor.setErrorMessage(monitorLogDto.getErrorMessage());
                    spiderExceptionMonitorMapper.insert(spiderExceptionMonitor);
                    logger.info("save exception data success, data: {}", monitorLogDto);
                } catch (Exception e) {
                    logger.error("save exception data error, data: {}", monitorLogDto, e);
                }
            }
        });
        return true;
    }

    /**
     * Fires at second 0 of every fifth minute, so each map gathers about five minutes of counts
     * before its flush.
     */
    @Scheduled(cron = "0 */5 * * * ?")
    private void scheduledSaveDB() {
        logger.info("save monitor report to database start, mainMap size: {}, minorMap size：{}, isMain: {}", mainMap.size(),
                minorMap.size(), isMain);
        // Acquiring the write lock waits for every task still holding the read lock; tasks that
        // lock afterwards see the new isMain and write to the other map.
        switchLock.writeLock().lock();
        isMain = !isMain;
        switchLock.writeLock().unlock();
        // After the flip, the map that was just being filled is flushed; isMain now true means
        // that map is minorMap.
        if (isMain) {
            saveDB(minorMap);
        } else {
            saveDB(mainMap);
        }
    }

    private SpiderMonitorReportBo getFromMap(String serialNum, String urlType) {
        String key = getReportKey(serialNum, urlType);
        ConcurrentHashMap<String, SpiderMonitorReportBo> dataMap = isMain ? mainMap : minorMap;
        SpiderMonitorReportBo spiderMonitorReportBo = dataMap.get(key);
        if (null == spiderMonitorReportBo) {
            spiderMonitorReportBo = new SpiderMonitorReportBo();
            spiderMonitorReportBo.setSerialNum(serialNum);
            spiderMonitorReportBo.setUrlType(urlType);
            spiderMonitorReportBo.setMonitorTime(DateUtils.formatAtWill(new Date(), MONITOR_TIME_FORMAT));
        }
        // 同一key并发首次写入时，用先放入的那个
        SpiderMonitorReportBo existed = dataMap.putIfAbsent(key, spiderMonitorReportBo);
        // Whether the entry already existed or another thread stored one first, the stored object
        // is returned, so increments for a key never split across two objects.
        return null == existed ? spiderMonitorReportBo : existed;
    }

    /**
     * For each entry, finds the row with the same serial number, URL type and hour; inserts when
     * none exists, otherwise adds the buffered counts to the first match. For example, a flush
     * storing prodStart 3 followed by a flush in the same hour carrying 2 leaves the row at 5.
     */
    private void saveDB(ConcurrentHashMap<String, SpiderMonitorReportBo> dataMap) {
        if (dataMap.isEmpty()) {
            return;
        }

        try {
            for (Map.Entry<String, SpiderMonitorReportBo> entry : dataMap.entrySet()) {
                SpiderMonitorReport spiderMonitorReport = ofSpiderMonitorReport(entry.getValue());
                List<SpiderMonitorReport> list = spiderMonitorReportMapper.selectList(
                        new EntityWrapper().eq("serial_num", spiderMonitorReport.getSerialNum())
                                .eq("url_type", spiderMonitorReport.getUrlType())
                                .eq("monitor_time", spiderMonitorReport.getMonitorTime())
                );
                if (CollectionUtils.isEmpty(list)) {
                    spiderMonitorReportMapper.insert(spiderMonitorReport);
                } else {
                    // 更新数据
                    SpiderMonitorReport report = list.get(0);
                    updateSpiderMonitorReport(report, spiderMonitorReport);
                    spiderMonitorReportMapper.updateById(report);
                }
            }
            // isMain was already flipped, so this logs the size of the map being flushed, before
            // it is cleared.
            logger.info("spider_monitor_report save success, map.size: {}", isMain ? minorMap.size() : mainMap.size());
        } catch (Exception e) {
            logger.error("spider_monitor_report save error, mainMap: {}, minorMap: {}", mainMap, minorMap, e);
        }
        // Sits after the try/catch, so the map is emptied even when a database call threw partway
        // through the loop.
        dataMap.clear();
    }

    /**
     * Parses the hour text back into a Date and reads each counter as an int for the table row.
     */
    private SpiderMonitorReport ofSpiderMonitorReport(SpiderMonitorReportBo spiderMonitorReportBo) {
        SpiderMonitorReport spiderMonitorReport = new SpiderMonitorReport();
        spiderMonitorReport.setSerialNum(spiderMonitorReportBo.getSerialNum());
        spiderMonitorReport.setUrlType(spiderMonitorReportBo.getUrlType());
        spiderMonitorReport.setMonitorTime(DateUtils.parse(spiderMonitorReportBo.getMonitorTime(), MONITOR_TIME_FORMAT));
        spiderMonitorReport.setProdStart(spiderMonitorReportBo.getProdStart().intValue());
        spiderMonitorReport.setProdEnd(spiderMonitorReportBo.getProdEnd().intValue());
        spiderMonitorReport.setDownloadStart(spiderMonitorReportBo.getDownloadStart().intValue());
        spiderMonitorReport.setDownloadEnd(spiderMonitorReportBo.getDownloadEnd().intValue());
        spiderMonitorReport.setDealStart(spiderMonitorReportBo.getDealStart().intValue());
        spiderMonitorReport.setDealEnd(spiderMonitorReportBo.getDealEnd().intValue());
        spiderMonitorReport.setSaveStart(spiderMonitorReportBo.getSaveStart().intValue());
        spiderMonitorReport.setSaveEnd(spiderMonitorReportBo.getSaveEnd().intValue());
        return spiderMonitorReport;
    }

    /**
     * Adds the counts in place on the loaded row, which the caller then writes back by its id.
     */
    private void updateSpiderMonitorReport(SpiderMonitorReport existedReport, SpiderMonitorReport newReport) {
        existedReport.setProdStart(existedReport.getProdStart() + newReport.getProdStart());
        existedReport.setProdEnd(existedReport.getProdEnd() + newReport.getProdEnd());
        existedReport.setDownloadStart(existedReport.getDownloadStart() + newReport.getDownloadStart());
        existedReport.setDownloadEnd(existedReport.getDownloadEnd() + newReport.getDownloadEnd());
        existedReport.setDealStart(existedReport.getDealStart() + newReport.getDealStart());
        existedReport.setDealEnd(existedReport.getDealEnd() + newReport.getDealEnd());
        existedReport.setSaveStart(existedReport.getSaveStart() + newReport.getSaveStart());
        existedReport.setSaveEnd(existedReport.getSaveEnd() + newReport.getSaveEnd());
    }

    /**
     * A flow string matching none of the eight names changes no counter, yet its entry is already
     * in the map and is still flushed.
     */
    private void doIncrement(String monitorFlow, SpiderMonitorReportBo spiderMonitorReportBo) {
        if ("PROD_START".equals(monitorFlow)) {
            spiderMonitorReportBo.getProdStart().getAndIncrement();
        } else if ("PROD_END".equals(monitorFlow)) {
            spiderMonitorReportBo.getProdEnd().getAndIncrement();
        } else if ("DOWNLOAD_START".equals(monitorFlow)) {
            spiderMonitorReportBo.getDownloadStart().getAndIncrement();
        } else if ("DOWNLOAD_END".equals(monitorFlow)) {
            spiderMonitorReportBo.getDownloadEnd().getAndIncrement();
        } else if ("DEAL_START".equals(monitorFlow)) {
            spiderMonitorReportBo.getDealStart().getAndIncrement();
        } else if ("DEAL_END".equals(monitorFlow)) {
            spiderMonitorReportBo.getDealEnd().getAndIncrement();
        } else if ("SAVE_START".equals(monitorFlow)) {
            spiderMonitorReportBo.getSaveStart().getAndIncrement();
        } else if ("SAVE_END".equals(monitorFlow)) {
            spiderMonitorReportBo.getSaveEnd().getAndIncrement();
        }
        logger.debug("doIncrement, monitorFlow: {}, spiderMonitorReportBo: {}", monitorFlow, spiderMonitorReportBo);
    }

    /**
     * Joins the three values with no separator; since the hour text is part of the key, a new
     * entry starts at each hour boundary.
     */
    private String getReportKey(String serialNum, String urlType) {
        String monitorTime = DateUtils.formatAtWill(new Date(), MONITOR_TIME_FORMAT);
        StringBuilder sb = new StringBuilder();
        sb.append(serialNum).append(urlType).append(monitorTime);
        return sb.toString();
    }
}
