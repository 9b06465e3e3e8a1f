/*
 * Receives processing requests over HTTP and hands them to one of two services. The same error
 * mapping is used in both handlers: a BaseRunException becomes a 400 with its message, and
 * anything else becomes a 500. Error logs concatenate the whole DealDto into the message, so what
 * is logged depends on DealDto's toString.
 */
package com.zennerix.spider.deal.controller;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.service.ImageService;
import com.zennerix.spider.deal.service.ProcessorService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProcessorController {


    private static final Logger log = LogManager.getLogger(ProcessorController.class);
    private final ProcessorService processorService;
    private final ImageService imageService;

    @Autowired
    public ProcessorController(ProcessorService processorService, ImageService imageService) {
        this.processorService = processorService;
        this.imageService = imageService;
    }


    /**
     * The whole request body is handed to ProcessorService.processor. Its Boolean result is
     * wrapped unchanged in the success envelope.
     */
    @PostMapping("/deal/processor")
    public ResponseModel<Boolean> processor(@RequestBody DealDto dealDto) {
        try {
            Boolean result = processorService.processor(dealDto);
            return ResponseModelFactory.SUCCESS(result);
        } catch (BaseRunException e) {
            log.error("/deal/controller request error, " + dealDto, e);
            return ResponseModelFactory.FAILED(400, e.getMessage());
        } catch (Exception e) {
            log.error("/deal/controller system error, " + dealDto, e);
            return ResponseModelFactory.FAILED500();
        }
    }

    /**
     * Only two fields of the DealDto are used here, the processor parameter and the image string.
     * Both are passed to ImageService.dealImageUrl, and any other fields in the body are ignored.
     */
    @PostMapping("/deal/image")
    public ResponseModel<Boolean> imageProcessor(@RequestBody DealDto dealDto) {
        try {
            Boolean result = imageService.dealImageUrl(dealDto.getProcessorParameter(), dealDto.getImageStr());
            return ResponseModelFactory.SUCCESS(result);
        } catch (BaseRunException e) {
            log.error("/deal/image request error, " + dealDto, e);
            return ResponseModelFactory.FAILED(400, e.getMessage());
        } catch (Exception e) {
            log.error("/deal/image system error, " + dealDto, e);
            return ResponseModelFactory.FAILED500();
        }
    }
}
