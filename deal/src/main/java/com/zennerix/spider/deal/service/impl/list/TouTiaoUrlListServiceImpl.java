/*
 * Handles a feed served as JSON: the next page is always the current URL again, there is no list
 * step, and dealDetailUrl builds detail URLs from tag ids in the feed items. Each item carries its
 * content as a nested JSON string that is parsed separately. Only items with both a url and a tag
 * id, and whose url does not contain wukong, produce a detail URL of ruler prefix, tag id and
 * ruler suffix.
 */
package com.zennerix.spider.deal.service.impl.list;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.ProcessorDto;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.model.toutiao.Content;
import com.zennerix.spider.deal.model.toutiao.Data;
import com.zennerix.spider.deal.model.toutiao.ToutiaoListVo;
import com.zennerix.spider.deal.service.UrlListService;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @desc 今日头条
 */
@Service("TOUTIAO_LIST")
public class TouTiaoUrlListServiceImpl implements UrlListService {

    private static final Logger LOG = LoggerFactory.getLogger(TouTiaoUrlListServiceImpl.class);

    @Override
    public List<String> dealNextUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        //下一页即为当前url
        List<String> nextUrlList = Lists.newArrayList();
        // Returns the request URL unchanged, so the same endpoint is fetched again as the next
        // page.
        nextUrlList.add(processorParameter.getUrl());
        return nextUrlList;
    }

    @Override
    public List<String> dealListUrl(ProcessorParameter processorParameter, String pageInfo, UrlRuler urlRuler) {
        //头条列表页，不需要
        return null;
    }

    /**
     * Returns an empty list when the feed has items but none qualify, and null when the page is
     * blank or has no data node.
     */
    @Override
    public List<String> dealDetailUrl(ProcessorDto processorDto, UrlRuler urlRuler) {
        processorDto.getDealDto().getProcessorParameter();
        String pageInfo = processorDto.getDealDto().getPageInfo();
        if (StringUtils.isBlank(pageInfo)) {
            LOG.warn("【头条详情页url】处理错误,pageInfo为空");
            return null;
        }
        ToutiaoListVo toutiaoVo = JSONObject.parseObject(pageInfo, ToutiaoListVo.class);
        if(Objects.isNull(toutiaoVo) || Objects.isNull(toutiaoVo.getData())){
            LOG.warn("【头条详情页url】处理错误，toutiaoVo为空");
            return null;
        }
        Iterator<Data> dataIterator = toutiaoVo.getData().iterator();
        List<String> detailUrlList = Lists.newArrayList();
        while (dataIterator.hasNext()) {
            Data data = dataIterator.next();
            if (Objects.isNull(data)) {
                continue;
            }
            // The item's content is a JSON string of its own, so it is parsed a second time into
            // Content.
            Content content = JSONObject.parseObject(data.getContent(), Content.class);
            if (Objects.isNull(content)) {
                continue;
            }
            String sourceUrl = content.getUrl();
            String tagId = content.getTagId();
            if (StringUtils.isNotBlank(sourceUrl) && StringUtils.isNotBlank(tagId)){
                // Items whose url contains wukong are skipped. For example, prefix P, tag id 6512
                // and suffix S give P6512S; urlRuler must be non-null at this point.
                if (!sourceUrl.contains("wukong")) {
                    detailUrlList.add(urlRuler.getPrefix() + tagId + urlRuler.getSuffix());
                }
            }
        }
        return detailUrlList;
    }
}
