/*
 * Feign client for the service registered as deal-service that calls its two PUT simhash
 * endpoints. A client-specific decoder first reads each body as a ResponseModel of the declared
 * return type. It then returns only the data, so callers receive the map directly.
 */
package com.zennerix.spider.deal.integration;

import com.zennerix.spider.response.ResponseModel;

import feign.codec.Decoder;

import java.util.Map;

import org.apache.commons.lang3.reflect.TypeUtils;
import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.support.SpringDecoder;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.PutMapping;

/**
 * @Description : deal-service 自身的 simHash 缓存接口（RepeatCacheController），返回 CONTENT、TITLE 的个数
 **/
@FeignClient(name = "deal-service", configuration = DealIntegration.DataDecoderConfiguration.class)
public interface DealIntegration {

    @PutMapping("/simhash/init")
    Map<String, Integer> initializeSimHash();

    @PutMapping("/simhash/dimCount")
    Map<String, Integer> countSimHashCache();

    /**
     * 接口返回 ResponseModel，这里取其 data
     */
    class DataDecoderConfiguration {

        @Bean
        public Decoder dataDecoder(ObjectFactory<HttpMessageConverters> messageConverters) {
            // SpringDecoder does the JSON conversion with the application's message converters.
            Decoder decoder = new SpringDecoder(messageConverters);
            return (response, type) -> {
                // TypeUtils.parameterize builds ResponseModel<Map<String, Integer>> from the
                // method's return type, so the nested data is converted to the declared map type.
                ResponseModel<?> model = (ResponseModel<?>) decoder.decode(response, TypeUtils.parameterize(ResponseModel.class, type));
                // The code and message are dropped, so a reply whose data is null also yields
                // null.
                return null == model ? null : model.getData();
            };
        }
    }
}
