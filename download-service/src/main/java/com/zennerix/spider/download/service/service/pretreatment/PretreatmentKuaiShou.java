/*
 * Prepares a JSON POST. It runs list-to-detail through the factory, sets the method and a JSON
 * content-type header, and uses the raw pretreatment parameter as the body.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.factory.PretreatmentFactory;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("pretreatment_kuaishou")
public class PretreatmentKuaiShou implements PretreatmentService {

    private final PretreatmentFactory pretreatmentFactory;

    @Autowired
    public PretreatmentKuaiShou(PretreatmentFactory pretreatmentFactory) {
        this.pretreatmentFactory = pretreatmentFactory;
    }

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        pretreatmentFactory.getPretreatment(PretreatmentEnum.LIST_TO_DETAIL).pretreatment(downloadDto);
        downloadDto.setMethod(HttpMethod.POST.name());
        List<Header> headers = Lists.newArrayList();
        headers.add(new BasicHeader("Content-Type", "application/json"));
        // A new list replaces any extra headers that were already on the DTO.
        downloadDto.setExtraHeader(headers);
        // The pretreatment parameter is passed through unchanged, so it must already be the JSON
        // body text. Nothing here parses or checks it, and a null parameter stays null.
        downloadDto.setParamJsonString(downloadDto.getPretreatmentParam());
    }
}
