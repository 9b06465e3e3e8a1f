/*
 * Requires both the seed URL and the current URL to be non-blank. It marks the seed URL itself as
 * not to be downloaded, while other URLs keep their download flag.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("pretreatment_wechat_account")
public class PretreatmentWeChatAccount implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        String url = downloadDto.getProcessorParameter().getUrl();
        if (StringUtils.isBlank(downloadDto.getProcessorParameter().getOriginUrl())
                || StringUtils.isBlank(url)) {
            throw new BaseRunException("【微信公众号】种子url为空");
        }
        if (downloadDto.getProcessorParameter().getOriginUrl().equals(url)) {
            // Only false is ever set here; this code never sets the flag back to true.
            downloadDto.setIsDownload(false);
        }
    }
}
