/*
 * Runs the crawl and content jobs through the whole application with MockMvc, against a local
 * listener that serves the crawled pages and records every task pushed to prod-service. `seed`
 * stores one url_config row and its rulers under a site and serial made unique by `KEY`, so rows
 * from other runs never match. Most tests call `seed` first. Each test posts a page or request and
 * then checks the JSON answer, the pushed tasks or the stored rows. `cleanUp` deletes this run's
 * rows after the class, children before parents.
 */
package com.zennerix.spider.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.deal.dal.service.UrlRulerService;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * The jobs of deal-service through the real application; prod-service and the crawled site are one local listener.
 */
@SpringBootTest
@AutoConfigureMockMvc
class DealJobsTest {

    /**
     * Created in `prod` before the application context starts, so its port can be handed to the
     * context as the prod-service address.
     */
    static HttpServer server;
    /**
     * Each POST the listener receives, as "path body"; tests clear it before the call whose pushes
     * they inspect.
     */
    static final List<String> pushed = new CopyOnWriteArrayList<>();
    /**
     * Path to HTML served by the listener and also posted as `pageInfo`; a path with no entry
     * yields an empty page.
     */
    static final Map<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Eight characters of a random UUID, appended to paths, titles and accounts so this run's rows
     * can be found and deleted by pattern.
     */
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);
    static String base;
    /**
     * Host, port and run key without a scheme; stored as the ruler site of the config and of every
     * ruler.
     */
    static String site;
    /**
     * Serial number of the seeded config; `seed` checks it to insert the rows only once.
     */
    static String serial = "T" + KEY;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RedisClient redisClient;
    @Autowired
    UrlRulerService urlRulerService;

    /**
     * Runs before the context is built, so the listener is up and its port is known when the
     * prod-service server list is registered.
     */
    @DynamicPropertySource
    static void prod(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 asks the system for a free port, so parallel or repeated runs do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] out;
            // A POST is a pushed task: it is recorded and answered with a success envelope whose
            // data is true.
            if ("POST".equals(exchange.getRequestMethod())) {
                pushed.add(path + " " + new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                out = "{\"code\":200,\"message\":\"ok\",\"data\":true}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
            } else {
                // A GET serves the page for the path, or an empty body when the path is unknown.
                out = pages.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            }
            // An empty body is sent as 404 with length -1, which tells HttpServer no body follows;
            // the write of zero bytes below then adds nothing.
            exchange.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        site = "127.0.0.1:" + server.getAddress().getPort() + "/" + KEY + "/";
        // Points the client load balancer of prod-service at the listener, so pushes from the
        // application land in `pushed`.
        registry.add("prod-service.ribbon.listOfServers", () -> "localhost:" + server.getAddress().getPort());
    }

    /**
     * Copies the stream into a byte array 4096 bytes at a time until `read` returns no more bytes.
     */
    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @BeforeAll
    static void pagesOfTheSite() {
        // The list page holds two item links (the second with a "#c" fragment), one category link
        // and one next link, one per list rule.
        pages.put("/" + KEY + "/list.html", "<ul><li><a class=\"item\" href=\"/" + KEY + "/a1.html\">1</a></li>"
                + "<li><a class=\"item\" href=\"/" + KEY + "/a2.html#c\">2</a></li></ul><a class=\"cat\" href=\"/" + KEY + "/sport.html\">s</a>"
                + "<a class=\"next\" href=\"/" + KEY + "/list2.html\">next</a>");
        // The title and text carry `KEY`, and `article` adds random text, so duplicate checks
        // never match an article from an earlier run.
        pages.put("/" + KEY + "/a1.html", article("河道清淤工程完工" + KEY, "城东河道清淤工程今天完工，河道蓄水能力明显提升，沿岸居民出行环境得到改善。" + KEY));
        pages.put("/" + KEY + "/a2.html", article("图书馆延长开放" + KEY, "社区图书馆从下周起每天开放到晚上九点，周末照常开放，并新增自习座位五十个。" + KEY));
    }

    /** a text of its own, far from the texts of other runs for the SimHash check */
    static String unique() {
        // Three random UUIDs, about 110 characters of text no other run shares.
        return UUID.randomUUID() + " " + UUID.randomUUID() + " " + UUID.randomUUID();
    }

    /**
     * Wraps the title and text in the markup the seeded detail and comment rules select: h1.title,
     * div.author, div.content and two div.comment blocks.
     */
    static String article(String title, String text) {
        text = text + unique();
        return "<html><body><h1 class=\"title\">" + title + "</h1><div class=\"author\">记者 王明</div><div class=\"content\"><p>" + text
                + "</p></div><div class=\"comments\"><div class=\"comment\"><span class=\"nick\">老张</span><p class=\"text\">好消息</p></div>"
                + "<div class=\"comment\"><span class=\"nick\">小李</span><p class=\"text\">支持</p></div></div></body></html>";
    }

    /**
     * Safe to call from every test: the count guard makes the first call insert the rows and every
     * later call in the class return at once.
     */
    void seed() {
        if (jdbc.queryForObject("SELECT COUNT(*) FROM url_config WHERE serial_num = ?", Integer.class, serial) > 0) {
            return;
        }
        // One HTML/NEWS config whose start URL is the served list page and whose ruler site is
        // `site`, tying the rulers below to it.
        jdbc.update("INSERT INTO url_config (serial_num, url, processor_type, persistence_type, ruler_site, channel, region, status) "
                + "VALUES (?, ?, 'HTML', 'NEWS', ?, 'local', '330100', 1)", serial, base + "/" + KEY + "/list.html", site);
        // Type 1 rules read the list page: the next-page and category links by regex, the item
        // links by Jsoup; each gets a "prefix" condition with `base` for its links.
        ruler(1, "url_next_list", "1_@_<a class=\"next\" href=\"(.*?)\"", "REGEX", "prefix", base);
        ruler(1, "url_list", "1_@_<a class=\"cat\" href=\"(.*?)\"", "REGEX", "prefix", base);
        ruler(1, "url_detail", "[{\"match\":\"a.item\",\"attribute\":\"href\",\"returnType\":\"TEXT\"}]", "JSOUP", "prefix", base);
        // Type 2 rules read the detail page; only title and content are marked by `empty_flag` in
        // `ruler`.
        ruler(2, "title", "[{\"match\":\"h1.title\",\"returnType\":\"TEXT\"}]", "JSOUP", null, null);
        ruler(2, "content", "[{\"match\":\"div.content\",\"returnType\":\"HTML\"}]", "JSOUP", null, null);
        // The detail test expects the stored author to be "王明", without the leading "记者 " of the
        // page, through this replace condition.
        ruler(2, "author", "1_@_<div class=\"author\">(.*?)</div>", "REGEX", "replace", "记者 _=_");
        ruler(2, "comment_html", "[{\"match\":\"div.comments\",\"returnType\":\"HTML\"}]", "JSOUP", null, null);
        // Type 3 rules split the comment block into single comments and read the content and
        // nickname of each.
        ruler(3, "comment_module", "[{\"match\":\"div.comment\",\"returnType\":\"HTML\"}]", "JSOUP", null, null);
        ruler(3, "comment_content", "[{\"match\":\"p.text\",\"returnType\":\"TEXT\"}]", "JSOUP", null, null);
        ruler(3, "comment_nickname", "[{\"match\":\"span.nick\",\"returnType\":\"TEXT\"}]", "JSOUP", null, null);
    }

    /**
     * Inserts one rule for `site`; when a handler is given, adds one condition with sort 1 on that
     * rule. The rule id is read back with MAX(id) for the site, so the rule just inserted must
     * have the highest id.
     */
    void ruler(int type, String keyword, String ruler, String tools, String handler, String value) {
        jdbc.update("INSERT INTO url_ruler (site, type, keyword, ruler, analytical_tools, empty_flag) VALUES (?, ?, ?, ?, ?, ?)",
                site, type, keyword, ruler, tools, "title".equals(keyword) || "content".equals(keyword) ? 1 : 0);
        if (null != handler) {
            Long id = jdbc.queryForObject("SELECT MAX(id) FROM url_ruler WHERE site = ?", Long.class, site);
            jdbc.update("INSERT INTO ruler_condition (ruler_id, handler, value, sort) VALUES (?, ?, ?, 1)", id, handler, value);
        }
    }

    /** Archaius keeps the settings of the first application context of the run: this listener overrides them while the class runs */
    @BeforeEach
    void prodIsTheListener() {
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance())
                .setOverrideProperty("prod-service.ribbon.listOfServers", "localhost:" + server.getAddress().getPort());
    }

    /**
     * Stops the listener and drops the Archaius override, so later test classes do not keep a
     * closed port as prod-service.
     */
    @AfterAll
    static void stop() {
        server.stop(0);
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance()).clearOverrideProperty("prod-service.ribbon.listOfServers");
    }

    /**
     * Spring's JUnit extension injects the JdbcTemplate into this static method. Each of the ten
     * news shards, suffixes 0 to 9, loses its comments and content before its news rows, because
     * the subqueries need the news ids. Rule conditions go before their rules for the same reason.
     */
    @AfterAll
    static void cleanUp(@Autowired JdbcTemplate jdbc) {
        for (int i = 0; i < 10; i++) {
            jdbc.update("DELETE FROM news_comment_" + i + " WHERE source_id IN (SELECT id FROM news_" + i + " WHERE url LIKE ?)", base + "/" + KEY + "/%");
            jdbc.update("DELETE FROM news_content_" + i + " WHERE news_id IN (SELECT id FROM news_" + i + " WHERE url LIKE ?)", base + "/" + KEY + "/%");
            jdbc.update("DELETE FROM news_" + i + " WHERE url LIKE ?", base + "/" + KEY + "/%");
        }
        jdbc.update("DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site = ?)", site);
        jdbc.update("DELETE FROM url_ruler WHERE site = ?", site);
        jdbc.update("DELETE FROM url_config WHERE serial_num = ?", serial);
        jdbc.update("DELETE FROM we_chat_account WHERE account LIKE ?", KEY + "%");
    }

    /**
     * Reads the body as UTF-8 so the Chinese text in answers is decoded right.
     */
    JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /**
     * Shorthand for a task with the HTML processor type.
     */
    JSONObject processor(String page, String type) throws Exception {
        return processor(page, type, "HTML");
    }

    /**
     * Builds the task as the crawler would send it, with the served page inlined as `pageInfo`, so
     * the application does not fetch it. A path with no page posts an empty `pageInfo`. A null
     * `processorEnum` leaves the key out of the JSON, since fastjson omits null values by default.
     */
    JSONObject processor(String page, String type, String processorEnum) throws Exception {
        JSONObject parameter = new JSONObject();
        parameter.put("serialNum", serial);
        parameter.put("url", base + page);
        parameter.put("originUrl", base + "/" + KEY + "/list.html");
        parameter.put("type", type);
        parameter.put("processorEnum", processorEnum);
        parameter.put("persistenceEnum", "NEWS");
        parameter.put("jsonObject", "{}");
        JSONObject dto = new JSONObject();
        dto.put("pageInfo", pages.getOrDefault(page, ""));
        dto.put("processorParameter", parameter);
        return call(post("/deal/processor").contentType(MediaType.APPLICATION_JSON).content(dto.toJSONString()));
    }

    /**
     * Scans news_0 to news_9 for the URL and returns the first row found, with the shard number
     * under "suffix" for queries on the matching comment table; null when no shard has it.
     */
    Map<String, Object> news(String page) {
        for (int i = 0; i < 10; i++) {
            List<Map<String, Object>> rows = jdbc.queryForList("SELECT id, title, author, status FROM news_" + i + " WHERE url = ?", base + page);
            if (!rows.isEmpty()) {
                rows.get(0).put("suffix", i);
                return rows.get(0);
            }
        }
        return null;
    }

    @Test
    void listPageQueuesTheUrlsItsRulesSelectAndAnEmptyPageIsRefused() throws Exception {
        // `seed` runs first in every test that needs the config, since JUnit gives no fixed test
        // order.
        seed();
        pushed.clear();
        assertTrue(processor("/" + KEY + "/list.html", "URL_LIST").getBooleanValue("data"));
        String all = String.join("\n", pushed);
        assertTrue(all.contains("/task/pushQueueList") && all.contains(KEY + "/list2.html") && all.contains(KEY + "/sport.html"), all);
        String details = pushed.stream().filter(p -> p.startsWith("/task/pushDetailsList")).findFirst().orElse("");
        // `a2.html\"` in the pushed JSON means the link ends right after "a2.html", so the "#c"
        // fragment is not in the queued URL.
        assertTrue(details.contains(KEY + "/a1.html") && details.contains(KEY + "/a2.html\\\"") && !details.contains("#c"), details);

        // a task without its processor type takes the one of its config
        pushed.clear();
        assertTrue(processor("/" + KEY + "/list.html", "URL_LIST", null).getBooleanValue("data"));
        assertTrue(String.join("\n", pushed).contains(KEY + "/list2.html"), String.join("\n", pushed));

        // An unknown page posts empty `pageInfo` and is answered with code 400; a list page sent
        // as URL_IMAGE is refused the same way.
        assertEquals(400, processor("/" + KEY + "/none.html", "URL_LIST").getIntValue("code"));
        assertEquals(400, processor("/" + KEY + "/list.html", "URL_IMAGE").getIntValue("code"));
    }

    @Test
    void detailPagesAreStoredWithCommentsAndARepeatIsRefused() throws Exception {
        seed();
        // Both detail pages are stored; a1 is then read back for its author, id and comment shard.
        processor("/" + KEY + "/a1.html", "URL_DETAIL");
        processor("/" + KEY + "/a2.html", "URL_DETAIL");
        Map<String, Object> a1 = news("/" + KEY + "/a1.html");
        assertEquals("王明", a1.get("author"));
        assertTrue(null != news("/" + KEY + "/a2.html"));
        List<String> nicks = jdbc.queryForList("SELECT nickname FROM news_comment_" + a1.get("suffix") + " WHERE source_id = ? ORDER BY id",
                String.class, a1.get("id"));
        // The nicknames come back in page order because the query sorts them by id.
        assertEquals(java.util.Arrays.asList("老张", "小李"), nicks);

        // a3 has the same HTML as a1, random tail included, so its text matches a stored article:
        // the call still answers true but stores no row.
        pages.put("/" + KEY + "/a3.html", pages.get("/" + KEY + "/a1.html"));
        assertTrue(processor("/" + KEY + "/a3.html", "URL_DETAIL").getBooleanValue("data"));
        assertEquals(null, news("/" + KEY + "/a3.html"));

        // the stored content, listed and taken offline
        JSONObject list = call(post("/content/list").contentType(MediaType.APPLICATION_JSON)
                .content("{\"persistenceEnum\":\"NEWS\",\"currentPage\":1,\"pageSize\":1,\"start\":\"2000-01-01\"}"));
        assertEquals(1, list.getJSONObject("data").getJSONArray("records").size());
        // At least a1 and a2 are stored, so the total is at least 2 even though one record fits on
        // the page.
        assertTrue(list.getJSONObject("data").getIntValue("total") >= 2);
        assertEquals(400, call(post("/content/list").contentType(MediaType.APPLICATION_JSON).content("{\"persistenceEnum\":\"NOSUCH\",\"pageSize\":1}")).getIntValue("code"));
        // a listing that fails or runs no query leaves no paging for the next query of the thread
        assertEquals(4, urlRulerService.getMapRulerBySiteType(site, (short) 2).size());
        call(post("/content/list").contentType(MediaType.APPLICATION_JSON).content("{\"persistenceEnum\":\"WORK\",\"pageSize\":1}"));
        assertEquals(4, urlRulerService.getMapRulerBySiteType(site, (short) 2).size());

        Long id2 = ((Number) news("/" + KEY + "/a2.html").get("id")).longValue();
        // Status 2 is applied to both stored articles, so the answer counts 2 rows; a status of 4
        // is refused with 400.
        JSONObject status = call(post("/content/update/status").param("persistenceEnum", "NEWS").param("status", "2")
                .param("ids", String.valueOf(a1.get("id")), String.valueOf(id2)));
        assertEquals(2, status.getIntValue("data"));
        assertEquals(2, news("/" + KEY + "/a1.html").get("status"));
        assertEquals(400, call(post("/content/update/status").param("persistenceEnum", "NEWS").param("status", "4").param("ids", "1")).getIntValue("code"));
    }

    @Test
    void simHashCacheIsRebuiltAndCounted() throws Exception {
        seed();
        // One stored article gives the rebuilt cache at least one TITLE and one CONTENT entry.
        pages.put("/" + KEY + "/s1.html", article("缓存" + KEY, "用于重建缓存的文章。"));
        processor("/" + KEY + "/s1.html", "URL_DETAIL");
        // `init` rebuilds the SimHash cache and `dimCount` counts it; the checks allow for entries
        // from other runs.
        JSONObject init = call(put("/simhash/init")).getJSONObject("data");
        JSONObject count = call(put("/simhash/dimCount")).getJSONObject("data");
        assertTrue(init.getIntValue("TITLE") >= 1 && init.getIntValue("CONTENT") >= 1, init.toJSONString());
        assertTrue(count.getIntValue("CONTENT") >= init.getIntValue("CONTENT"), count.toJSONString());
        assertEquals(init.getIntValue("TITLE"), count.getIntValue("TITLE"));

        // An amount of -1 on news rebuilds at least one entry, while the video table answers 0.
        assertTrue(call(post("/rulerTest/deal/init/simhash").param("tableName", "news").param("amount", "-1")).getIntValue("data") >= 1);
        assertEquals(0, call(post("/rulerTest/deal/init/simhash").param("tableName", "video")).getIntValue("data"));
    }

    @Test
    void rulerTestTriesTheSiteRulesOnALocalPage() throws Exception {
        seed();
        // The page is served but never processed, so the rule test reports that it does not exist
        // in storage.
        pages.put("/" + KEY + "/new.html", article("新公交线路开通" + KEY, "连接高铁站和老城区的公交线路下月开通，全程十二站，每八分钟一班。" + KEY));
        JSONObject vo = call(post("/rulerTest/html").contentType(MediaType.APPLICATION_JSON).content(
                "{\"url\":\"" + base + "/" + KEY + "/new.html\",\"serialNum\":\"" + serial + "\",\"originUrl\":\"" + base + "/" + KEY
                        + "/list.html\",\"type\":\"URL_DETAIL\"}")).getJSONObject("data");
        // The rule test runs the seeded detail rules on the page fetched from the listener and
        // returns the extracted fields under "result".
        assertEquals("新公交线路开通" + KEY, vo.getJSONObject("result").getString("title"));
        assertFalse(vo.getBooleanValue("exists"));
        JSONObject listVo = call(post("/rulerTest/html").contentType(MediaType.APPLICATION_JSON).content(
                "{\"url\":\"" + base + "/" + KEY + "/list.html\",\"serialNum\":\"" + serial + "\",\"originUrl\":\"" + base + "/" + KEY
                        + "/list.html\",\"type\":\"URL_LIST\"}")).getJSONObject("data");
        // The same endpoint with URL_LIST runs the list rules; the next-page rule finds
        // list2.html.
        assertTrue(listVo.getJSONObject("result").getString("url_next_list").contains(KEY + "/list2.html"));
        // A serial with no config gives an answer whose data is null.
        JSONObject unknown = call(post("/rulerTest/html").contentType(MediaType.APPLICATION_JSON).content(
                "{\"url\":\"" + base + "/" + KEY + "/new.html\",\"serialNum\":\"NO" + KEY + "\",\"type\":\"URL_DETAIL\"}"));
        assertEquals(null, unknown.get("data"));
    }

    @Test
    void filterStrategiesRunOnContent() throws Exception {
        // The Redis hash field "1:3" is used as it stands; its old value is kept and put back in
        // the finally block.
        String removeField = "1:3";
        String old = redisClient.hGet("FILTER", removeField);
        redisClient.hSet("FILTER", removeField, "[{\"filterContent\":\"【推广" + KEY + "】\"}]");
        try {
            // With content type 1 the stored filter text is stripped; with content type 0 the
            // content comes back unchanged.
            assertEquals("今天晴", call(post("/rulerTest/deal/filter").param("content", "【推广" + KEY + "】今天晴").param("contentType", "1")).getString("data"));
            assertEquals("【推广" + KEY + "】今天晴", call(post("/rulerTest/deal/filter").param("content", "【推广" + KEY + "】今天晴").param("contentType", "0")).getString("data"));
        } finally {
            if (null == old) {
                redisClient.hdel("FILTER", removeField);
            } else {
                redisClient.hSet("FILTER", removeField, old);
            }
        }
    }

    @Test
    void toolsSelectMatchAndCutPages() throws Exception {
        // Two blocks: one with an image and text, one with a link whose query has an id.
        String html = "<div class=\"a\"><img src=\"/i1.png\"><p>one</p></div><div class=\"b\"><a href=\"/x?id=7\">two</a></div>";
        // Cuts the page to div.a and collects its image sources as head images; the text of div.b
        // is not kept.
        JSONObject page = call(post("/deal/page").contentType(MediaType.APPLICATION_JSON).content(new JSONObject()
                .fluentPut("content", html).fluentPut("selector", "div.a").toJSONString())).getJSONObject("data");
        assertTrue(page.getString("content").contains("one") && !page.getString("content").contains("two"));
        assertEquals("[\"/i1.png\"]", page.getJSONArray("headImages").toJSONString());
        // With an attribute the selector returns the attribute value; without one, the element
        // text.
        assertEquals("/x?id=7", call(post("/deal/select").contentType(MediaType.APPLICATION_JSON).content(new JSONObject()
                .fluentPut("content", html).fluentPut("selector", "div.b a").fluentPut("attr", "href").toJSONString())).getString("data"));
        assertEquals("two", call(post("/deal/select").contentType(MediaType.APPLICATION_JSON).content(new JSONObject()
                .fluentPut("content", html).fluentPut("selector", "div.b a").toJSONString())).getString("data"));
        // Returns a JSON array of group 1 of every match, here the single "7".
        assertEquals("[\"7\"]", call(post("/deal/regex").contentType(MediaType.APPLICATION_JSON).content(new JSONObject()
                .fluentPut("content", html).fluentPut("regexStr", "id=(\\d+)").fluentPut("group", "1").toJSONString())).getJSONArray("data").toJSONString());
    }

    @Test
    void weChatAccountIsStoredOnceUnlessForced() throws Exception {
        // Stores an account; a second identical add is refused; `forceUpdate` lets the third add
        // change the region code, checked in the table.
        String body = "{\"account\":\"" + KEY + "acc\",\"areaCode\":\"330100\",\"areaName\":\"杭州\",\"channel\":\"local\"}";
        assertTrue(call(post("/wechat/account/add").contentType(MediaType.APPLICATION_JSON).content(body)).getBooleanValue("data"));
        assertFalse(call(post("/wechat/account/add").contentType(MediaType.APPLICATION_JSON).content(body)).getBooleanValue("data"));
        assertTrue(call(post("/wechat/account/add").contentType(MediaType.APPLICATION_JSON)
                .content("{\"account\":\"" + KEY + "acc\",\"areaCode\":\"330200\",\"forceUpdate\":true}")).getBooleanValue("data"));
        assertEquals("330200", jdbc.queryForObject("SELECT region_code FROM we_chat_account WHERE account = ?", String.class, KEY + "acc"));
        // A blank account is refused.
        assertFalse(call(post("/wechat/account/add").contentType(MediaType.APPLICATION_JSON).content("{\"account\":\" \"}")).getBooleanValue("data"));
    }
}
