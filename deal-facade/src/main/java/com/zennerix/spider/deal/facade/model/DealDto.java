/*
 * Input for processing: a task's ProcessorParameter plus page text and an image string.
 */
package com.zennerix.spider.deal.facade.model;

import com.zennerix.spider.constant.processor.ProcessorParameter;

import lombok.Data;

@Data
public class DealDto {
    private ProcessorParameter processorParameter;
    private String pageInfo;
    private String imageStr;
}
