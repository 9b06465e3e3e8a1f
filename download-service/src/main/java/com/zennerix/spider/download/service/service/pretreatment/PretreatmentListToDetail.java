/*
 * Changes a list-type URL to detail type and leaves every other type as it is.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;

import org.springframework.stereotype.Service;

@Service("pretreatment_list_to_detail")
public class PretreatmentListToDetail implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        // getType() must not be null here, or the equals call throws NullPointerException.
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.getProcessorParameter().setType(UrlTypeEnum.URL_DETAIL);
        }
    }
}
