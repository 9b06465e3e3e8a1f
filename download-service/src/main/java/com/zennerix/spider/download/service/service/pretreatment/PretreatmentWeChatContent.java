/*
 * Requires both URLs, turns off download for the seed URL, and gives list URLs a referer equal to
 * themselves plus a freshly built SUV cookie.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("pretreatment_wechat_content")
public class PretreatmentWeChatContent implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {

        String originalUrl = downloadDto.getProcessorParameter().getOriginUrl();
        String url = downloadDto.getProcessorParameter().getUrl();
        if (StringUtils.isBlank(originalUrl) || StringUtils.isBlank(url)) {
            throw new BaseRunException("【微信公众号】种子url为空");
        }
        // Download is turned off for the seed URL, but the method goes on, so the list settings
        // below can still apply to it.
        if (originalUrl.equals(url)) {
            downloadDto.setIsDownload(false);
        }
        // getType() must not be null here, or the equals call throws NullPointerException.
        if (downloadDto.getProcessorParameter().getType().equals(UrlTypeEnum.URL_LIST)) {
            downloadDto.setReferer(downloadDto.getProcessorParameter().getUrl());
            // The value is built anew on every call, so list requests do not share one SUV cookie;
            // any cookie already on the DTO is replaced.
            downloadDto.setCookie("SUV=" + PretreatmentUtils.createRandomString32() + ";");
        }
    }
}
