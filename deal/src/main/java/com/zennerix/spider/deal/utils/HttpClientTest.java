/*
 * A standalone manual check of a jsoup list rule. main downloads one listing page through
 * HttpClientUtils.doGet with a single desktop user agent, flattens its whitespace and extracts
 * detail-page links with a JSON rule. It prints each link with the site root put in front, so
 * relative hrefs become absolute.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.config.RequestDefaultConfig;
import com.zennerix.spider.download.facade.model.DownloadDto;

import java.util.ArrayList;
import java.util.List;

public class HttpClientTest {

    public static void main(String[] args) {
        DownloadDto downloadDto = new DownloadDto();
        ProcessorParameter processorParameter = new ProcessorParameter();
        String listUrl = "http://www.dataoke.com/top_all?cid=1";
        processorParameter.setUrl(listUrl);
        downloadDto.setProcessorParameter(processorParameter);
        RequestDefaultConfig requestDefaultConfig = new RequestDefaultConfig();
        List<String> userAgents = new ArrayList<>();
        userAgents.add("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.98 Safari/537.36");
        requestDefaultConfig.setUserAgents(userAgents);
        // Each carriage return, newline or tab becomes one space, so a CRLF pair turns into two
        // spaces.
        String content = HttpClientUtils.doGet(downloadDto, requestDefaultConfig).replaceAll("\r|\n|\t", " ");
        String ruler = "";
        // A rule in the JSON form read by JsoupUtils.getJsoup; its fields ask for anchors inside
        // divs with class goods-img and for their href attribute.
        ruler="[{\"match\": \"div[class=goods-img] a\",\"attribute\":\"href\",\"remove\": null,\"returnType\": \"HTML\",\"nextStep\": null}]";
        List<String> detailUrl = JsoupUtils.selectList(content,JsoupUtils.getJsoup(ruler));
        System.out.println("====详情页链接====");
        detailUrl.forEach(x->System.out.println("http://www.dataoke.com"+x));
        
    }
    
}
