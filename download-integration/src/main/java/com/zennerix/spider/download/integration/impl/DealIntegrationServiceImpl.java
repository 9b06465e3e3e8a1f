/*
 * Forwards downloaded page content, image strings and regex requests to the processing-center
 * facade, and turns its ResponseModel replies into plain results. dealContent and dealImage each
 * build a DealDto through convertToDealDto and make one call. If that call throws or returns an
 * error, they retry up to three more times before returning FALSE. regex makes a single call and
 * falls back to an empty list. The only shared state is the injected facade and the logger.
 */
package com.zennerix.spider.download.integration.impl;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.monitor.ErrorEnum;
import com.zennerix.spider.constant.monitor.MonitorConstant;
import com.zennerix.spider.constant.monitor.MonitorHelper;
import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.facade.model.RegexDealDto;
import com.zennerix.spider.deal.facade.service.ProcessorFacadeService;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.integration.DealIntegrationService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 调用业务 处理中心
 */
@Service
public class DealIntegrationServiceImpl implements DealIntegrationService {

    @Autowired
    ProcessorFacadeService processorFacadeService;

    private static final Logger LOG = LoggerFactory.getLogger(DealIntegrationServiceImpl.class);

    @Override
    public Boolean dealContent(DownloadDto downloadDto, String content){
        // Starting from FAILED means that, if the first call throws before assignment, the later
        // check still sees an error unless a retry succeeds.
        ResponseModel<Boolean> responseModel = ResponseModelFactory.FAILED();
        DealDto dealDto = convertToDealDto(downloadDto, content, null);
        try {
            responseModel = processorFacadeService.processor(dealDto);
            if (responseModel.isError()) {
                // Throwing here sends an error response into the same catch path as a thrown
                // exception, so both lead to retries.
                throw new BaseRunException(responseModel.getMessage());
            }
            LOG.info("【调用处理中心成功】,response data is {}", responseModel.getData());
        } catch (Exception e) {
            LOG.error("【调用处理中心失败】！{}", downloadDto, e);
            // Up to three retries follow the first failure, so there are at most four calls, and
            // the loop stops at the first success. An exception during a retry is logged and the
            // loop continues, leaving responseModel at its last assigned value.
            for (int i = 0; i < 3; i++) {
                try {
                    responseModel = processorFacadeService.processor(dealDto);
                    if(responseModel.isSuccess()){
                        break;
                    }
                } catch (Exception exception) {
                    // i is zero-based, so the first retry logs 0.
                    LOG.error("重试调用处理中心失败{}次！data: {}, message: {}", i, dealDto, exception.getMessage());
                }
            }
            // Only the last assigned response counts, so if the final retry threw, the previous
            // attempt's result decides. The monitoring record carries the message of the original
            // first failure, e, not of the retries.
            if (responseModel.isError()){
                LOG.error(MonitorConstant.MONITOR, "重试调用处理中心失败！data: {}, {}", dealDto,
                        MonitorHelper.ofFailLog("DOWNLOAD_PROGRESS", downloadDto.getProcessorParameter(),
                                ErrorEnum.DOWNLOAD_DEAL_ERROR, e.getMessage()), e);
                return Boolean.FALSE;
            }
        }
        // Reached on a first-call success or when any retry succeeds.
        return Boolean.TRUE;
    }

    @Override
    public Boolean dealImage(DownloadDto downloadDto, String imageStr) {
        ResponseModel<Boolean> responseModel = ResponseModelFactory.FAILED();
        // Null page info means only the image string is set on the DealDto.
        DealDto dealDto = convertToDealDto(downloadDto, null, imageStr);
        try {
            responseModel = processorFacadeService.imageProcessor(dealDto);
            if (responseModel.isError()) {
                throw new BaseRunException(responseModel.getMessage());
            }
            LOG.info("【图片下载调用处理中心成功】,response data is {}", responseModel.getData());
        } catch (Exception e) {
            LOG.error("【图片下载调用处理中心失败】{}", dealDto, e);
            for (int i = 0; i < 3; i++) {
                try {
                    responseModel = processorFacadeService.imageProcessor(dealDto);
                    if (responseModel.isSuccess()){
                        break;
                    }
                } catch (Exception exception) {
                    LOG.error("重试调用处理中心失败{}次！data: {}, message: {}", i, dealDto, exception.getMessage());
                }
            }
            // Same retry outcome rule as dealContent, but logged without the monitor marker or
            // fail-log record.
            if (responseModel.isError()){
                LOG.error("重试调用处理中心失败！data: {}", dealDto, e);
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public List<String> regex(String content, String regex, String group) {
        RegexDealDto regexDealDto = new RegexDealDto();
        regexDealDto.setContent(content);
        regexDealDto.setRegexStr(regex);
        regexDealDto.setGroup(group);
        try {
            ResponseModel<List<String>> responseModel = processorFacadeService.regex(regexDealDto);
            // A success carrying null data is treated as a failure.
            if (responseModel.isSuccess() && Objects.nonNull(responseModel.getData())) {
                return responseModel.getData();
            }
            LOG.error("【调用处理中心正则匹配失败】,response is {}", responseModel);
        } catch (Exception e) {
            LOG.error("【调用处理中心正则匹配失败】！regex: {}", regex, e);
        }
        // Callers cannot tell a failed call from a regex with no matches, since both yield an
        // empty list.
        return Collections.emptyList();
    }

    /**
     * convert to dealDto
     * @param downloadDto downloadDto
     * @param pageInfo pageInfo
     * @param imageStr imageStr
     * @return DealDto
     */
    private DealDto convertToDealDto(DownloadDto downloadDto, String pageInfo, String imageStr){
        DealDto dealDto = new DealDto();
        // Blank strings leave their field unset, so dealContent with blank content sends no page
        // info.
        if (StringUtils.isNotBlank(imageStr)){
            dealDto.setImageStr(imageStr);
        }
        // Each newline, tab or carriage return is replaced separately by one space, so "a\r\nb"
        // becomes "a  b" with two spaces.
        if (StringUtils.isNotBlank(pageInfo)){
            // 去掉换行符
            dealDto.setPageInfo(pageInfo.replaceAll("\n|\t|\r", " "));
        }
        // A null downloadDto gives a DealDto without a processor parameter rather than an
        // exception here.
        if (Objects.nonNull(downloadDto)){
            dealDto.setProcessorParameter(downloadDto.getProcessorParameter());
        }
        return dealDto;
    }
}
