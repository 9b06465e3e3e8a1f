/*
 * A Spring Boot integration test that starts the download service on a random port. A local JDK
 * HttpServer serves pages, an image and an echo endpoint, and also answers the deal-service paths.
 * Each test submits download requests over REST, then waits for the matching delivery in
 * DEAL_CALLS, looked up by serial number, because delivery arrives after the REST call has
 * returned and is therefore polled for. The server starts when the class loads, and the dynamic
 * property reads its port before the Spring context is built.
 */
package com.zennerix.spider.download;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.constant.processor.PretreatmentEnum;
import com.zennerix.spider.download.factory.PretreatmentFactory;
import com.zennerix.spider.response.ResponseModel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 下载服务的各项工作：一个本地http服务提供页面和图片，并代替处理服务接收交付
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SpiderDownloadApplicationTest {

    /**
     * Raw bytes served for /img.png; the image test compares them with the Base64-decoded imageStr
     * of the delivery.
     */
    static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
    static final BlockingQueue<JSONObject> DEAL_CALLS = new LinkedBlockingQueue<>();
    static final HttpServer SERVER = startServer();

    @Autowired
    TestRestTemplate restTemplate;
    @Autowired
    PretreatmentFactory pretreatmentFactory;

    static HttpServer startServer() {
        try {
            // Port 0 lets the operating system choose a free port, and a backlog of 0 uses the
            // system default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                byte[] body;
                int status = 200;
                if (path.startsWith("/deal/")) {
                    // The delivery body is parsed as JSON, and its path is recorded so tests can
                    // tell /deal/processor from /deal/image.
                    JSONObject call = JSONObject.parseObject(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                    call.put("path", path);
                    DEAL_CALLS.add(call);
                    // 流水号以FAIL开头的内容，处理中心回复处理失败
                    body = (call.getJSONObject("processorParameter").getString("serialNum").startsWith("FAIL")
                            ? "{\"code\":400,\"message\":\"失败\"}" : "{\"code\":200,\"data\":true}").getBytes(StandardCharsets.UTF_8);
                    // Marks the reply as JSON so the calling client can decode it.
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                } else if (path.equals("/echo")) {
                    // Answers with the method and the raw body, such as "POST {"count":1}", so
                    // tests can see what a pretreatment sent.
                    body = (exchange.getRequestMethod() + " " + StreamUtils.copyToString(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/img.png")) {
                    body = IMAGE;
                } else if (path.endsWith(".html") && !path.contains("missing")) {
                    // The page text ends with a newline. Tests of delivered pageInfo expect a
                    // space in its place, while pageDownload expects the newline unchanged.
                    body = ("<html><body>页面 " + path + "\n</body></html>").getBytes(StandardCharsets.UTF_8);
                } else {
                    // Any path not matched above, including every .html path containing "missing",
                    // gets 404, which HttpClientUtils turns into null.
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
                // The exact body length is sent, so the response is not chunked.
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void dealService(DynamicPropertyRegistry registry) {
        // Points the deal-service server list at the local server, so the service's deliveries
        // land in the /deal/ branch.
        registry.add("deal-service.ribbon.listOfServers", () -> "localhost:" + SERVER.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        SERVER.stop(0);
    }

    static String site(String path) {
        return "http://127.0.0.1:" + SERVER.getAddress().getPort() + path;
    }

    Boolean download(String serialNum, String path, String type, String processor) {
        return download(serialNum, path, type, processor, new JSONObject());
    }

    /**
     * Builds processorParameter with a fixed originUrl of /list.html and persistence NEWS, and
     * forces proxyFlag to PROXY_CLOSE over any value in body. It asserts that the call succeeded
     * and returns its data flag.
     */
    Boolean download(String serialNum, String path, String type, String processor, JSONObject body) {
        JSONObject parameter = new JSONObject();
        parameter.put("url", site(path));
        parameter.put("originUrl", site("/list.html"));
        parameter.put("serialNum", serialNum);
        parameter.put("type", type);
        parameter.put("processorEnum", processor);
        parameter.put("persistenceEnum", "NEWS");
        body.put("proxyFlag", "PROXY_CLOSE");
        body.put("processorParameter", parameter);
        ResponseModel<Boolean> response = restTemplate.exchange("/downloader/download", HttpMethod.POST,
                new org.springframework.http.HttpEntity<>(body), new ParameterizedTypeReference<ResponseModel<Boolean>>() {
                }).getBody();
        assertTrue(response.isSuccess());
        return response.getData();
    }

    static JSONObject dealCall(String serialNum) throws InterruptedException {
        // The default wait is 20000 ms.
        return dealCall(serialNum, 20000);
    }

    static JSONObject dealCall(String serialNum, long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        // Polls in 200 ms slices until the deadline. Each non-matching call goes back to the tail
        // of the queue for other waits to find, and the method returns null if nothing matches in
        // time.
        while (System.currentTimeMillis() < end) {
            JSONObject call = DEAL_CALLS.poll(200, TimeUnit.MILLISECONDS);
            if (call != null && serialNum.equals(call.getJSONObject("processorParameter").getString("serialNum"))) {
                return call;
            }
            if (call != null) {
                DEAL_CALLS.add(call);
            }
        }
        return null;
    }

    @Test
    void listAndDetailPagesAreHandedToDealProcessor() throws InterruptedException {
        String list = UUID.randomUUID().toString();
        String detail = UUID.randomUUID().toString();
        // A list page and a detail page both go to /deal/processor with the downloaded text.
        assertTrue(download(list, "/list.html", "URL_LIST", "HTML"));
        assertTrue(download(detail, "/detail.html", "URL_DETAIL", "HTML"));

        JSONObject listCall = dealCall(list);
        assertEquals("/deal/processor", listCall.getString("path"));
        assertEquals("<html><body>页面 /list.html </body></html>", listCall.getString("pageInfo"));
        assertEquals("URL_LIST", listCall.getJSONObject("processorParameter").getString("type"));
        JSONObject detailCall = dealCall(detail);
        assertEquals("<html><body>页面 /detail.html </body></html>", detailCall.getString("pageInfo"));
    }

    @Test
    void imageIsHandedToDealImage() throws InterruptedException {
        String serialNum = UUID.randomUUID().toString();
        assertTrue(download(serialNum, "/img.png", "URL_IMAGE", "IMAGE"));

        JSONObject call = dealCall(serialNum);
        assertEquals("/deal/image", call.getString("path"));
        // The bytes must survive the Base64 round trip unchanged.
        assertArrayEquals(IMAGE, Base64.getDecoder().decode(call.getString("imageStr")));
    }

    @Test
    void failureReplyOfDealIsRetriedLikeAFailedCall() throws InterruptedException {
        // The FAIL prefix makes the local server answer the delivery with code 400.
        String page = "FAIL" + UUID.randomUUID();
        String image = "FAIL" + UUID.randomUUID();
        assertTrue(download(page, "/detail.html", "URL_DETAIL", "HTML"));
        assertTrue(download(image, "/img.png", "URL_IMAGE", "IMAGE"));
        // 一次调用加三次重试
        for (int i = 0; i < 4; i++) {
            // Each dealCall takes one matching delivery, so four separate deliveries of each item
            // must arrive, each within 20 s.
            assertEquals("/deal/processor", dealCall(page).getString("path"));
            assertEquals("/deal/image", dealCall(image).getString("path"));
        }
    }

    @Test
    void pageDownloadReturnsPageText() {
        ResponseModel<String> response = restTemplate.exchange("/downloader/pageDownload?url={url}&isProxy=true",
                HttpMethod.POST, null, new ParameterizedTypeReference<ResponseModel<String>>() {
                }, site("/page.html")).getBody();
        // The direct page download returns the text exactly as served, newline included.
        assertEquals("<html><body>页面 /page.html\n</body></html>", response.getData());

        ResponseModel<String> missing = restTemplate.exchange("/downloader/pageDownload?url={url}&isProxy=false",
                HttpMethod.POST, null, new ParameterizedTypeReference<ResponseModel<String>>() {
                }, site("/missing.html")).getBody();
        // A 404 page makes pageDownload report failure rather than succeed with empty data.
        assertFalse(missing.isSuccess());
    }

    @Test
    void unfetchablePageIsNotHandedOverAndServiceGoesOn() throws InterruptedException {
        String missing = UUID.randomUUID().toString();
        String next = UUID.randomUUID().toString();
        assertTrue(download(missing, "/missing.html", "URL_DETAIL", "HTML"));
        JSONObject noParameter = new JSONObject();
        noParameter.put("proxyFlag", "PROXY_CLOSE");
        // A request without processorParameter is accepted but answered with data false.
        assertEquals(Boolean.FALSE, restTemplate.postForObject("/downloader/download", noParameter, ResponseModel.class).getData());
        assertTrue(download(next, "/next.html", "URL_DETAIL", "HTML"));

        // Once a later item has been delivered, a second wait of 1 s confirms that the missing
        // page was never handed over.
        assertEquals("<html><body>页面 /next.html </body></html>", dealCall(next).getString("pageInfo"));
        assertNull(dealCall(missing, 1000));
    }

    @Test
    void pretreatmentNamedByRequestShapesTheDownload() throws InterruptedException {
        for (PretreatmentEnum pretreatmentEnum : PretreatmentEnum.values()) {
            // Every PretreatmentEnum value must resolve to a bean.
            assertNotNull(pretreatmentFactory.getPretreatment(pretreatmentEnum), pretreatmentEnum.name());
        }
        String kuaishou = UUID.randomUUID().toString();
        JSONObject body = new JSONObject();
        body.put("pretreatmentEnum", "KUAISHOU");
        body.put("pretreatmentParam", "{\"count\":1}");
        assertTrue(download(kuaishou, "/echo", "URL_LIST", "KUAISHOU", body));
        String baidu = UUID.randomUUID().toString();
        body.put("pretreatmentEnum", "BAIDU_SV");
        assertTrue(download(baidu, "/echo", "URL_LIST", "BAIDU_SV", body));

        JSONObject kuaishouCall = dealCall(kuaishou);
        // The first pretreatment sends pretreatmentParam unchanged as a POST body and changes the
        // type to URL_DETAIL.
        assertEquals("POST {\"count\":1}", kuaishouCall.getString("pageInfo"));
        assertEquals("URL_DETAIL", kuaishouCall.getJSONObject("processorParameter").getString("type"));
        // The second pretreatment sends a form-encoded POST whose body starts with the given feed
        // parameter.
        assertTrue(dealCall(baidu).getString("pageInfo").startsWith("POST feed=method%3Dget%26tag%3Drecommend"));
    }
}
