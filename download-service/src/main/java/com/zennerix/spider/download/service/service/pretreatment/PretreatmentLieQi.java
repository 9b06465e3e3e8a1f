/*
 * Gives each request a cookie. The cookie is built from the DTO once and cached under the "Cookie"
 * key of the processor parameter's JSON, so later calls that carry the same JSON reuse it.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;
import com.zennerix.spider.utils.StringHelps;

import java.util.Map;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service("pretreatment_lieqi")
public class PretreatmentLieQi implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        String jsonObjectStr = downloadDto.getProcessorParameter().getJsonObject();
        Object cookieObj = StringHelps.getFromJsonObject(jsonObjectStr, "Cookie");
        // Only a null lookup result triggers building; a value stored earlier, even an empty one,
        // is reused as it is.
        if (Objects.isNull(cookieObj)) {
            // cookieMap 构建 cookie
            Map<String, String> cookieParamMap = PretreatmentUtils.getCookieParamMap(downloadDto);
            String cookie = PretreatmentUtils.getUserCookieInfo(cookieParamMap);
            downloadDto.setCookie(cookie);
            downloadDto.getProcessorParameter()
                    .setJsonObject(StringHelps.updateJsonObject(jsonObjectStr, "Cookie", cookie));
            return;
        }
        // Whatever object sits under the key is turned into the cookie text through its toString.
        downloadDto.setCookie(cookieObj.toString());
    }
}
