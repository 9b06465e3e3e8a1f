/*
 * Turns a coupon request into a signed detail request. The URL is always marked as detail. When
 * the stored JSON has a non-blank "data" field, the URL is rewritten with a timestamp, a cookie
 * and a token are derived from the DTO, and a sign is computed over token, timestamp, app key and
 * data. The final URL is then built from the timestamped URL and that sign.
 */
package com.zennerix.spider.download.service.service.pretreatment;

import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.download.service.service.PretreatmentService;
import com.zennerix.spider.download.service.utils.PretreatmentUtils;

import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service("pretreatment_coupon")
public class PretreatmentCoupon implements PretreatmentService {

    @Override
    public void pretreatment(DownloadDto downloadDto) {
        ProcessorParameter processorParameter = downloadDto.getProcessorParameter();
        // The type is set before the null check, so it changes even when the method returns early.
        processorParameter.setType(UrlTypeEnum.URL_DETAIL);
        JSONObject jsonObject = JSONObject.parseObject(processorParameter.getJsonObject());
        // With no stored JSON there is nothing to sign, and the URL keeps its current value.
        if (Objects.isNull(jsonObject)) {
            return;
        }
        String data = jsonObject.getString("data");
        if (StringUtils.isNotBlank(data)) {
            // One timestamp feeds both the cookie URL and the sign, so the two stay consistent
            // with each other.
            String t = String.valueOf(System.currentTimeMillis());
            String cookieUrl = PretreatmentUtils.getCookieUrl(processorParameter.getUrl(), t);
            processorParameter.setUrl(cookieUrl);
            // cookieMap 构建 cookie 及 后续构建 sign的 token
            Map<String, String> cookieParamMap = PretreatmentUtils.getCookieParamMap(downloadDto);
            String cookie = PretreatmentUtils.getCouponCookie(cookieParamMap);
            // The token comes from the same map as the cookie, so both reflect one call to
            // getCookieParamMap.
            String token = PretreatmentUtils.getCouponTokenFromCookieMap(cookieParamMap);
            String sign = PretreatmentUtils.getCouponSign(token, t, "YOUR_APP_KEY", data);
            // The sign is added to the timestamped URL, not to the original one, which was already
            // overwritten two steps above.
            processorParameter.setUrl(PretreatmentUtils.getRealCouponUrl(cookieUrl, sign));
            downloadDto.setCookie(cookie);
        }

    }
}
