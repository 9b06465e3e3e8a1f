/*
 * Prepares a JSON POST with a fixed body after the list-to-detail step. The body, the method and
 * the JSON content type are the same on every call, and nothing from the DTO goes into them.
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
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

@Service("pretreatment_niangao")
public class PretreatmentNianGao implements PretreatmentService {

    private final PretreatmentFactory pretreatmentFactory;

    public PretreatmentNianGao(PretreatmentFactory pretreatmentFactory) {
        this.pretreatmentFactory = pretreatmentFactory;
    }

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        pretreatmentFactory.getPretreatment(PretreatmentEnum.LIST_TO_DETAIL).pretreatment(downloadDto);

        // The body is one literal JSON string. Its token and uid fields are sent exactly as
        // written, so sending other values means editing this string.
        String requestJsonString = "{\"rec_ab_config\":{\"ban_ab\":1,\"city_slot\":0,\"multi_ab\":1,\"region_ab\":{\"num\":4,\"position\":{\"0\":1,\"1\":2,\"2\":3,\"3\":4}}},\"interest_list\":[],\"log_params\":{\"page\":\"discover_rec\",\"common\":{\"os\":\"iOS12.3.1\",\"device\":\"iPhone7\",\"weixinver\":\"7.0.5\",\"srcver\":\"2.8.0\"}},\"log_common_params\":{\"e\":[{\"data\":{\"topic\":\"recommend\",\"page\":\"discoverIndexPage\"}}],\"ext\":{\"os\":\"iOS12.3.1\",\"device\":\"iPhone7\",\"weixinver\":\"7.0.5\",\"srcver\":\"2.8.0\"}},\"qs\":\"imageMogr2/gravity/center/rotate/$/thumbnail/!750x500r/crop/750x500/interlace/1/format/jpg\",\"share_width\":625,\"share_height\":500,\"token\":\"YOUR_TOKEN\",\"uid\":\"YOUR_UID\"}";
        // This overwrites any body text set on the DTO before this point.
        downloadDto.setParamJsonString(requestJsonString);

        downloadDto.setMethod(HttpMethod.POST.name());
        List<Header> headers = Lists.newArrayList();
        headers.add(new BasicHeader("Content-Type", "application/json"));
        // A new list replaces any extra headers already on the DTO.
        downloadDto.setExtraHeader(headers);
    }
}
