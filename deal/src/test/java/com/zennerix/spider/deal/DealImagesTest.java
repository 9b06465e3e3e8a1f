/*
 * Integration tests that post JSON to /deal/image and /deal/processor through MockMvc, then check
 * database rows and the files written by a local object-store process. A JDK HttpServer on a
 * random port serves the byte arrays in files by request path and answers 404 for anything else. A
 * python3 stub is started on its own free port with a temporary directory, and both addresses
 * reach the aliyun.oss properties before the context starts. Every row, rule and cache entry
 * carries the random KEY, which stop uses to delete them after all tests.
 */
package com.zennerix.spider.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.deal.usability.VideoProcessor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * Images, avatars and WeChat videos copied to the OSS stand-in (stubs/oss_stub.py, started here), and the phone
 * number images of a job read by Tess4J; the crawled site is a local listener. The context is closed afterwards:
 * Ribbon reads its servers from the Archaius configuration of the first context, which a cached one would keep.
 */
@SpringBootTest
@AutoConfigureMockMvc
@DirtiesContext
class DealImagesTest {

    /**
     * Eight random characters put into serials, URLs, titles and accounts, so cleanup by KEY
     * touches only this run's data.
     */
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Maps served paths to bodies; a concurrent map because the server thread reads while the test
     * thread writes.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    static HttpServer server;
    static Process oss;
    static Path ossDir;
    static String base;
    static String ossHost;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RedisClient redisClient;
    @Autowired
    VideoProcessor videoProcessor;

    /**
     * Runs before the application context is built, so both listeners must be up here for their
     * addresses to reach the properties.
     */
    @DynamicPropertySource
    static void listeners(DynamicPropertyRegistry registry) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = files.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer there is no body, used for 404; a 200 sends exactly
            // the stored bytes.
            exchange.sendResponseHeaders(null == out ? 404 : 200, null == out ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(null == out ? new byte[0] : out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + KEY;

        int port;
        // Port 0 picks a free port, released again at once so the stub process can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ossDir = Files.createTempDirectory("deal-oss");
        // The stub script path is relative to the module directory, one level up; its output goes
        // to target/oss-stub.log.
        oss = new ProcessBuilder("python3", Paths.get("..", "stubs", "oss_stub.py").toString(), "--port", String.valueOf(port),
                "--dir", ossDir.toString()).redirectErrorStream(true).redirectOutput(new File("target/oss-stub.log")).start();
        // Polls up to 100 times at 100 ms, about 10 seconds, until the stub accepts a connection;
        // if it never does, the loop ends without error.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        ossHost = "http://127.0.0.1:" + port + "/spider/";
        registry.add("aliyun.oss.endpoint", () -> "http://127.0.0.1:" + port);
        registry.add("aliyun.oss.file-host", () -> ossHost);
    }

    @AfterAll
    static void stop(@Autowired JdbcTemplate jdbc, @Autowired RedisClient redisClient) {
        server.stop(0);
        oss.destroy();
        FileSystemUtils.deleteRecursively(ossDir.toFile());
        // News data is split over tables with suffix 0 to 9; comments and content are deleted
        // first because they are found through ids in the news table.
        for (int i = 0; i < 10; i++) {
            jdbc.update("DELETE FROM news_comment_" + i + " WHERE source_id IN (SELECT id FROM news_" + i + " WHERE url LIKE ?)", base + "/%");
            jdbc.update("DELETE FROM news_content_" + i + " WHERE news_id IN (SELECT id FROM news_" + i + " WHERE url LIKE ?)", base + "/%");
            jdbc.update("DELETE FROM news_" + i + " WHERE url LIKE ?", base + "/%");
        }
        // Same order here: content is found through the news_wechat ids, so it must go before
        // those rows.
        jdbc.update("DELETE FROM news_wechat_content WHERE news_id IN (SELECT id FROM news_wechat WHERE title LIKE ?)", "%" + KEY);
        jdbc.update("DELETE FROM news_wechat WHERE title LIKE ?", "%" + KEY);
        jdbc.update("DELETE FROM work WHERE url LIKE ?", base + "/%");
        jdbc.update("DELETE FROM we_chat_account WHERE account = ?", KEY);
        // Rulers match on a site containing /KEY/, which seed builds from base.
        jdbc.update("DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site LIKE ?)", "%/" + KEY + "/%");
        jdbc.update("DELETE FROM url_ruler WHERE site LIKE ?", "%/" + KEY + "/%");
        jdbc.update("DELETE FROM url_config WHERE serial_num LIKE ?", "%" + KEY);
        redisClient.hdel("VIDEO:WECHATNEWS", "v" + KEY);
    }

    /**
     * Draws black 22-point sans-serif text at x=10, baseline y=28, on a white canvas and returns
     * the PNG bytes, used both as OCR input and as files to copy.
     */
    static byte[] png(String text, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 22));
        g.drawString(text, 10, 28);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** a url_config for the serial and its rules (type, keyword, regex rule, empty flag) on the site {base}/{dir}/ */
    void seed(String serial, String dir, String processor, String persistence, Object[][] rulers) {
        String site = base.substring("http://".length()) + "/" + dir + "/";
        jdbc.update("INSERT INTO url_config (serial_num, url, processor_type, persistence_type, ruler_site, channel, region, status) "
                + "VALUES (?, ?, ?, ?, ?, 'local', '330100', 1)", serial, base + "/" + dir + "/list.html", processor, persistence, site);
        for (Object[] r : rulers) {
            jdbc.update("INSERT INTO url_ruler (site, type, keyword, ruler, analytical_tools, empty_flag) VALUES (?, ?, ?, ?, 'REGEX', ?)",
                    site, r[0], r[1], r[2], r[3]);
        }
    }

    /**
     * Builds the parameter JSON inside a DealDto-shaped body, posts it to path and parses the
     * reply, whose code and data fields the tests read.
     */
    JSONObject deal(String path, String serial, String dir, String page, String type, String processor, String persistence,
                    String jsonObject, String pageInfo, String imageStr) throws Exception {
        JSONObject parameter = new JSONObject();
        parameter.put("serialNum", serial);
        parameter.put("url", page);
        parameter.put("originUrl", base + "/" + dir + "/list.html");
        parameter.put("type", type);
        parameter.put("processorEnum", processor);
        parameter.put("persistenceEnum", persistence);
        // jsonObject goes in as a string, not as nested JSON.
        parameter.put("jsonObject", jsonObject);
        JSONObject dto = new JSONObject();
        dto.put("pageInfo", pageInfo);
        dto.put("imageStr", imageStr);
        dto.put("processorParameter", parameter);
        return JSON.parseObject(mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(dto.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    List<Path> ossFiles(String folder) throws Exception {
        // Files the stub wrote under spider/spider/<folder>; a folder that was never created gives
        // an empty list.
        Path dir = ossDir.resolve("spider").resolve("spider").resolve(folder);
        if (!Files.isDirectory(dir)) {
            return java.util.Collections.emptyList();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.collect(Collectors.toList());
        }
    }

    @Test
    void phoneImagesOfAStoredJobAreReadIntoItsRowAndAnUnreadableImageIsRefused() throws Exception {
        // A random id from 900000000000 to 900099999999, since nextInt(100000000) gives 0 to
        // 99999999.
        long id = 900000000000L + new java.util.Random().nextInt(100000000);
        jdbc.update("INSERT INTO work (id, serial_num, url, name, status) VALUES (?, ?, ?, '仓库管理员', 1)", id, "W" + KEY, base + "/work/w1.html");
        String[][] images = {{"work_phone", "0571-88776655"}, {"work_mobile", "13812345678"}};
        for (String[] image : images) {
            // the image task as WorkPersistenceServiceImpl pushes it, handed back by download-service with the image bytes
            String jsonObject = "{\"work_id\":" + id + ",\"image_tess4j\":\"" + image[0] + "\"}";
            // Image tasks carry no pageInfo; imageStr is the Base64 PNG of the digits.
            JSONObject result = deal("/deal/image", "W" + KEY, "work", base + "/" + image[0] + ".png", "URL_IMAGE", "HTML", "WORK",
                    jsonObject, null, Base64.getEncoder().encodeToString(png(image[1], 260, 40)));
            assertTrue(result.getBooleanValue("data"), result.toJSONString());
        }
        Map<String, Object> row = jdbc.queryForMap("SELECT phone, mobile FROM work WHERE id = ?", id);
        assertEquals("0571-88776655", row.get("phone"));
        assertEquals("13812345678", row.get("mobile"));

        // HTML bytes are valid Base64 once encoded but are no image, so ImageIO returns null and
        // the call fails with 400.
        JSONObject broken = deal("/deal/image", "W" + KEY, "work", base + "/gone.png", "URL_IMAGE", "HTML", "WORK",
                "{\"work_id\":" + id + ",\"image_tess4j\":\"work_phone\"}", null,
                Base64.getEncoder().encodeToString("<html>404</html>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(400, broken.getIntValue("code"), broken.toJSONString());
        // Without image_tess4j the task is refused even though the image is readable.
        assertEquals(400, deal("/deal/image", "W" + KEY, "work", base + "/phone.png", "URL_IMAGE", "HTML", "WORK", "{\"work_id\":" + id + "}",
                null, Base64.getEncoder().encodeToString(png("0571-88776600", 260, 40))).getIntValue("code"));
        // Neither refused call changed the phone stored earlier.
        assertEquals("0571-88776655", jdbc.queryForObject("SELECT phone FROM work WHERE id = ?", String.class, id));
    }

    @Test
    void articleImagesAndCommentAvatarsAreCopiedToOssAndAnImageThatCannotBeFetchedIsDropped() throws Exception {
        String serial = "N" + KEY;
        seed(serial, "news", "HTML", "NEWS", new Object[][]{
                {2, "title", "1_@_<h1 class=\"title\">(.*?)</h1>", 1},
                {2, "content", "1_@_<div class=\"content\">([\\s\\S]*?)</div>", 1},
                {2, "img_url", "1_@_<img[^>]*? src=\"(.*?)\"", 0},
                {2, "comment_html", "1_@_<div class=\"comments\">([\\s\\S]*?)<!--/comments-->", 0},
                {3, "comment_module", "0_@_<div class=\"cmt\">.*?</div>", 0},
                {3, "comment_content", "1_@_<p class=\"txt\">(.*?)</p>", 1},
                {3, "comment_head", "1_@_<img class=\"head\" src=\"(.*?)\"", 0}});
        // a.png and b.png carry different drawn text, so the first stored file can be matched to
        // a.png by its bytes.
        files.put("/" + KEY + "/a.png", png("A " + KEY, 400, 400));
        files.put("/" + KEY + "/b.png", png("B " + KEY, 400, 400));
        files.put("/" + KEY + "/head.png", png("H", 60, 60));
        // gone(1).png is not in files, so the local server answers 404 for it.
        String page = "<h1 class=\"title\">公园开放" + KEY + "</h1><div class=\"content\"><p>" + UUID.randomUUID() + " " + UUID.randomUUID()
                + "</p><p><img src=\"" + base + "/a.png\"></p><p><img src=\"" + base + "/b.png\"></p><p><img src=\"" + base + "/gone(1).png\"></p></div>"
                + "<div class=\"comments\"><div class=\"cmt\"><img class=\"head\" src=\"" + base + "/head.png\"><p class=\"txt\">好</p></div><!--/comments-->";
        JSONObject result = deal("/deal/processor", serial, "news", base + "/news/n1.html", "URL_DETAIL", "HTML", "NEWS", "{}", page, null);
        assertTrue(result.getBooleanValue("data"), result.toJSONString());

        Map<String, Object> row = null;
        // The news row is in one of ten suffix tables; each is tried until the URL is found, and
        // its suffix is kept for the comment table.
        for (int i = 0; i < 10 && null == row; i++) {
            List<Map<String, Object>> rows = jdbc.queryForList("SELECT n.id, n.img_url, c.content, " + i + " AS suffix FROM news_" + i
                    + " n JOIN news_content_" + i + " c ON c.news_id = n.id WHERE n.url = ?", base + "/news/n1.html");
            row = rows.isEmpty() ? null : rows.get(0);
        }
        String content = String.valueOf(row.get("content"));
        List<Path> images = ossFiles(serial);
        // Only a.png and b.png are stored; the 404 image leaves no file.
        assertEquals(2, images.size(), content);
        for (Path image : images) {
            assertTrue(content.contains("<img src=\"" + ossHost + "spider/" + serial + "/" + image.getFileName() + "\">"), content);
            assertTrue(String.valueOf(row.get("img_url")).contains(image.getFileName() + "?x-oss-process=style/thumbnail"));
        }
        // No address of the crawled site remains, so the missing image's tag was removed as well.
        assertFalse(content.contains(base), content);
        // The stored file whose name comes first in the content must hold a.png's bytes, matching
        // page order.
        Path first = images.stream().min(Comparator.comparingInt(p -> content.indexOf(p.getFileName().toString()))).get();
        assertArrayEquals(files.get("/" + KEY + "/a.png"), Files.readAllBytes(first));

        String head = jdbc.queryForObject("SELECT auth_img FROM news_comment_" + row.get("suffix") + " WHERE source_id = ?", String.class, row.get("id"));
        // Avatars go into a folder named by the news id and carry the head style suffix.
        List<Path> heads = ossFiles(String.valueOf(row.get("id")));
        assertEquals(ossHost + "spider/" + row.get("id") + "/" + heads.get(0).getFileName() + "?x-oss-process=style/head", head);
        assertArrayEquals(files.get("/" + KEY + "/head.png"), Files.readAllBytes(heads.get(0)));
    }

    @Test
    void weChatVideoWithinTheLimitsIsCopiedToOssInPlaceOfItsPlayer() throws Exception {
        String serial = "X" + KEY;
        seed(serial, "wechat", "WECHAT", "WECHAT", new Object[][]{
                {2, "title", "1_@_<h2 class=\"rich_media_title\">(.*?)</h2>", 1},
                {2, "content", "1_@_id=\"js_content\">([\\s\\S]*?)</div>", 1},
                {2, "wechat_mp", "1_@_<a id=\"js_name\">(.*?)</a>", 0}});
        // The account row must exist; its id is passed in jsonObject.
        jdbc.update("INSERT INTO we_chat_account (name, account, region_code, channel, status) VALUES ('滨湖发布', ?, '340111', 'news', 1)", KEY);
        Long account = jdbc.queryForObject("SELECT id FROM we_chat_account WHERE account = ?", Long.class, KEY);
        // Only the small video has a file to serve.
        files.put("/" + KEY + "/video/v" + KEY + ".mp4", UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        JSONObject video = new JSONObject();
        for (String vid : new String[]{"v" + KEY, "big" + KEY}) {
            // The fs value is the size compared with the upload limit: 1048576 (1 MiB) for the
            // small video, 999999999999 for the big one.
            String size = vid.startsWith("big") ? "999999999999" : "1048576";
            video.put(vid, "zxt({\"vl\":{\"vi\":[{\"fn\":\"" + vid + ".mp4\",\"fvkey\":\"K\",\"fs\":\"" + size + "\",\"td\":\"15.2\",\"ul\":{\"ui\":"
                    + "[{\"url\":\"http://127.0.0.1:1/\"},{\"url\":\"" + base + "/video/\"}]}}]}})");
        }
        String page = "<h2 class=\"rich_media_title\">社区食堂" + KEY + "</h2><a id=\"js_name\">滨湖发布</a><div id=\"js_content\"><p>" + UUID.randomUUID()
                + " " + UUID.randomUUID() + "</p><iframe class=\"video_iframe\" data-src=\"https://v.qq.com/iframe/preview.html?vid=v" + KEY
                + "&amp;width=500\"></iframe><iframe class=\"video_iframe\" data-src=\"https://v.qq.com/iframe/preview.html?vid=big" + KEY
                + "\"></iframe></div>";
        String jsonObject = "{\"region_code\":\"340111\",\"channel\":\"news\",\"id\":" + account + ",\"video\":" + video + "}";
        deal("/deal/processor", serial, "wechat", base + "/wechat/x1.html", "URL_DETAIL", "WECHAT", "WECHAT", jsonObject, page, null);

        String content = jdbc.queryForObject("SELECT c.content FROM news_wechat n JOIN news_wechat_content c ON c.news_id = n.id WHERE n.title = ?",
                String.class, "社区食堂" + KEY);
        // The cached URL for v+KEY under VIDEO:WECHATNEWS, minus the ossHost wechat/video/ prefix,
        // gives the stored file name.
        Path mp4 = ossDir.resolve("spider/wechat/video/" + redisClient.hGet("VIDEO:WECHATNEWS", "v" + KEY).substring((ossHost + "wechat/video/").length()));
        assertTrue(content.contains("<source src=\"" + ossHost + "wechat/video/" + mp4.getFileName() + "\""), content);
        assertArrayEquals(files.get("/" + KEY + "/video/v" + KEY + ".mp4"), Files.readAllBytes(mp4));
        // the video over video.upload.max-size is left alone
        try (Stream<Path> videos = Files.list(mp4.getParent())) {
            assertEquals(1, videos.count());
        }
        assertFalse(content.contains("big" + KEY + ".mp4"), content);
        // no address or no cache key: nothing is fetched or stored
        assertNull(videoProcessor.upload("", "VIDEO:WECHATNEWS", "none" + KEY));
        assertNull(videoProcessor.upload(base + "/video/v" + KEY + ".mp4", "", "v" + KEY));
    }
}
