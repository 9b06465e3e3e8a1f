/*
 * Retypes list URLs as detail and turns the pretreatment parameter, written as
 * "key=value&key=value", into the request's extra headers.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.beust.jcommander.internal.Lists;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.springframework.stereotype.Service;

@Service("pretreatment_tiktok")
public class PretreatmentTikTok implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.getProcessorParameter().setType(UrlTypeEnum.URL_DETAIL);
        }

        // "key=value&key=value" pairs become extra request headers
        List<Header> headerList = Lists.newArrayList();
        // getPretreatmentParam() must not be null. For example, "a=1&b=x=y" gives the headers a: 1
        // and b: x=y.
        String[] params = downloadDto.getPretreatmentParam().split("&");
        for (int i = 0; i < params.length; i++) {
            // The limit of 2 splits only at the first '=', so values may contain '=' themselves.
            String[] param = params[i].split("=", 2);
            // Pieces without '=', such as "flag", are dropped. "=v" still yields a header with an
            // empty name, and "a=" yields a with an empty value.
            if (param.length == 2) {
                headerList.add(new BasicHeader(param[0], param[1]));
            }
        }
        downloadDto.setExtraHeader(headerList);
    }
}
