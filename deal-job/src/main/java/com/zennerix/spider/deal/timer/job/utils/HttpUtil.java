/*
 * Sends form-encoded POST requests through one shared OkHttpClient and returns the body text. HTTP
 * error statuses and I/O failures are logged and turned into null.
 */
package com.zennerix.spider.deal.timer.job.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description : http 请求
 **/
public class HttpUtil {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * Built once and reused across calls so connections are pooled; a connect waits up to 10
     * seconds and each read up to 60.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * 表单 post，返回响应内容，失败返回 null
     *
     * @param url  地址
     * @param para 表单参数
     */
    public static String okHttpPost(String url, Map<String, Object> para) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : para.entrySet()) {
            // Entries with null values are left out of the form; other values are sent as
            // String.valueOf text, so 3 becomes "3".
            if (null != entry.getValue()) {
                form.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Built outside the try, so a malformed url throws IllegalArgumentException to the caller
        // instead of returning null.
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            // The body is read before the status check so an error reply can be logged;
            // try-with-resources closes the response on every path.
            String result = null == body ? null : body.string();
            if (!response.isSuccessful()) {
                logger.warn("post {} 失败，状态码：{}，返回：{}", url, response.code(), result);
                return null;
            }
            return result;
        } catch (IOException e) {
            logger.error("post {} 出错", url, e);
            return null;
        }
    }
}
