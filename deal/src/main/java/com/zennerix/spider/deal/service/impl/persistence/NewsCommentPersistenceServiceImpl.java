/*
 * Saves a batch of crawled news comments. persist acts only when it receives a List. It returns
 * the count from batchInsert as a Long, or 0 when the input is not a list or the insert throws.
 * The lookup, status and listing methods of the persistence interface all return null here.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.NewsCommentService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.service.PersistenceService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 新闻评论持久化接口实现类
 *
 */
@Service("NEWSCOMMENT_PERSISTENCE")
public class NewsCommentPersistenceServiceImpl implements PersistenceService {

    private final Logger LOG = LoggerFactory.getLogger(NewsCommentPersistenceServiceImpl.class);

    @Autowired
    private NewsCommentService newsCommentService;

    @Override
    public Long persist(Object contentObject, ProcessorParameter processorParameter) {
        Long result = 0L;
        // Input that is not a List returns 0 without any log. Inside a list, the element types are
        // not checked by the cast.
        if (contentObject instanceof List) {
            try {
                List<NewsComment> newsCommentList = (List<NewsComment>) contentObject;
                // The result is the count that batchInsert reports, not a primary id as the other
                // persistence services return.
                result = newsCommentService.batchInsert(newsCommentList).longValue();
            } catch (Exception e) {
                LOG.error(MonitorConstant.MONITOR, "NewsCommentPersistenceServiceImpl.persist error {}",
                        MonitorHelper.ofFailLog("SAVE_PROGRESS", processorParameter, ErrorEnum.SAVE_ERROR, e.getMessage()), e);
            }
        }
        return result;
    }

    /**
     * No lookup by field, status change or listing exists for comments, so these return null and
     * callers must check for it.
     */
    @Override
    public RenewalModel isRenewal(String repeatField) {
        return null;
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
