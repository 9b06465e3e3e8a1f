/*
 * End-to-end tests of the site handlers: each case folder under sites holds a case.json of items,
 * rulers, type and enums next to its sample pages. seed inserts url_config, url_ruler and
 * ruler_condition rows under a serial built from KEY and the folder, and runCase posts each item
 * through MockMvc to /deal/processor with its page text. Tests then read the sharded tables and
 * the requests the app sent back to the local listener, kept in pushed. The listener is started in
 * the DynamicPropertySource method, before the context exists, so its port can feed the context's
 * properties. After each test, cleanUp deletes rows, SimHash entries and rulers recorded in
 * serials and sites during that test.
 */
package com.zennerix.spider.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.utils.DateUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The site handlers on the sample pages of test/resources/sites, posted to /deal/processor through the app;
 * one local listener serves the pages and stands in for prod-service and OSS.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class SiteHandlersTest {

    static HttpServer server;
    static String base;
    /**
     * Appended to from the listener's handler thread while the test thread reads it, hence a
     * copy-on-write list.
     */
    static final List<String[]> pushed = new CopyOnWriteArrayList<>();
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Numeric run marker put into postId, from which the comment rows' source_id is built, so
     * cleanUp finds this run's comment rows.
     */
    static final String RUN = String.valueOf(System.nanoTime() % 1000000);

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RepeatService repeatService;

    /**
     * Instance fields, so with JUnit's default instance per test method they collect only the
     * current test's cases for cleanUp.
     */
    final List<String> sites = new ArrayList<>();
    final List<String> serials = new ArrayList<>();

    @DynamicPropertySource
    static void listener(DynamicPropertyRegistry registry) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read in full on every path, both to hash object uploads and to
            // record pushes.
            byte[] body = DealJobsTest.readAll(exchange.getRequestBody());
            byte[] out = new byte[0];
            // Paths under /spider act as the object store: a request with a query gets an
            // access-control XML reply, and every one gets an ETag made from the body hash.
            if (path.startsWith("/spider")) {
                // OSS: bucket acl and put object, path style
                if (null != exchange.getRequestURI().getQuery()) {
                    out = "<AccessControlPolicy><Owner><ID>t</ID></Owner><AccessControlList><Grant>public-read</Grant></AccessControlList></AccessControlPolicy>"
                            .getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                // Each push is kept as path and raw body and answered with a success envelope
                // whose data is true.
                pushed.add(new String[]{path, new String(body, StandardCharsets.UTF_8)});
                out = "{\"code\":200,\"message\":\"ok\",\"data\":true}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            } else {
                // GET requests are served from classpath resources at the same path; a missing
                // resource leaves an empty body.
                try (InputStream in = SiteHandlersTest.class.getResourceAsStream(path)) {
                    out = null == in ? out : DealJobsTest.readAll(in);
                }
            }
            // A length of -1 tells HttpServer that no body follows, which an empty reply needs.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the prod-service client and the object store endpoint and file host at this
        // listener.
        registry.add("prod-service.ribbon.listOfServers", () -> "localhost:" + server.getAddress().getPort());
        registry.add("aliyun.oss.endpoint", () -> base);
        registry.add("aliyun.oss.file-host", () -> base + "/spider/");
    }

    /**
     * Ribbon reads its server list through Archaius, installed once per JVM over the environment of the first
     * application context; with a context of another test class first, the override points it at this listener
     */
    @BeforeEach
    void prodIsThisListener() {
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance())
                .setOverrideProperty("prod-service.ribbon.listOfServers", "localhost:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance()).clearOverrideProperty("prod-service.ribbon.listOfServers");
        server.stop(0);
    }

    static String resource(String path) throws Exception {
        // The path is normalized so items naming files in sibling folders, such as "../video/x",
        // resolve inside /sites.
        try (InputStream in = SiteHandlersTest.class.getResourceAsStream(java.nio.file.Paths.get("/sites/" + path).normalize().toString())) {
            return new String(DealJobsTest.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** sample text with its links on the listener and the accounts of this run */
    static String local(String text) {
        // null passes through; sample links are moved onto the listener, account and video ids get
        // KEY appended and postId gets RUN so each run stores fresh rows.
        return null == text ? null : text.replace("http://localhost:8000/sites/", base + "/sites/")
                .replace("binhu", "binhu" + KEY).replace("shushan", "shushan" + KEY).replace("0000bk", "0000bk" + KEY).replace("0000ck", "0000ck" + KEY)
                .replace("postId=88001", "postId=" + RUN);
    }

    /** the part of the urls that the rules of a site are found by (url_ruler.site is contained in the url) */
    static String siteOf(List<String> urls) {
        // Longest common prefix of the URLs with the scheme removed, cut back to just after the
        // last '/' or '?'. Two URLs ".../sites/A/1.html" and ".../sites/A/2.html" give
        // ".../sites/A/"; a prefix with neither character gives "".
        String site = urls.get(0).substring(urls.get(0).indexOf("://") + 3);
        for (String url : urls) {
            String u = url.substring(url.indexOf("://") + 3);
            int i = 0;
            while (i < site.length() && i < u.length() && site.charAt(i) == u.charAt(i)) {
                i++;
            }
            site = site.substring(0, i);
        }
        return site.substring(0, Math.max(site.lastIndexOf('/'), site.lastIndexOf('?')) + 1);
    }

    /** seeds the config and rules of a sample case and posts its items in order */
    JSONObject runCase(String folder, String... processorAndPersistence) throws Exception {
        // seed must run first: it stores the rulers and config the handlers read and adds the
        // serial to the case.
        JSONObject c = seed(folder, processorAndPersistence);
        JSONArray items = c.getJSONArray("items");
        // Cleared per case so a later case's assertions see only its own pushes.
        pushed.clear();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String json = item.getString("jsonObject");
            // A placeholder starting "<jsonObject after" takes the jsonObject from the first
            // detail push of the previous item, carrying a multi-page article onto its next page.
            if (null != json && json.startsWith("<jsonObject after")) {
                json = JSON.parseObject(pushes("/task/pushDetailsList").get(0)).getString("jsonObject");
                pushed.clear();
            }
            // Each post must be answered with data true.
            assertTrue(process(c.getString("serial"), folder, c, local(item.getString("url")), local(resource(folder + "/" + item.getString("file"))), local(json)));
        }
        return c;
    }

    JSONObject seed(String folder, String... processorAndPersistence) throws Exception {
        JSONObject c = JSON.parseObject(resource(folder + "/case.json"));
        String serial = "HB" + KEY + folder;
        if (processorAndPersistence.length == 2) {
            c.put("processorEnum", processorAndPersistence[0]);
            c.put("persistenceEnum", processorAndPersistence[1]);
            // With explicit enums the serial gets the persistence name, so two runs of one folder
            // in a test do not share a serial.
            serial += processorAndPersistence[1];
        }
        serials.add(serial);
        JSONArray items = c.getJSONArray("items");
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Pages are grouped by file name without extension and digits, so "list1.html" and
            // "list2.html" form one group "list".
            groups.computeIfAbsent(item.getString("file").replaceAll("\\..*|\\d", ""), k -> new ArrayList<>()).add(local(item.getString("url")));
        }
        String site = siteOf(groups.values().stream().flatMap(List::stream).collect(Collectors.toList()));
        // When the pages of all groups share no usable prefix, the site of the first group is used
        // instead.
        site = site.isEmpty() ? siteOf(groups.values().iterator().next()) : site;
        jdbc.update("INSERT INTO url_config (serial_num, url, processor_type, persistence_type, ruler_site, channel, region, status) "
                + "VALUES (?, ?, ?, ?, ?, 'local', '340100', 1)", serial, base + "/sites/" + folder + "/", c.getString("processorEnum"),
                c.getString("persistenceEnum"), site);
        for (Object o : c.getJSONArray("rulers")) {
            JSONObject r = (JSONObject) o;
            // A ruler naming a page group is stored under the site of that group's URLs; otherwise
            // under the common site.
            String rulerSite = r.containsKey("page") ? siteOf(groups.get(r.getString("page"))) : site;
            sites.add(rulerSite);
            jdbc.update("INSERT INTO url_ruler (site, type, keyword, ruler, analytical_tools, empty_flag, prefix, suffix) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    rulerSite, r.getInteger("type"), r.getString("keyword"), local(r.getString("ruler")), r.getOrDefault("analyticalTools", "REGEX"),
                    r.getIntValue("emptyFlag"), r.getString("prefix"), r.getString("suffix"));
            for (Object cond : r.getJSONArray("conditions") == null ? new JSONArray() : r.getJSONArray("conditions")) {
                // The condition attaches to the newest ruler of the site via MAX(id), which is the
                // row inserted just above.
                jdbc.update("INSERT INTO ruler_condition (ruler_id, handler, value, sort) VALUES ((SELECT MAX(id) FROM url_ruler WHERE site = ?), ?, ?, 1)",
                        rulerSite, ((JSONObject) cond).getString("handler"), ((JSONObject) cond).getString("value"));
            }
        }
        c.put("serial", serial);
        return c;
    }

    boolean process(String serial, String folder, JSONObject c, String url, String page, String json) throws Exception {
        JSONObject parameter = new JSONObject();
        parameter.put("serialNum", serial);
        parameter.put("url", url);
        parameter.put("originUrl", base + "/sites/" + folder + "/");
        parameter.put("type", c.getString("type"));
        parameter.put("processorEnum", c.getString("processorEnum"));
        parameter.put("persistenceEnum", c.getString("persistenceEnum"));
        // No jsonObject on an item is posted as an empty object.
        parameter.put("jsonObject", null == json ? "{}" : json);
        JSONObject dto = new JSONObject();
        dto.put("pageInfo", page);
        dto.put("processorParameter", parameter);
        // The endpoint's JSON envelope is parsed and its data field returned as the success flag.
        return JSON.parseObject(mvc.perform(post("/deal/processor").contentType(MediaType.APPLICATION_JSON).content(dto.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).getBooleanValue("data");
    }

    List<String> pushes(String path) {
        return pushed.stream().filter(p -> p[0].equals(path)).map(p -> p[1]).collect(Collectors.toList());
    }

    /** rows of the sharded tables (table_0..9 joined with its content table) of one serial number */
    List<Map<String, Object>> sharded(String table, String serial) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Each of the ten shards joins its row table with the content table of the same
            // number.
            rows.addAll(jdbc.queryForList("SELECT n.*, c.content FROM " + table + "_" + i + " n JOIN " + table + "_content_" + i
                    + " c ON c.news_id = n.id WHERE n.serial_num = ?", serial));
        }
        // Rows from different shards interleave, so they are sorted by id so that rows.get(0)
        // means the first stored row.
        rows.sort(java.util.Comparator.comparingLong(r -> ((Number) r.get("id")).longValue()));
        return rows;
    }

    String titles(List<Map<String, Object>> rows) {
        // Sorted and joined with "|" so comparisons do not depend on storage order.
        return rows.stream().map(r -> String.valueOf(r.get("title"))).sorted().collect(Collectors.joining("|"));
    }

    void assertTitles(List<Map<String, Object>> rows, String... titles) {
        assertEquals(java.util.Arrays.stream(titles).sorted().collect(Collectors.joining("|")), titles(rows));
    }

    @AfterEach
    void cleanUp() {
        String today = DateUtils.formatDate(new Date());
        for (String serial : serials) {
            for (String table : new String[]{"news", "wechat_news"}) {
                for (Map<String, Object> row : sharded(table, serial)) {
                    // The SimHash entries are removed so a later run of the same samples is not
                    // refused as a repeat.
                    repeatService.removeSimHash("", (String) row.get("title"), (String) row.get("content"), today);
                    // The shard is taken as id % 10, and the content row is deleted before its
                    // news row.
                    String suffix = "_" + ((Number) row.get("id")).longValue() % 10;
                    jdbc.update("DELETE FROM " + table + "_content" + suffix + " WHERE news_id = ?", row.get("id"));
                    jdbc.update("DELETE FROM " + table + suffix + " WHERE id = ?", row.get("id"));
                }
            }
            // news_wechat content rows are deleted here, by id, before the news_wechat rows go
            // with the other tables below.
            for (Map<String, Object> row : jdbc.queryForList("SELECT n.id, n.title, c.content FROM news_wechat n JOIN news_wechat_content c ON c.news_id = n.id WHERE serial_num = ?", serial)) {
                repeatService.removeSimHash("", (String) row.get("title"), (String) row.get("content"), today);
                jdbc.update("DELETE FROM news_wechat_content WHERE news_id = ?", row.get("id"));
            }
            for (String table : new String[]{"news_wechat", "work", "company", "coupon_goods", "video", "url_config"}) {
                jdbc.update("DELETE FROM " + table + " WHERE serial_num = ?", serial);
            }
        }
        for (String site : sites) {
            // Conditions are deleted before their rulers, since they are found through the ruler
            // ids.
            jdbc.update("DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site = ?)", site);
            jdbc.update("DELETE FROM url_ruler WHERE site = ?", site);
        }
        jdbc.update("DELETE FROM we_chat_account WHERE account LIKE ?", "%" + KEY + "%");
        jdbc.update("DELETE FROM news_video_comment WHERE source_id = ?", RUN + "1050001");
    }

    @ParameterizedTest
    @ValueSource(strings = {"HTML_DETAIL", "TENCENTNEWS_DETAIL", "WEIBO_DETAIL", "LIEQI_DETAIL", "YOUMEI_DETAIL", "TOUTIAO_DETAIL", "HOMETODAY_DETAIL",
            "NIANGAO_DETAIL", "KUAISHOU_DETAIL", "BAIDU_SV_DETAIL", "XIGUA_DETAIL"})
    void articlesAreStoredAsNews(String folder) throws Exception {
        runCase(folder);
        List<Map<String, Object>> rows = sharded("news", "HB" + KEY + folder);
        String content = rows.stream().map(r -> (String) r.get("content")).collect(Collectors.joining("\n"));
        switch (folder) {
            case "HTML_DETAIL":
                assertEquals("环巢湖骑行道全线贯通|老城区雨污分流改造完工", titles(rows));
                // Images must be re-hosted under the object store path, both in img_url and inside
                // the stored content.
                assertTrue(String.valueOf(rows.get(0).get("img_url")).startsWith(base + "/spider/") && content.contains("<img src=\"" + base + "/spider/"), content);
                String comment = pushes("/task/pushDetailsList").get(0);
                // The pushed jsonObject is a JSON string inside the JSON body, so its inner quotes
                // appear escaped; it must name the second stored row as comment_news_id.
                assertTrue(comment.contains("URL_COMMENT") && comment.contains("NEWSCOMMENT") && comment.contains("comment.api.163.com")
                        && comment.contains("comment_news_id\\\":" + rows.get(1).get("id")), comment);
                break;
            case "TENCENTNEWS_DETAIL":
                assertEquals("包河区新增三处口袋公园|文化馆冬季公益课开始报名", titles(rows));
                assertTrue(content.contains("<p>市文化馆冬季公益课程") && !content.contains("ORIGINAL-CNT") && content.contains("<img src=\"" + base + "/spider/"), content);
                break;
            case "WEIBO_DETAIL":
                assertEquals("合肥发布", rows.get(0).get("author"));
                assertTrue(content.contains("这一幕太暖了。 <img src=\"" + base + "/spider/"), content);
                // The deploy time must come out as the fixed string "2023-11-14 01:00:00".
                assertEquals("2023-11-14 01:00:00", rows.get(0).get("deploy_time"));
                break;
            case "TOUTIAO_DETAIL":
                assertTitles(rows, "合肥地铁5号线开始试运行", "骆岗公园开园迎客");
                assertEquals("2023-11-14 00:00:00", rows.get(0).get("deploy_time"));
                assertTrue(pushes("/task/pushDetailsList").get(0).contains("www.toutiao.com/api/comment/list/?group_id=6650000000000000001"));
                break;
            case "HOMETODAY_DETAIL":
                assertTitles(rows, "滨湖新区新增两条公交线路", "周末去哪儿：植物园菊花展");
                assertEquals("滨湖生活", rows.get(0).get("author"));
                assertTrue(String.valueOf(rows.get(1).get("img_url")).startsWith(base + "/spider/"));
                break;
            case "NIANGAO_DETAIL":
                assertTitles(rows, "奶奶的八十大寿_点赞量:66", "老同学三十年聚会_点赞量:15");
                // The stored content is a video tag whose source link has been moved onto the
                // listener.
                assertEquals("<video controls=\"controls\"><source src=\"" + base + "/sites/video/ng1001.mp4\" /></video>", rows.get(0).get("content"));
                break;
            case "KUAISHOU_DETAIL":
                assertTitles(rows, "早市的热干面_点赞量：88", "巢湖边放风筝_点赞量：12");
                assertEquals("快手小程序", rows.get(0).get("source"));
                break;
            case "BAIDU_SV_DETAIL":
                assertTitles(rows, "三河古镇的清晨_点赞量：128", "自制糖炒栗子_点赞量：56");
                assertTrue(String.valueOf(rows.get(0).get("url")).endsWith("tab=shenghuo_bd9001"));
                break;
            case "XIGUA_DETAIL":
                assertTitles(rows, "航拍合肥夜景_点赞数:300", "西瓜视频_xg2_点赞数:9");
                // The stored url keeps the sample host, unlike the links passed through local.
                assertEquals("http://localhost:8000/sites/video/xg1.mp4", rows.get(0).get("url"));
                break;
            default:
                // LIEQI, YOUMEI: page 1 pushes page 2 with the article so far, page 2 stores both pages; a page without pager is an article of one page
                assertTitles(rows, folder.startsWith("LIEQI") ? new String[]{"世界上最长寿的树有多少岁", "章鱼为什么有三颗心脏"}
                        : new String[]{"冬天为什么容易犯困", "蜂蜜为什么不容易变质"});
                assertTrue(content.contains("<img src=\"" + base + "/spider/"), content);
                assertTrue(content.contains(folder.startsWith("LIEQI") ? "没有对外公开" : "缓解冬季犯困"), content);
                assertEquals(folder.startsWith("LIEQI") ? "看天下趣闻" : "", rows.get(0).get("source"));
        }
    }

    @Test
    void weChatArticlesAndAccountsAreStored() throws Exception {
        runCase("WECHATNEWS_DETAIL");
        List<Map<String, Object>> rows = sharded("wechat_news", "HB" + KEY + "WECHATNEWS_DETAIL");
        assertEquals("滨湖区周末便民市集开市|社区食堂开到家门口", titles(rows));
        assertEquals("binhu" + KEY + "_fb", rows.get(0).get("account"));
        assertEquals("340111", rows.get(0).get("region"));
        assertEquals("滨湖发布", rows.get(1).get("source"));
        // Clears this run's rows, SimHash entries and serial list so the same pages can pass the
        // repeat check again through another handler.
        cleanUp();
        serials.clear();

        // the same pages through the HTML handler into news_wechat
        runCase("WECHATNEWS_DETAIL", "HTML", "WECHAT");
        List<Map<String, Object>> wechat = jdbc.queryForList("SELECT n.*, c.content FROM news_wechat n JOIN news_wechat_content c ON c.news_id = n.id "
                + "WHERE serial_num = ? ORDER BY n.id", "HB" + KEY + "WECHATNEWS_DETAILWECHAT");
        assertEquals("滨湖区周末便民市集开市|社区食堂开到家门口", titles(wechat));
        assertEquals("滨湖发布", wechat.get(0).get("wechat_mp"));
        assertTrue(String.valueOf(wechat.get(0).get("img_url")).startsWith(base + "/spider/"));

        runCase("WECHATACCOUNT_DETAIL");
        List<Map<String, Object>> accounts = jdbc.queryForList("SELECT * FROM we_chat_account WHERE account LIKE ? ORDER BY account", "%" + KEY + "%");
        // Two accounts of this run; ordered by account name, the first is the binhu one.
        assertEquals(2, accounts.size());
        assertEquals("binhu" + KEY + "_fb", accounts.get(0).get("account"));
        assertEquals("安徽省合肥市", accounts.get(0).get("region_name"));
        assertEquals(25, accounts.get(0).get("moth_count"));
        assertEquals(8, accounts.get(1).get("moth_count"));
    }

    @Test
    void jobsAndCompaniesAreStoredAndTheirPhoneImagesPushed() throws Exception {
        runCase("WORK_PERSISTENCE");
        List<Map<String, Object>> works = jdbc.queryForList("SELECT * FROM work WHERE serial_num = ? ORDER BY url", "HB" + KEY + "WORK_PERSISTENCE");
        assertEquals(2, works.size());
        assertEquals("仓库管理员", works.get(0).get("name"));
        assertEquals("男女不限", works.get(0).get("sex"));
        // The job row links to a company page, which is pushed as a COMPANY detail carrying the
        // job's id.
        assertEquals(base + "/sites/COMPANY_PERSISTENCE/1.html", works.get(0).get("company_url"));
        String details = String.join("\n", pushes("/task/pushDetailsList"));
        assertTrue(details.contains("COMPANY_PERSISTENCE/1.html") && details.contains("\"persistenceEnum\":\"COMPANY\"")
                && details.contains("work_id\\\":" + works.get(0).get("id")), details);
        String images = String.join("\n", pushes("/task/pushImageList"));
        // Phone and mobile fields of the job are pushed as images for text recognition, each
        // labeled by image_tess4j.
        assertTrue(images.contains("image_tess4j\\\":\\\"work_phone") && images.contains("image_tess4j\\\":\\\"work_mobile") && images.contains("img/a.png"), images);

        runCase("COMPANY_PERSISTENCE");
        List<Map<String, Object>> companies = jdbc.queryForList("SELECT * FROM company WHERE serial_num = ? ORDER BY url", "HB" + KEY + "COMPANY_PERSISTENCE");
        assertEquals(2, companies.size());
        assertEquals("合肥鑫达物流有限公司", companies.get(0).get("company_name"));
        // Longitude is compared as the string "117.3102".
        assertEquals("117.3102", companies.get(0).get("longitude"));
        images = String.join("\n", pushes("/task/pushImageList"));
        assertTrue(images.contains("image_tess4j\\\":\\\"company_phone") && images.contains("company_id\\\":" + companies.get(1).get("id"))
                && images.contains("company_mobile"), images);
    }

    @Test
    void videosCouponsAndPearCommentsAreStored() throws Exception {
        runCase("DOUYIN_DETAIL");
        // Read before the next case, because runCase clears pushed.
        String comments = String.join("\n", pushes("/task/pushDetailsList"));
        runCase("TIKTOK_DETAIL");
        // LIKE spans the serials of both cases, ordered by video_id, so both video sets are in one
        // list.
        List<Map<String, Object>> videos = jdbc.queryForList("SELECT * FROM video WHERE serial_num LIKE ? ORDER BY video_id", "HB" + KEY + "%");
        assertEquals("v0200c3a0000bk" + KEY + "1,v0200c3a0000bk" + KEY + "2,v0300d4b0000ck" + KEY + "1,v0300d4b0000ck" + KEY + "2,v0300d4b0000ck" + KEY + "3",
                videos.stream().map(v -> (String) v.get("video_id")).collect(Collectors.joining(",")));
        assertEquals(Arrays.asList(230, 1024, 560, 77, 9), videos.stream().map(v -> v.get("zan")).collect(Collectors.toList()));
        assertEquals("1.33", videos.get(1).get("width_ratio"));
        // The fifth video has no width ratio, and it stays null.
        assertNull(videos.get(4).get("width_ratio"));
        assertEquals("今日头条小视频,抖音", videos.get(1).get("source") + "," + videos.get(2).get("source"));
        assertTrue(comments.contains("is.snssdk.com/article/v4/tab_comments/?group_id=6651000000000000002") && comments.contains("VIDEOCOMMENT")
                && comments.contains("comment_news_id\\\":" + videos.get(1).get("id")), comments);

        runCase("PEARVIDEO_DETAIL");
        List<Map<String, Object>> pear = jdbc.queryForList("SELECT * FROM news_video_comment WHERE source_id = ? ORDER BY id", RUN + "1050001");
        assertEquals("晨跑的阿杰,小鹿,江城观察,巢湖边的风,老周", pear.stream().map(p -> (String) p.get("nickname")).collect(Collectors.joining(",")));
        // The second comment is a reply to the first, linked through parent_id.
        assertEquals(pear.get(0).get("id"), pear.get(1).get("parent_id"));
        // The page shows no year, so the current year is expected.
        assertEquals(DateUtils.format("yyyy") + "-11-14 07:50", String.valueOf(pear.get(0).get("deploy_time")).replace('T', ' ').substring(0, 16));

        runCase("DATAOKE_DETAIL");
        Map<String, Object> goods = jdbc.queryForMap("SELECT * FROM coupon_goods WHERE serial_num = ? AND item_id = 101", "HB" + KEY + "DATAOKE_DETAIL");
        assertEquals(12000, goods.get("total_sales"));
        assertEquals("双层真空，保温十二小时", goods.get("recommend_words"));
        assertEquals("2023-11-30 23:59:59", String.valueOf(goods.get("effective_end_time")).replace('T', ' ').substring(0, 19));
        // The coupon link must carry the activity id, pid and item id of the sample.
        assertTrue(String.valueOf(goods.get("coupon_url")).contains("activityId=ab12cd34&pid=mm_PID_PLACEHOLDER&itemId=600000000101"));
        assertEquals("家用折叠晾衣架落地", jdbc.queryForObject("SELECT goods_title FROM coupon_goods WHERE serial_num = ? AND item_id = 102", String.class,
                "HB" + KEY + "DATAOKE_DETAIL"));
    }

    /** a page missing what the handler needs, posted in place of the first sample item */
    void missing(String folder, String page) throws Exception {
        // Only seeds the case; a single page goes in place of the first item.
        JSONObject c = seed(folder);
        pushed.clear();
        assertTrue(process(c.getString("serial"), folder, c, local(c.getJSONArray("items").getJSONObject(0).getString("url")), page, "{}"));
        // No push may follow a failed page.
        assertEquals(0, pushed.size());
    }

    @Test
    void pagesMissingWhatTheHandlerNeedsEndInItsErrorPath(CapturedOutput output) throws Exception {
        missing("HTML_DETAIL", "<html><body><div class=\"content\">没有标题的页面，没有标题的页面，没有标题的页面。</div></body></html>");
        // Asserts that the required-field error for the title keyword is logged.
        assertTrue(output.getOut().contains("that content can't be empty is empty-->keyword:title"));
        missing("WEIBO_DETAIL", "<script>var $render_data = [{\"status\": {\"text\": \"转发\", \"retweeted_status\": {\"id\": 1}}}][0] || {};</script>");
        missing("LIEQI_DETAIL", "<html><h1 class=\"title\">没有页码</h1></html>");
        // The error line must name the content keyword and the page-1 URL.
        assertTrue(Pattern.compile("非空字段解析为空-->keyword:content,[^\n]*url:http://www.lieqi.com/a/20231114/1001.html\\?page=1").matcher(output.getOut()).find());
        missing("YOUMEI_DETAIL", "<html><div class=\"content\">没有标题的第一页</div><div class=\"pager\" data-count=\"2\" data-page=\"1\">"
                + "<a class=\"next\" href=\"http://www.youmeitu.com/a/1002_2.html\">下一页</a></div></html>");
        missing("WECHATNEWS_DETAIL", "<html><body><img id=\"verify_img\" /></body></html>");
        assertTrue(output.getOut().contains("页面包含验证码"));
        missing("TIKTOK_DETAIL", "{\"aweme_list\":[]}");
        assertTrue(output.getOut().contains("【抖音解析】解析视频为空"));
        missing("DATAOKE_DETAIL", "<div class=\"goods-item\"><a class=\"goods-link\" href=\"http://www.dataoke.com/item?id=103\">无销量</a></div>");
        missing("XIGUA_DETAIL", "{\"data\":[{\"content\":\"{\\\"title\\\":\\\"无视频\\\",\\\"publish_time\\\":\\\"1699920000\\\"}\"}]}");
        for (String folder : new String[]{"HTML_DETAIL", "WEIBO_DETAIL", "LIEQI_DETAIL", "YOUMEI_DETAIL", "XIGUA_DETAIL"}) {
            // None of the failed pages may leave a row.
            assertEquals(0, sharded("news", "HB" + KEY + folder).size());
        }
        assertEquals(0, sharded("wechat_news", "HB" + KEY + "WECHATNEWS_DETAIL").size());
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM video WHERE serial_num = ?", Integer.class, "HB" + KEY + "TIKTOK_DETAIL"));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM coupon_goods WHERE serial_num = ?", Integer.class, "HB" + KEY + "DATAOKE_DETAIL"));
        // and the service goes on serving
        runCase("HTML_DETAIL");
        assertEquals(2, sharded("news", "HB" + KEY + "HTML_DETAIL").size());
    }
}
