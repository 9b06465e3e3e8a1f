/*
 * Drives the list, comment and persistence handlers with recorded site samples from
 * `/sites/<folder>/case.json`, posting each page to /deal/processor of the running application.
 * `sample` loads a case, tags its unique tokens with this run's `KEY` and points its links at the
 * local listener, which records each pushed task. `run` stores the case's config and rules once
 * and posts its items in order, chaining a later item to the task an earlier one pushed. `verify`
 * compares pushed tasks and SQL rows with the case's check, and `cleanUp` deletes what the case
 * stored.
 */
package com.zennerix.spider.deal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.RepeatKeyConstant;
import com.zennerix.spider.cache.constant.WaistcoatKeyConstant;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.model.dao.NewsComment;
import com.zennerix.spider.deal.model.pearvideo.VideoContent;
import com.zennerix.spider.deal.service.factory.CommentHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlListHandlerContext;
import com.zennerix.spider.utils.DateUtils;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.util.StreamUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The list and comment handlers (and the persistence of their results) on the site samples of
 * src/test/resources/sites/<BEAN>/, posted to /deal/processor of the real application; a local listener stands in for
 * prod-service and records the pushed tasks (images in the samples are not served, so nothing reaches OSS).
 */
@SpringBootTest
@AutoConfigureMockMvc
class DealListCommentHandlersTest {

    /**
     * Started in `prod` before the context, so its port can be registered as the prod-service
     * address.
     */
    static HttpServer server;
    /**
     * Each pushed task as "path persistenceEnum urlList jsonObject", the format `pushedTask` and
     * `run` parse.
     */
    static final List<String> pushed = new CopyOnWriteArrayList<>();
    /**
     * Eight characters of a random UUID, appended to sample tokens and seeded names so rows of
     * this run are told apart.
     */
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);
    /**
     * Scheme, host and port of the listener; replaces the sample host in case files.
     */
    static String base;

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RedisClient redisClient;
    @Autowired
    ApplicationContext context;
    @Autowired
    UrlListHandlerContext urlListHandlerContext;
    @Autowired
    CommentHandlerContext commentHandlerContext;
    @Autowired
    PersistenceHandlerContext persistenceHandlerContext;

    @DynamicPropertySource
    static void prod(DynamicPropertyRegistry registry) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any request other than a POST gets 404, but still the same JSON body.
            int status = 404;
            if ("POST".equals(exchange.getRequestMethod())) {
                // The POST body is a task JSON; only its persistence type, URL list and jsonObject
                // are kept in the record.
                JSONObject task = JSON.parseObject(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
                pushed.add(exchange.getRequestURI().getPath() + " " + task.getString("persistenceEnum") + " " + task.getString("urlList")
                        + " " + task.getString("jsonObject"));
                status = 200;
            }
            byte[] out = "{\"code\":200,\"message\":\"ok\",\"data\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is the body size, so HttpServer expects exactly those bytes, written
            // next.
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Routes prod-service calls of the application to the listener through the ribbon server
        // list.
        registry.add("prod-service.ribbon.listOfServers", () -> "localhost:" + server.getAddress().getPort());
    }

    /** Archaius keeps the settings of the first application context of the run: this listener overrides them while the class runs */
    @BeforeEach
    void prodIsTheListener() {
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance())
                .setOverrideProperty("prod-service.ribbon.listOfServers", "localhost:" + server.getAddress().getPort());
    }

    /**
     * Stops the listener and removes the Archaius override, so later test classes do not call a
     * closed port.
     */
    @AfterAll
    static void stop() {
        server.stop(0);
        ((ConcurrentCompositeConfiguration) ConfigurationManager.getConfigInstance()).clearOverrideProperty("prod-service.ribbon.listOfServers");
    }

    /** a site sample with its `check.unique` tokens made unique to this run and its links pointing at the listener */
    static JSONObject sample(String folder) throws Exception {
        // The unique tokens are read from the raw text, before they get the run key, so `localise`
        // can find them.
        String text = resource(folder + "/case.json");
        JSONArray unique = JSON.parseObject(text).getJSONObject("check").getJSONArray("unique");
        // The whole case text is localised, so the tokens change in URLs, expected rows and
        // cleanup SQL alike.
        JSONObject c = JSON.parseObject(localise(text, unique));
        c.put("folder", folder);
        c.put("unique", unique);
        return c;
    }

    static String localise(String text, JSONArray unique) {
        for (int i = 0; null != unique && i < unique.size(); i++) {
            text = text.replace(unique.getString(i), unique.getString(i) + KEY);
        }
        return text.replace("http://localhost:8000", base);
    }

    static String resource(String path) throws Exception {
        // Loads a file under /sites on the test classpath as UTF-8.
        try (InputStream in = DealListCommentHandlersTest.class.getResourceAsStream("/sites/" + path)) {
            return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
        }
    }

    /** url_config and url_ruler rows of the sample (once), then each item posted */
    void run(JSONObject c) throws Exception {
        // `previous` marks where the pushes of the prior item start. An item whose jsonObject
        // begins "<jsonObject after" takes the jsonObject of the first task that item pushed:
        // dropping everything up to the first "] " removes the path, the persistence type and the
        // URL list array. File "<serial>" posts the serial itself as the page; any other file is
        // localised first.
        setUp(c);
        int previous = pushed.size();
        for (JSONObject item : c.getJSONArray("items").toJavaList(JSONObject.class)) {
            if (String.valueOf(item.getString("jsonObject")).startsWith("<jsonObject after")) {
                item.put("jsonObject", pushed.get(previous).replaceAll("^.*?\\] ", ""));
            }
            previous = pushed.size();
            post(c, item, "<serial>".equals(item.getString("file")) ? c.getString("serial")
                    : localise(resource(c.getString("folder") + "/" + item.getString("file")), c.getJSONArray("unique")));
        }
    }

    /**
     * Inserts the config and rules only when the case has no serial yet, so a case object can be
     * run more than once with one set of rows.
     */
    void setUp(JSONObject c) {
        if (c.containsKey("serial")) {
            return;
        }
        // A fresh serial per case object, so two samples of the same folder get separate configs
        // and rows.
        String serial = "HA" + UUID.randomUUID().toString().substring(0, 8);
        String site = "ha=" + serial;
        c.put("serial", serial);
        c.putIfAbsent("originUrl", base + "/" + serial + "/");
        jdbc.update("INSERT INTO url_config (serial_num, url, processor_type, persistence_type, ruler_site, channel, region, status) "
                + "VALUES (?, ?, ?, ?, ?, 'local', '340100', 1)", serial, c.getString("originUrl"), c.getString("processorEnum"),
                c.getString("persistenceEnum"), site);
        // Each rule defaults to the REGEX tool; an absent `emptyFlag` reads as 0.
        for (JSONObject r : c.getJSONArray("rulers").toJavaList(JSONObject.class)) {
            jdbc.update("INSERT INTO url_ruler (site, type, keyword, ruler, analytical_tools, empty_flag, prefix, suffix) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                    site, r.getInteger("type"), r.getString("keyword"), r.getString("ruler"), r.getOrDefault("analyticalTools", "REGEX"),
                    r.getIntValue("emptyFlag"), r.getString("prefix"), r.getString("suffix"));
            // The rule just inserted is taken to be the highest id of its site; its conditions are
            // stored with sort 1.
            Long id = jdbc.queryForObject("SELECT MAX(id) FROM url_ruler WHERE site = ?", Long.class, site);
            for (JSONObject condition : r.containsKey("conditions") ? r.getJSONArray("conditions").toJavaList(JSONObject.class)
                    : new ArrayList<JSONObject>()) {
                jdbc.update("INSERT INTO ruler_condition (ruler_id, handler, value, sort) VALUES (?, ?, ?, 1)", id,
                        condition.getString("handler"), condition.getString("value"));
            }
        }
    }

    /** one task of the sample with that page, posted to /deal/processor */
    void post(JSONObject c, JSONObject item, String page) throws Exception {
        JSONObject parameter = new JSONObject();
        parameter.put("serialNum", c.getString("serial"));
        // Detail URLs get "&ha=" plus the serial, so the URL carries the text of this case's ruler
        // site.
        parameter.put("url", item.getString("url") + ("URL_DETAIL".equals(c.getString("type")) ? "&ha=" + c.getString("serial") : ""));
        parameter.put("originUrl", c.getString("originUrl"));
        parameter.put("type", c.getString("type"));
        parameter.put("processorEnum", c.getString("processorEnum"));
        parameter.put("persistenceEnum", c.getString("persistenceEnum"));
        // The jsonObject gets a comment news id of this run, in the same shard as the sample's id.
        parameter.put("jsonObject", newsId(c, item.getString("jsonObject")));
        JSONObject dto = new JSONObject();
        dto.put("pageInfo", page);
        dto.put("processorParameter", parameter);
        String answer = mvc.perform(MockMvcRequestBuilders.post("/deal/processor").contentType(MediaType.APPLICATION_JSON).content(dto.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // Every posted item must be answered with data true; the whole answer is the failure
        // message.
        assertTrue(JSON.parseObject(answer).getBooleanValue("data"), answer);
    }

    /** a comment_news_id of this run, in the shard of the sample's id */
    static String newsId(JSONObject c, String jsonObject) {
        // Only the first "comment_news_id" number is read; without one the jsonObject is returned
        // as is, or "{}" when null.
        Matcher matcher = Pattern.compile("\"comment_news_id\":(\\d+)").matcher(null == jsonObject ? "{}" : jsonObject);
        if (!matcher.find()) {
            return null == jsonObject ? "{}" : jsonObject;
        }
        // A random nine-digit number times 10 plus the last digit of the sample id, so the shard
        // is kept: sample id 123 with random 456789012 gives 4567890123, shard 3. The id is stored
        // on the case, so later items reuse it.
        long id = c.containsKey("newsId") ? c.getLongValue("newsId")
                : ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L) * 10 + Long.parseLong(matcher.group(1)) % 10;
        c.put("newsId", id);
        // Every occurrence of the matched text is replaced with the new id.
        return jsonObject.replace(matcher.group(), "\"comment_news_id\":" + id);
    }

    /**
     * Removes the rule conditions, rules and config of the case, the comments under its news id
     * (video_comment for VIDEOCOMMENT, otherwise the shard id % 10), then runs the case's own
     * cleanup statements.
     */
    void cleanUp(JSONObject c) {
        String site = "ha=" + c.getString("serial");
        jdbc.update("DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site = ?)", site);
        jdbc.update("DELETE FROM url_ruler WHERE site = ?", site);
        jdbc.update("DELETE FROM url_config WHERE serial_num = ?", c.getString("serial"));
        if (c.containsKey("newsId")) {
            long id = c.getLongValue("newsId");
            jdbc.update("DELETE FROM " + ("VIDEOCOMMENT".equals(c.getString("persistenceEnum")) ? "video_comment" : "news_comment_" + id % 10)
                    + " WHERE source_id = ?", id);
        }
        JSONArray cleanup = c.getJSONObject("check").getJSONArray("cleanup");
        for (int i = 0; null != cleanup && i < cleanup.size(); i++) {
            jdbc.update(cleanup.getString(i));
        }
    }

    /**
     * "#id" becomes the case's news id and "#serial" its quoted serial; the rows are sorted so the
     * check ignores their order.
     */
    List<String> rows(String sql, JSONObject c) {
        List<String> rows = new ArrayList<>(jdbc.queryForList(sql.replace("#id", String.valueOf(c.getLongValue("newsId")))
                .replace("#serial", "'" + c.getString("serial") + "'"), String.class));
        Collections.sort(rows);
        return rows;
    }

    static List<String> sorted(JSONArray array) {
        List<String> list = array.toJavaList(String.class);
        Collections.sort(list);
        return list;
    }

    /** the pushed task of that path, persistence type and url list, if any */
    static String pushedTask(String expected) {
        // The first recorded task whose text starts with the expected path, persistence type and
        // URL list followed by a space; null if none.
        return pushed.stream().filter(p -> p.startsWith(expected + " ")).findFirst().orElse(null);
    }

    /** the pushed urls and rows the sample's check expects */
    void verify(JSONObject c) {
        // Checks are optional: a case may list expected pushes, expected rows with their SQL, both
        // or neither.
        JSONObject check = c.getJSONObject("check");
        for (String expected : check.containsKey("pushed") ? check.getJSONArray("pushed").toJavaList(String.class) : new ArrayList<String>()) {
            assertTrue(null != pushedTask(expected), expected + " not in " + pushed);
        }
        if (check.containsKey("sql")) {
            assertEquals(sorted(check.getJSONArray("rows")), rows(check.getString("sql"), c));
        }
    }

    @Test
    void handlersAreFoundUnderTheNamesTheirContextsLookUp() throws Exception {
        // List handlers are looked up by processor name, comment handlers by the URL of the first
        // sample item, persistence handlers by persistence name; each must be the bean named with
        // the matching suffix.
        for (String name : new String[]{"HTML", "KUAIYINSHI", "WECHAT", "TOUTIAO", "WECHATACCOUNT", "WECHATNEWS", "PEARVIDEO"}) {
            assertSame(context.getBean(name + "_LIST"), urlListHandlerContext.getInstance(name), name);
        }
        for (String name : new String[]{"HTML", "DOUYIN", "NETEASE", "SINA", "SOHU", "TENCENT", "TOUTIAO"}) {
            String url = sample(name + "_COMMENT").getJSONArray("items").getJSONObject(0).getString("url");
            assertSame(context.getBean(name + "_COMMENT"), commentHandlerContext.getInstance(url), url);
        }
        for (String name : new String[]{"NEWSCOMMENT", "NEWSVIDEO", "VIDEO", "VIDEOCOMMENT"}) {
            assertSame(context.getBean(name + "_PERSISTENCE"), persistenceHandlerContext.getInstance(name), name);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"HTML_LIST", "KUAIYINSHI_LIST", "WECHAT_LIST", "TOUTIAO_LIST", "WECHATACCOUNT_LIST", "WECHATNEWS_LIST",
            "PEARVIDEO_LIST", "HTML_COMMENT", "DOUYIN_COMMENT", "NETEASE_COMMENT", "SINA_COMMENT", "SOHU_COMMENT", "TENCENT_COMMENT"})
    void sampleGivesTheRowsAndPushedUrlsItsCaseExpects(String folder) throws Exception {
        // The cleanup runs in finally, so a failed check does not leave rows for the next folder.
        JSONObject c = sample(folder);
        pushed.clear();
        try {
            run(c);
            verify(c);
        } finally {
            cleanUp(c);
        }
    }

    @Test
    void toutiaoCommentsPushOneReplyUrlEachAndTheRepliesHangUnderTheirComment() throws Exception {
        JSONObject c = sample("TOUTIAO_COMMENT");
        pushed.clear();
        try {
            run(c);
            verify(c);
            // The parent is the stored comment of this news id with 30 praises; the reply task
            // pushed for it must carry its id and the news id.
            Long parent = jdbc.queryForObject("SELECT id FROM news_comment_" + c.getLongValue("newsId") % 10 + " WHERE source_id = ? AND praise_times = 30",
                    Long.class, c.getLongValue("newsId"));
            JSONObject json = JSON.parseObject(pushedTask(c.getJSONObject("check").getJSONArray("pushed").getString(0)).replaceAll("^.*?\\] ", ""));
            assertEquals(parent, json.getLong("comment_parent_id"));
            assertEquals(c.getLongValue("newsId"), json.getLongValue("comment_news_id"));
        } finally {
            cleanUp(c);
        }
    }

    @Test
    void pearVideoCommentsAreStoredAsNewsVideoComments() throws Exception {
        // The case has no unique tokens, so only the host is swapped; its check is replaced by one
        // cleanup statement for source 880011050001.
        JSONObject c = JSON.parseObject(localise(resource("PEARVIDEO_DETAIL/case.json"), null));
        c.put("folder", "PEARVIDEO_DETAIL");
        c.put("check", JSON.parseObject("{\"cleanup\":[\"DELETE FROM news_video_comment WHERE source_id = '880011050001'\"]}"));
        // Clears rows of that fixed source id left by an earlier run before anything is stored.
        cleanUp(c);
        try {
            run(c);
            // Rows read as nickname|content|praises|comment count|parent nickname; CONCAT_WS skips
            // the null parent nickname of a top-level comment, so those rows have four fields.
            assertEquals(sorted(JSON.parseArray("['晨跑的阿杰|老人家精神真好，值得我们学习|12|1', '小鹿|同感，早上江边空气真好|2|晨跑的阿杰', '江城观察|这才是生活的样子|3|0', "
                    + "'巢湖边的风|还没有人点赞|0|0', '老周|我来点一个|0|巢湖边的风']")),
                    rows("SELECT CONCAT_WS('|', c.nickname, c.content, c.praise_times, c.comment_times, p.nickname) FROM news_video_comment c "
                            + "LEFT JOIN news_video_comment p ON p.id = c.parent_id WHERE c.source_id = '880011050001'", c));
        } finally {
            cleanUp(c);
        }
    }

    @Test
    void persistenceGivesTheStoredIdOrCountAndKeepsEachVideoFile() {
        ProcessorParameter parameter = new ProcessorParameter();
        parameter.setSerialNum("HC" + KEY);
        parameter.setUrl(base + "/HC" + KEY + "/");
        // A random item id keeps the coupon row apart from other runs and lets the finally block
        // delete it.
        long itemId = ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L);
        JSONObject goods = JSON.parseObject("{\"goods_url\":\"http://www.dataoke.com/item?id=" + itemId + "\",\"item_id\":\"" + itemId + "\"}");
        String contId = "hc" + KEY;
        // One video with two files, sizes 30 and 60, expected in the url3/size3 and url4/size4
        // columns in that order.
        List<VideoContent> videos = JSON.parseArray("[{\"contId\":\"" + contId + "\",\"postId\":\"1\",\"name\":\"巢湖日出\",\"videos\":[{\"url\":\"http://v/"
                + contId + "-hd.mp4\",\"fileSize\":\"30\"},{\"url\":\"http://v/" + contId + "-fhd.mp4\",\"fileSize\":\"60\"}]}]", VideoContent.class);
        NewsComment comment = new NewsComment();
        // An id ending in 7, used as its own source id, so the comment goes to news_comment_7,
        // where the finally block deletes it.
        comment.setId(ThreadLocalRandom.current().nextLong(100_000_000L, 900_000_000L) * 10 + 7);
        comment.setSourceId(comment.getId());
        comment.setContent("周末去看看");
        try {
            Long id = persistenceHandlerContext.getInstance("COUPON").persist(goods, parameter);
            // Persisting the same goods again returns the id of the first call.
            assertEquals(id, persistenceHandlerContext.getInstance("COUPON").persist(goods, parameter));
            persistenceHandlerContext.getInstance("NEWSVIDEO").persist(videos, parameter);
            assertEquals("http://v/" + contId + "-hd.mp4|30|http://v/" + contId + "-fhd.mp4|60", jdbc.queryForObject(
                    "SELECT CONCAT_WS('|', url3, size3, url4, size4) FROM news_video WHERE serial_num = ?", String.class, parameter.getSerialNum()));
            // Comment persistence returns the count stored, 1 for the one comment.
            assertEquals(1L, persistenceHandlerContext.getInstance("NEWSCOMMENT").persist(Arrays.asList(comment), parameter));
        } finally {
            jdbc.update("DELETE FROM coupon_goods WHERE item_id = ?", itemId);
            jdbc.update("DELETE FROM news_video WHERE serial_num = ?", parameter.getSerialNum());
            // Removes the content id from today's news video repeat set in Redis, so a later run
            // can store it again.
            redisClient.srem(RepeatKeyConstant.getNewsVideoRepeatKey(DateUtils.format("yyyyMMdd")), contId);
            jdbc.update("DELETE FROM news_comment_7 WHERE id = ?", comment.getId());
        }
    }

    @Test
    void seedPagesFanOutOverTheStoredAccountsAndDivisions() throws Exception {
        // Seeds an account, a division and a Redis set entry under a run-specific region, so the
        // list handlers have something to fan out over.
        String region = "R" + KEY;
        jdbc.update("INSERT INTO we_chat_account (name, account, region_code, moth_id, channel, status) VALUES ('滨湖发布', ?, ?, ?, 'news', 1)",
                "seed" + KEY, region, "m" + KEY);
        jdbc.update("INSERT INTO division (code, name, full_name, level) VALUES (?, '包河区', '安徽省合肥市包河区', 3)", region);
        redisClient.sadd(WaistcoatKeyConstant.getWeChatAccountKey(), region);
        List<JSONObject> cases = new ArrayList<>();
        try {
            for (String folder : new String[]{"WECHAT_LIST", "WECHATACCOUNT_LIST", "WECHATNEWS_LIST"}) {
                JSONObject c = sample(folder);
                // Each case gets a catch-all url_list rule, posts its serial as the page and uses
                // an origin URL ending in "?account=".
                c.getJSONArray("rulers").add(JSON.parseObject("{\"type\":1,\"keyword\":\"url_list\",\"ruler\":\"0_@_.*\"}"));
                c.getJSONArray("items").getJSONObject(0).put("file", "<serial>");
                c.put("originUrl", base + "/" + folder + "/?account=");
                cases.add(c);
                pushed.clear();
                run(c);
                String all = String.join("\n", pushed);
                // WECHAT_LIST must push the account's search with its id; WECHATACCOUNT_LIST a
                // query on the division name with its region code; WECHATNEWS_LIST the origin URL
                // with the account appended.
                if ("WECHAT_LIST".equals(folder)) {
                    assertTrue(all.contains("&query=seed" + KEY + "&wxid=m" + KEY + "&usip=seed" + KEY) && all.contains("\"weChat_account\":\"seed" + KEY), all);
                } else if ("WECHATACCOUNT_LIST".equals(folder)) {
                    assertTrue(all.contains("&query=包河\"]") && all.contains("\"region_code\":\"" + region + "\""), all);
                } else {
                    assertTrue(all.contains("[\"" + base + "/" + folder + "/?account=seed" + KEY + "\"]"), all);
                }
            }
        } finally {
            cases.forEach(this::cleanUp);
            jdbc.update("DELETE FROM we_chat_account WHERE account = ?", "seed" + KEY);
            jdbc.update("DELETE FROM division WHERE code = ?", region);
            redisClient.srem(WaistcoatKeyConstant.getWeChatAccountKey(), region);
        }
    }

    @Test
    void storedVideoIsSkippedUntilTakenOfflineAndPagesMissingDataEndInTheirErrorPaths() throws Exception {
        // Two cases of the same folder get two serials, so each crawl's stored rows can be told
        // apart.
        JSONObject c = sample("KUAIYINSHI_LIST");
        JSONObject again = sample("KUAIYINSHI_LIST");
        JSONObject sina = sample("SINA_COMMENT");
        try {
            run(c);
            // The first crawl stores the video with 45 likes; its id is kept for the status change
            // and the later checks.
            Long id = jdbc.queryForObject("SELECT id FROM video WHERE serial_num = ? AND zan = 45", Long.class, c.getString("serial"));
            // stored and online: the next crawl leaves it; taken offline (status 2): the next crawl refreshes it
            run(again);
            // The second crawl stores nothing under its own serial while the first video is
            // online.
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM video WHERE serial_num = ?", Integer.class, again.getString("serial")));
            String status = mvc.perform(MockMvcRequestBuilders.post("/content/update/status").param("persistenceEnum", "VIDEO").param("status", "2")
                    .param("ids", String.valueOf(id))).andReturn().getResponse().getContentAsString();
            assertEquals(1, JSON.parseObject(status).getIntValue("data"));
            // After status 2, the same crawl stores the video again, and the row with the kept id
            // now has the second serial.
            run(again);
            assertEquals(again.getString("serial"), jdbc.queryForObject("SELECT serial_num FROM video WHERE id = ?", String.class, id));
            JSONObject list = JSON.parseObject(mvc.perform(MockMvcRequestBuilders.post("/content/list").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"persistenceEnum\":\"VIDEO\",\"currentPage\":1,\"pageSize\":50}")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
            assertTrue(list.getJSONObject("data").getJSONArray("records").toJSONString().contains("\"id\":" + id), list.toJSONString());

            // an API answer that is no success, and a comment JSON without its result: no rows, and the service serves on
            pushed.clear();
            // An API answer with code 500 stores no video; exactly one task is still pushed.
            post(c, c.getJSONArray("items").getJSONObject(0), "{\"code\":500,\"data\":[{\"video_url\":\"//aweme.snssdk.com/aweme/v1/play/?video_id=v" + KEY + "\"}]}");
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM video WHERE video_id = ?", Integer.class, "v" + KEY));
            assertEquals(1, pushed.size(), pushed.toString());
            // The Sina case is set up by hand because only its first item is posted, with a
            // comment answer whose result is null.
            setUp(sina);
            post(sina, sina.getJSONArray("items").getJSONObject(0), "{\"result\":null}");
            for (String answer : new String[]{"{\"result\":null}", "{\"result\":{}}"}) {
                // parseComment returns null both for a null result and for an empty result object.
                assertNull(commentHandlerContext.getInstance("http://cmnt.sina.cn/aj/v2/list").parseComment(new ProcessorParameter(), answer, 900002L, null));
            }
            // No comment rows exist for the Sina news id in the shard table this test checks.
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM news_comment_2 WHERE source_id = ?", Integer.class, sina.getLongValue("newsId")));
        } finally {
            cleanUp(c);
            cleanUp(again);
            cleanUp(sina);
        }
    }
}
