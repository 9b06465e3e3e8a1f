package com.zennerix.spider.deal.service;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlRuler;

import java.util.List;

/**
 * 列表页地址解析
 *
 */
public interface UrlListService {

    /**
     * 处理文章地址
     * @param parameter 参数
     * @param htmlContent 文本地址
     * @param listRuler 列表页url提取规则
     * @return 内容页url
     */
    List<String> dealListUrl(ProcessorParameter parameter, String htmlContent, UrlRuler listRuler);

    /**
     * 处理下一页地址
     * @param parameter 参数
     * @param htmlContent 页面
     * @param pageRuler 分页提取规则
     * @return 下一页地址
     */
    List<String> dealNextUrl(ProcessorParameter parameter, String htmlContent,UrlRuler pageRuler);

    /**
     * 获取下一页列表
     * @param dto 参数
     * @param detailRuler 内容页url提取规则
     * @return 页地址
     */
    List<String> dealDetailUrl(ProcessorDto dto, UrlRuler detailRuler);
}
