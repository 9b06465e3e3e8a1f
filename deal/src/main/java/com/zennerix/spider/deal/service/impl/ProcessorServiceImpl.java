/*
 * Routes a downloaded page by its URL type and offers jsoup and regex helpers for extracting from
 * a single page. processor validates the DealDto, then hands list pages to DealService.dealList
 * wrapped in a ProcessorDto, detail pages to dealDetails and comment pages to dealComment. Missing
 * input or any other type throws BaseRunException, so processor returns true or throws.
 * pageProcessor, select and regex work only on the strings they are given and answer blank input
 * with null, an empty string or an empty list respectively.
 */
package com.zennerix.spider.deal.service.impl;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.deal.facade.model.DealDto;
import com.zennerix.spider.deal.facade.model.PageDealVo;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.service.DealService;
import com.zennerix.spider.deal.service.ProcessorService;
import com.zennerix.spider.deal.utils.RegexUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 处理服务：按url类型把下载的页面交给列表、详情或评论处理
 */
@Service
public class ProcessorServiceImpl implements ProcessorService {

    private final DealService dealService;

    /**
     * DealService reaches the list handlers, one of which (WECHATACCOUNT_LIST) calls back into this service
     */
    public ProcessorServiceImpl(@Lazy DealService dealService) {
        this.dealService = dealService;
    }

    @Override
    public Boolean processor(DealDto dto) {
        if (null == dto || null == dto.getProcessorParameter()) {
            throw new BaseRunException("[processor]the processor parameter is null");
        }
        ProcessorParameter parameter = dto.getProcessorParameter();
        // Every page type needs content, so a blank page fails before dispatch.
        if (StringUtils.isBlank(dto.getPageInfo())) {
            throw new BaseRunException("[processor]the page info is empty,the url is " + parameter.getUrl());
        }
        if (null == parameter.getType()) {
            throw new BaseRunException("[processor]the url type is null,the url is " + parameter.getUrl());
        }
        switch (parameter.getType()) {
            case URL_LIST:
                // List handling takes a ProcessorDto wrapping the whole DealDto rather than the
                // parameter and page separately.
                ProcessorDto processorDto = new ProcessorDto();
                processorDto.setDealDto(dto);
                dealService.dealList(processorDto);
                break;
            case URL_DETAIL:
                dealService.dealDetails(parameter, dto.getPageInfo());
                break;
            case URL_COMMENT:
                dealService.dealComment(parameter, dto.getPageInfo(), null);
                break;
            default:
                throw new BaseRunException("[processor]the url type " + parameter.getType() + " is not a page,the url is " + parameter.getUrl());
        }
        return true;
    }

    /**
     * 单页处理：选择器选中的内容及其中的图片
     */
    @Override
    public PageDealVo pageProcessor(String content, String selector) {
        if (StringUtils.isBlank(content)) {
            return null;
        }
        Document document = Jsoup.parse(content);
        // With no selector the whole body counts as one element; otherwise every match of the
        // selector is kept.
        Elements elements = StringUtils.isBlank(selector) ? new Elements(document.body()) : document.select(selector);
        if (elements.isEmpty()) {
            return null;
        }
        List<String> headImages = new ArrayList<>();
        // Sources are gathered across all selected elements in first-seen order without repeats:
        // two img tags with the same src give one entry. attr returns the raw value, so relative
        // paths stay relative.
        for (Element img : elements.select("img[src]")) {
            String src = img.attr("src");
            if (!headImages.contains(src)) {
                headImages.add(src);
            }
        }
        PageDealVo pageDealVo = new PageDealVo();
        // outerHtml joins the HTML of each selected element, its own tags included.
        pageDealVo.setContent(elements.outerHtml());
        pageDealVo.setHeadImages(headImages);
        return pageDealVo;
    }

    /**
     * css选择器取第一个元素的文本，attr 不为空时取属性值
     */
    @Override
    public String select(String content, String selector, String attr) {
        if (StringUtils.isBlank(content) || StringUtils.isBlank(selector)) {
            return "";
        }
        // Only the first match in document order is used.
        Element element = Jsoup.parse(content).selectFirst(selector);
        if (null == element) {
            return "";
        }
        // text() gives the element's combined, whitespace-normalized text; jsoup returns an empty
        // string for an absent attribute.
        return StringUtils.isBlank(attr) ? element.text() : element.attr(attr);
    }

    /**
     * 正则匹配，group 为分组（"0"、"1"、"1,2"）
     */
    @Override
    public List<String> regex(String content, String regex, String group) {
        if (StringUtils.isBlank(content) || StringUtils.isBlank(regex)) {
            return new ArrayList<>();
        }
        // A blank group falls back to "0", the whole match.
        return RegexUtils.getMatchingList(content, regex, StringUtils.isBlank(group) ? "0" : group, true);
    }
}
