/*
 * Rewrites the seed URL by adding the pretreatment parameters, and leaves follow-up URLs
 * untouched.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

@Service("pretreatment_url")
public class PretreatmentUrl extends BasePretreatment implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        // Only the seed URL is rewritten, so the parameters are added once and not again on later
        // URLs.
        if (!isOriginUrl(downloadDto)) {
            return;
        }
        Map<String, String> pretreatmentMap =
                PretreatmentUtils.convertToPretreatmentMap(downloadDto.getPretreatmentParam());
        // Missing parameters are an error only for the seed URL, because the early return above
        // skips this check for other URLs.
        if (MapUtils.isEmpty(pretreatmentMap)) {
            throw new BaseRunException("【下载预处理参数为空】");
        }
        String newUrl = PretreatmentUtils.buildUrl(downloadDto.getProcessorParameter().getUrl(), pretreatmentMap);
        downloadDto.getProcessorParameter().setUrl(newUrl);
    }
}
