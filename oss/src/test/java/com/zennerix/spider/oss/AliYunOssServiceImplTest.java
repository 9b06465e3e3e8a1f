/*
 * Checks the AliYunOssService bean from AliYunOssConfiguration end to end: an in-process HTTP site
 * serves two generated PNGs, and a python3 OSS-compatible server process writes uploaded objects
 * as files under ossDir/BUCKET/key. start() must finish before any test runs, because withOss
 * points the endpoint and file-host at the port it chose. Each test gets a fresh application
 * context. stored() maps a returned URL back to its file by removing the file-host prefix, so
 * uploads can be compared byte for byte with what the site served.
 */
package com.zennerix.spider.oss;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.oss.config.AliYunOssConfiguration;
import com.zennerix.spider.oss.model.ImageModel;
import com.zennerix.spider.oss.service.AliYunOssService;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.util.StreamUtils;

/**
 * AliYunOssServiceImpl against the OSS stand-in (stubs/oss_stub.py), started here on a free port.
 */
class AliYunOssServiceImplTest {

    /**
     * Used both as the bucket-name property and as the first directory level under ossDir, where
     * objects land.
     */
    private static final String BUCKET = "spider-test";
    /**
     * Maps a request path to PNG bytes. The site answers 404 for any other path, and the tests
     * reuse these bytes as the expected upload content.
     */
    private static final Map<String, byte[]> IMAGES = new HashMap<>();
    /**
     * This field is static, so JUnit creates one directory for the whole class. Both tests share
     * it, which is why they use distinct serials.
     */
    @TempDir
    static Path ossDir;
    private static Process oss;
    private static int ossPort;
    private static HttpServer site;

    @BeforeAll
    static void start() throws Exception {
        IMAGES.put("/photo.png", png(photo()));
        IMAGES.put("/qr.png", png(MatrixToImageWriter.toBufferedImage(
                new QRCodeWriter().encode("http://127.0.0.1/follow", BarcodeFormat.QR_CODE, 360, 360))));
        // Port 0 lets the OS choose a port, and siteUrl reads the bound port back from the server
        // address.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            byte[] body = IMAGES.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, so the 404 needs no write.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        site.start();
        ossPort = freePort();
        // The script path is relative, so it resolves only when the tests run from the module
        // directory.
        oss = new ProcessBuilder("python3", Paths.get("..", "stubs", "oss_stub.py").toString(),
                "--port", String.valueOf(ossPort), "--dir", ossDir.toString())
                .redirectErrorStream(true).redirectOutput(new File("target/oss-stub.log")).start();
        // Polls up to 100 times, 100 ms apart, so the server gets about 10 seconds to accept a
        // connection. The first successful connect returns from start().
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", ossPort)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("OSS stand-in did not start");
    }

    @AfterAll
    static void stop() {
        site.stop(0);
        oss.destroy();
    }

    /**
     * The bean is fetched by the name aliYunOssServiceImpl, so renaming it breaks every test. The
     * file-host value must match the prefix that stored() strips.
     */
    private void withOss(Consumer<AliYunOssService> test) {
        new ApplicationContextRunner().withUserConfiguration(AliYunOssConfiguration.class)
                .withPropertyValues("aliyun.oss.endpoint=http://127.0.0.1:" + ossPort,
                        "aliyun.oss.access-key-id=test", "aliyun.oss.access-key-secret=secret",
                        "aliyun.oss.bucket-name=" + BUCKET,
                        "aliyun.oss.file-host=http://127.0.0.1:" + ossPort + "/" + BUCKET + "/")
                .run(context -> test.accept(context.getBean("aliYunOssServiceImpl", AliYunOssService.class)));
    }

    @Test
    void imagesAndVideosAreStoredInTheBucket() {
        withOss(oss -> {
            String serial = UUID.randomUUID().toString();
            // The photo is 400x320 and has no QR code, so width, height and the QR flag are
            // checked against those values.
            ImageModel photo = oss.getImageInfo(siteUrl("/photo.png"), serial, true);
            assertEquals(Integer.valueOf(400), photo.getWidth());
            assertEquals(Integer.valueOf(320), photo.getHeight());
            assertFalse(photo.getQrCode());
            assertTrue(photo.getOssUrl().endsWith(".png"), photo.getOssUrl());
            // Equal bytes show the image is uploaded as fetched, without re-encoding.
            assertArrayEquals(IMAGES.get("/photo.png"), stored(photo.getOssUrl()));

            assertTrue(oss.getImageInfo(siteUrl("/qr.png"), serial, true).getQrCode());

            // The style suffix stays on the returned URL, and fetching that URL over HTTP still
            // yields the original PNG bytes.
            String head = oss.getOssUrl(siteUrl("/photo.png"), "1001", "?x-oss-process=style/head");
            assertTrue(head.endsWith("?x-oss-process=style/head"), head);
            assertArrayEquals(IMAGES.get("/photo.png"), read(head));

            byte[] video = serial.getBytes();
            String videoUrl = oss.upload(video, "/wechat/video/" + serial + ".mp4");
            // The key starts with a slash and file-host ends with one, yet exactly one slash is
            // expected between bucket and key.
            assertEquals("http://127.0.0.1:" + ossPort + "/" + BUCKET + "/wechat/video/" + serial + ".mp4", videoUrl);
            assertArrayEquals(video, stored(videoUrl));
        });
    }

    @Test
    void imageThatCannotBeFetchedIsNotUploaded() throws Exception {
        // The socket behind this port is closed on return, so nothing listens there and the
        // connection is refused.
        int closedPort = freePort();
        withOss(oss -> {
            assertNull(oss.getImageInfo(siteUrl("/missing.png"), "404", false));
            assertNull(oss.getOssUrl("http://127.0.0.1:" + closedPort + "/a.png", "refused", "?x-oss-process=style/head"));
        });
        // These checks run after the context closes: no object may exist under spider/ followed by
        // either serial.
        assertFalse(Files.exists(ossDir.resolve(BUCKET).resolve("spider/404")));
        assertFalse(Files.exists(ossDir.resolve(BUCKET).resolve("spider/refused")));
    }

    private static byte[] stored(String ossUrl) {
        // Works only for URLs that start with the file-host prefix; for a URL ending in
        // /wechat/video/x.mp4, the key becomes wechat/video/x.mp4.
        String key = ossUrl.substring(("http://127.0.0.1:" + ossPort + "/" + BUCKET + "/").length());
        try {
            return Files.readAllBytes(ossDir.resolve(BUCKET).resolve(key));
        } catch (java.io.IOException e) {
            // Wrapped in an unchecked error because the callers run inside a Consumer lambda.
            throw new AssertionError(e);
        }
    }

    private static byte[] read(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return StreamUtils.copyToByteArray(in);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String siteUrl(String path) {
        return "http://127.0.0.1:" + site.getAddress().getPort() + path;
    }

    private static BufferedImage photo() {
        BufferedImage image = new BufferedImage(400, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillOval(40, 30, 300, 260);
        g.dispose();
        return image;
    }

    private static byte[] png(BufferedImage image) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Returns an OS-chosen port after closing the socket, so the port is free but not reserved.
     */
    private static int freePort() throws java.io.IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
