/*
 * Delegates the whole job to the list-to-detail pretreatment fetched from the factory. List URLs
 * are therefore downloaded as detail URLs, and no method, headers or body are set here.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.factory.PretreatmentFactory;
import com.zennerix.spider.download.service.service.PretreatmentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pretreatment_douyin")
public class PretreatmentDouYin implements PretreatmentService {

    private final PretreatmentFactory pretreatmentFactory;

    @Autowired
    public PretreatmentDouYin(PretreatmentFactory pretreatmentFactory) {
        this.pretreatmentFactory = pretreatmentFactory;
    }

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        // The factory is asked on every call; no instance is kept in a field.
        pretreatmentFactory.getPretreatment(PretreatmentEnum.LIST_TO_DETAIL).pretreatment(downloadDto);
    }
}
