/*
 * Chains two pretreatments from the factory in a fixed order: list-to-detail first, then the one
 * registered for URL. Each one works directly on the same DTO.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.factory.PretreatmentFactory;
import com.zennerix.spider.download.service.service.PretreatmentService;

import org.springframework.stereotype.Service;

@Service("pretreatment_home_today")
public class PretreatmentHomeToday implements PretreatmentService {

    private final PretreatmentFactory pretreatmentFactory;

    public PretreatmentHomeToday(PretreatmentFactory pretreatmentFactory) {
        this.pretreatmentFactory = pretreatmentFactory;
    }

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        pretreatmentFactory.getPretreatment(PretreatmentEnum.LIST_TO_DETAIL).pretreatment(downloadDto);
        // This runs second, so it sees the type already changed by the first step and any URL
        // edits it makes come last.
        pretreatmentFactory.getPretreatment(PretreatmentEnum.URL).pretreatment(downloadDto);
    }
}
