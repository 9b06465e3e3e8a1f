/*
 * Checks admin requests about crawled content and passes them on to ContentDealIntegrationService,
 * returning its ResponseModel unchanged. Bad input is rejected with BaseRunException before any
 * remote call is made. Listing also forces a fixed lower time bound onto the query.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.plugins.Page;
import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.manager.integration.service.ContentDealIntegrationService;
import com.zennerix.spider.manager.model.dto.ContentUpdateDto;
import com.zennerix.spider.manager.service.ContentService;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ContentServiceImpl implements ContentService {

    @Autowired
    private ContentDealIntegrationService contenIntegration;

    @Override
    public ResponseModel<Integer> updateStatus(ContentUpdateDto updateDto) {
        if (null == updateDto) {
            throw new BaseRunException("【修改状态】参数为空");
        }
        if (StringUtils.isBlank(updateDto.getPersistenceEnum())) {
            throw new BaseRunException("【修改状态】存储器枚举为空");
        }
        // A null status is rejected, and so is any value above 3.
        if (null == updateDto.getStatus() || updateDto.getStatus() > 3) {
            throw new BaseRunException("【修改状态】状态有误");
        }
        // An empty id array is refused, so the remote update always receives at least one id.
        if (null == updateDto.getIds() || updateDto.getIds().length == 0) {
            throw new BaseRunException("【修改状态】新闻id为空");
        }

        return contenIntegration.updateStatus(updateDto.getPersistenceEnum(), updateDto.getStatus(), updateDto.getIds());
    }

    @Override
    public ResponseModel<Page<ContentVo>> listContentByPage(ContentDto contentDto) {
        if (null == contentDto) {
            throw new BaseRunException("【查询内容】参数为空");
        }
        if (StringUtils.isBlank(contentDto.getPersistenceEnum())) {
            throw new BaseRunException("【查询内容】存储器为空");
        }

        // only list content from the start of the day two days ago onwards
        Date TwoDaysAgo = DateUtils.addField(new Date(), Calendar.DATE, -2);
        // This overwrites any start the caller set, on the caller's own dto object. Run on any day
        // D, start becomes D minus two days, with the time part written as 00:00:00 by the
        // pattern.
        contentDto.setStart(DateUtils.formatAtWill(TwoDaysAgo, "yyyy-MM-dd 00:00:00"));
        return contenIntegration.listContent(contentDto);
    }

}
