/*
 * Tests the utility helpers with JUnit: date shifting and parsing, JSON key updates, URL query
 * decoding and the image upload flow. The upload test starts two local servers. An in-process HTTP
 * server plays the OSS bucket and object endpoints, and a raw socket serves one image.
 * UploadImgUtil is pointed at both through properties set on it directly.
 */
package com.zennerix.spider.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.config.UploadProperties;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.StreamUtils;

class UtilsTest {

    @Test
    void getDateShiftsDaysAndRejectsBadInput() throws ParseException {
        // 2026-12-31 plus 2 days crosses the year end, so month and year rollover are checked
        // together.
        assertEquals("20270102", DateUtils.getDate("20261231", 2, "yyyyMMdd"));
        // getDate throws on unparseable input, while convertStringToDate on the next line returns
        // null instead.
        assertThrows(ParseException.class, () -> DateUtils.getDate("bad", 1, "yyyyMMdd"));
        assertNull(DateUtils.convertStringToDate("bad", "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    void jsonObjectUpdateKeepsOtherKeys() {
        // Cookie is added to an object that already holds region, and both keys are then read back
        // from the returned string.
        String json = StringHelps.updateJsonObject("{\"region\":\"01\"}", "Cookie", "a=b");
        assertEquals("a=b", StringHelps.getFromJsonObject(json, "Cookie"));
        assertEquals("01", StringHelps.getFromJsonObject(json, "region"));
        // Empty input yields null rather than an exception.
        assertNull(StringHelps.getFromJsonObject("", "Cookie"));
    }

    @Test
    void urlParamsAreDecoded() {
        // %20 must decode to a space, and the #top fragment must not leak into id's value.
        assertEquals("a b", UrlHelps.getUrlParam("http://x/p?q=a%20b&id=7#top", "q"));
        assertEquals("7", UrlHelps.getParamMap("http://x/p?q=a%20b&id=7#top").get("id"));
    }

    /**
     * OSS with no bucket yet, answering as Aliyun does (a bucket that exists can't be created again);
     * the image site keeps its connection open (HTTP/1.1) until the client closes it.
     */
    @Test
    void getOSSUrlCreatesThePublicBucketOnceAndClosesTheImageConnection() throws Exception {
        // Maps bucket name to the x-oss-acl header sent when it was created; concurrent because
        // the server handler runs off the test thread.
        Map<String, String> buckets = new ConcurrentHashMap<>();
        // Port 0 lets the OS pick a free port, read back when building the endpoint.
        HttpServer oss = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oss.createContext("/", exchange -> {
            StreamUtils.drain(exchange.getRequestBody());
            // "/images/spider/x.png" splits into bucket "images" and key "spider/x.png"; a path
            // with no key part is a bucket-level request.
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 2);
            int status = 200;
            String error = null;
            // Any object request succeeds, with an ETag header in the reply.
            if (path.length > 1 && !path[1].isEmpty()) {
                exchange.getResponseHeaders().add("ETag", "\"0\"");
            } else if ("GET".equals(exchange.getRequestMethod())) {
                status = 404;
                error = "NoSuchBucket";
            } else if (buckets.putIfAbsent(path[0], String.valueOf(exchange.getRequestHeaders().getFirst("x-oss-acl"))) != null) {
                status = 409;
                error = "BucketAlreadyExists";
            }
            // Errors use OSS's XML error shape so the client can read the code; success replies
            // have no body.
            byte[] body = error == null ? new byte[0] : ("<Error><Code>" + error + "</Code><Message>" + error
                    + "</Message><RequestId>1</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            // -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        oss.start();
        // A raw socket, so the test keeps the accepted connection and can see whether the client
        // closed it.
        try (ServerSocket site = new ServerSocket(0)) {
            CompletableFuture<Socket> image = CompletableFuture.supplyAsync(() -> {
                try {
                    Socket socket = site.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    OutputStream out = socket.getOutputStream();
                    // HTTP/1.1 with Content-Length and no Connection: close keeps the connection
                    // open, so only the client can end it.
                    out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 3\r\n\r\npng".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    return socket;
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            UploadProperties properties = new UploadProperties();
            properties.setEndPoint("http://127.0.0.1:" + oss.getAddress().getPort());
            properties.setAccessKeyId("test");
            properties.setAccessKeySecret("secret");
            properties.setBucketName("images");
            properties.setImgFileHost("http://oss/images/");
            UploadImgUtil uploadImgUtil = new UploadImgUtil();
            // No Spring context runs here, so the private field is set directly.
            ReflectionTestUtils.setField(uploadImgUtil, "uploadProperties", properties);

            String ossUrl = uploadImgUtil.getOSSUrl("http://127.0.0.1:" + site.getLocalPort() + "/a.png", "20261211");
            // Expected shape: imgFileHost, then spider/date/, a hex-and-dash id, "-spider" and the
            // source's .png extension.
            assertTrue(ossUrl.matches("http://oss/images/spider/20261211/[-0-9a-f]+-spider\\.png"), ossUrl);
            assertEquals("public-read", buckets.get("images"));
            Socket socket = image.get();
            // A connection the client left open fails with a timeout after 5 s instead of hanging
            // the test.
            socket.setSoTimeout(5000);
            // -1 means end of stream: the client closed its side.
            assertEquals(-1, socket.getInputStream().read());
            socket.close();
        } finally {
            oss.stop(0);
        }
    }
}
