/*
 * Sets the request cookie from the pretreatment parameters when the current URL is the seed URL,
 * and stores it in the processor parameter's JSON. Later URLs from the same seed read it back from
 * the JSON's "Cookie" key instead of building it again.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.constant.exception.BaseRunException;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;
import com.zennerix.spider.utils.StringHelps;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

/**
 * 第一次访问 获取并设置cookie，再次访问使用cookie
 */
@Service("pretreatment_cookie")
public class PretreatmentCookie extends BasePretreatment implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        Map<String, String> pretreatmentMap =
                PretreatmentUtils.convertToPretreatmentMap(downloadDto.getPretreatmentParam());
        // This check comes before the branch, so follow-up URLs that only reuse the stored cookie
        // also fail when the parameters are missing or empty.
        if (MapUtils.isEmpty(pretreatmentMap)) {
            throw new BaseRunException("【下载预处理参数为空】");
        }
        if (isOriginUrl(downloadDto)) {
            String cookie = PretreatmentUtils.buildCookie(pretreatmentMap);
            downloadDto.setCookie(cookie);
            // This replaces the whole JSON string on the processor parameter, not just one key.
            downloadDto.getProcessorParameter().setJsonObject(PretreatmentUtils.getCookieJsonObject(cookie));
            return;
        }
        // If the key is absent and the lookup returns null, String.valueOf yields the text "null",
        // and that text is set as the cookie.
        String cookie = String.valueOf(StringHelps.getFromJsonObject(
                downloadDto.getProcessorParameter().getJsonObject(), "Cookie"));
        downloadDto.setCookie(cookie);
    }
}
