/*
 * Exposes content-management HTTP endpoints: changing the status of records by id, and listing
 * content page by page. Both handlers delegate to ContentDealService. A BaseRunException becomes a
 * 400 response carrying its message, and any other exception becomes a generic 500. The class also
 * implements ContentDealFacadeService, so these handler methods fulfil that interface's contract.
 */
package com.zennerix.spider.deal.controller;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.facade.service.ContentDealFacadeService;
import com.zennerix.spider.deal.service.ContentDealService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ContentDealController implements ContentDealFacadeService {

    private static final Logger log = LogManager.getLogger(ContentDealController.class);
    private final ContentDealService contentDealService;

    @Autowired
    public ContentDealController(ContentDealService contentDealService) {
        this.contentDealService = contentDealService;
    }


    /**
     * All three inputs arrive as request parameters. Spring can bind "ids" either from repeated
     * parameters or from one comma-separated value. The Integer returned by the service is passed
     * through unchanged inside the success envelope.
     */
    @ResponseBody
    @PostMapping("/content/update/status")
    public ResponseModel<Integer> updateStatus(@RequestParam("persistenceEnum") String persistenceEnum,
                                               @RequestParam("status") Integer status,
                                               @RequestParam("ids") Long[] ids) {
        try {
            Integer result = contentDealService.updateStatus(persistenceEnum, status, ids);
            return ResponseModelFactory.SUCCESS(result);
        } catch (BaseRunException e) {
            // The exception is passed after the values that fill the placeholders. Log4j treats a
            // trailing Throwable as the error to log with its stack trace, not as a placeholder
            // value.
            log.error("/deal/update/status request error,ids:{},status:{},persistenceEnum{} ", ids, status, persistenceEnum, e);
            return ResponseModelFactory.FAILED(400, e.getMessage());
        } catch (Exception e) {
            log.error("/deal/update/status system error,ids:{}，status:{},persistenceEnum{} ", ids, status, persistenceEnum, e);
            return ResponseModelFactory.FAILED500();
        }

    }


    /**
     * The ContentDto is read from the JSON request body. The MyBatis-Plus Page built by the
     * service is returned as-is, including its paging fields and records.
     */
    @ResponseBody
    @PostMapping("/content/list")
    public ResponseModel<Page<ContentVo>> listContent(@RequestBody ContentDto contentDto) {
        try {
            Page<ContentVo> result = contentDealService.listContent(contentDto);
            return ResponseModelFactory.SUCCESS(result);
        } catch (BaseRunException e) {
            // Here the exception is the only argument, so the log line carries the stack trace but
            // no request details.
            log.error("/deal/update/status request error", e);
            return ResponseModelFactory.FAILED(400, e.getMessage());
        } catch (Exception e) {
            log.error("/deal/update/status system error", e);
            return ResponseModelFactory.FAILED500();
        }

    }


}
