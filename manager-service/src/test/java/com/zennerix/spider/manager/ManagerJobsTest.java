/*
 * Drives the started application through MockMvc and checks what reaches the database, Redis and
 * the recording listener. The static block starts LocalListeners and a Python process for object
 * storage before the Spring context is built. The outside method then points the three service
 * clients, the Taobao and search URLs, storage and the login password at them. Each test tags its
 * rows with uid and removes them in a finally block, so runs can share a database that holds other
 * data. call parses any response body as JSON with fastjson, and postJson builds a JSON POST.
 */
package com.zennerix.spider.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zennerix.spider.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.util.StreamUtils;

/**
 * The manager-service jobs through the real application; outgoing calls go to {@link LocalListeners}.
 */
@SpringBootTest(classes = SpiderManagerApplication.class)
@AutoConfigureMockMvc
class ManagerJobsTest {

    /**
     * Shared by all tests and built in the static block, so its port is already known when outside
     * runs.
     */
    static final LocalListeners LISTENERS;
    static final int OSS_PORT;
    static final Process OSS;

    static {
        // Checked IOExceptions are rewrapped because a static initializer cannot throw them; a
        // failure here fails loading of the test class.
        try {
            LISTENERS = new LocalListeners(0);
            // the OSS stand-in of stubs/ for the account avatars
            try (ServerSocket socket = new ServerSocket(0)) {
                // Opening and closing a socket on port 0 finds a free port to hand to the Python
                // process.
                OSS_PORT = socket.getLocalPort();
            }
            // The process needs python3 on the path and the script one folder above the working
            // directory; its output goes to a log file under target, and its files go to a fresh
            // temp folder.
            OSS = new ProcessBuilder("python3", "../stubs/oss_stub.py", "--port", "" + OSS_PORT,
                    "--dir", Files.createTempDirectory("oss").toString()).redirectOutput(new File("target/oss-stub.log")).start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stop() {
        // Stops the external process and the listener with no delay once all tests are done.
        OSS.destroy();
        LISTENERS.server.stop(0);
    }

    @DynamicPropertySource
    static void outside(DynamicPropertyRegistry registry) {
        // Ribbon server lists send the deal, download and localnews clients to the listener's host
        // and port.
        String server = "localhost:" + LISTENERS.port();
        registry.add("deal-service.ribbon.listOfServers", () -> server);
        registry.add("download-service.ribbon.listOfServers", () -> server);
        registry.add("localnews.ribbon.listOfServers", () -> server);
        // Both Taobao URLs end in the mtop method name, which the listener's /h5/ branch uses to
        // pick the folder of the item file.
        registry.add("taobao.config.info-url", () -> LISTENERS.base() + "/h5/mtop.taobao.detail.getdetail/6.0/");
        registry.add("taobao.config.detail-url", () -> LISTENERS.base() + "/h5/mtop.taobao.detail.getdesc/6.0/");
        // Account searches fetch the pages under /site/wechat/ from the listener.
        registry.add("wechat.account.search.url", () -> LISTENERS.base() + "/site/wechat/");
        registry.add("aliyun.oss.endpoint", () -> "http://127.0.0.1:" + OSS_PORT);
        // Uploaded avatars get URLs under this host, which the account test reads back.
        registry.add("aliyun.oss.file-host", () -> "http://127.0.0.1:" + OSS_PORT + "/spider/");
        // the administrator's password is a setting
        registry.add("manager.login.password", () -> "changed");
    }

    /**
     * JUnit makes a new instance per test method, so each test gets its own tag, such as
     * T123456789, of at most ten characters.
     */
    final String uid = "T" + System.nanoTime() % 1000000000L;

    @Autowired
    MockMvc mvc;

    @Autowired
    JdbcTemplate jdbc;

    @Autowired
    StringRedisTemplate redis;

    JSONObject call(RequestBuilder request) throws Exception {
        // The response is read as UTF-8 so that Chinese messages compare correctly.
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    static RequestBuilder postJson(String url, String body) {
        return post(url).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void login() throws Exception {
        JSONObject ok = call(postJson("/user/login", "{\"userName\":\"admin\",\"password\":\"changed\"}"));
        assertEquals("管理员", ok.getJSONObject("data").getString("name"));
        // Any password other than the configured one, including admin, gets code -1.
        assertEquals(-1, call(postJson("/user/login", "{\"userName\":\"admin\",\"password\":\"<password>\"}")).getIntValue("code"));
        assertEquals(-1, call(postJson("/user/login", "{\"userName\":\"admin\",\"password\":\"admin\"}")).getIntValue("code"));
    }

    @Test
    void contentGoesToDealService() throws Exception {
        // The two ids reach the listener as repeated query params, which it counts to 2 and
        // records as ids=11,21.
        JSONObject updated = call(postJson("/content/update/status", "{\"persistenceEnum\":\"NEWS\",\"status\":0,\"ids\":[11,21]}"));
        assertEquals(2, updated.getIntValue("data"));
        assertTrue(LISTENERS.calls.stream().anyMatch(c -> c.contains("persistenceEnum=NEWS, status=0, ids=11,21")));

        // A start of 2001-01-01 is sent, yet the listener must see a start two days before today
        // at 00:00:00, so the service sets its own start date.
        call(postJson("/content/list/page", "{\"persistenceEnum\":\"" + uid + "\",\"currentPage\":2,\"pageSize\":3,\"start\":\"2001-01-01\"}"));
        String start = DateUtils.formatAtWill(DateUtils.addField(new Date(), Calendar.DATE, -2), "yyyy-MM-dd 00:00:00");
        assertTrue(LISTENERS.calls.stream().anyMatch(c -> c.contains(uid) && c.contains("\"start\":\"" + start + "\"")));

        // status above 3 and an empty id list are refused before any call
        assertThrows(Exception.class, () -> mvc.perform(postJson("/content/update/status", "{\"persistenceEnum\":\"NEWS\",\"status\":4,\"ids\":[1]}")));
        // Like the call above, this fails inside mvc.perform, so these refusals surface as
        // exceptions rather than as a JSON reply.
        assertThrows(Exception.class, () -> mvc.perform(postJson("/content/update/status", "{\"persistenceEnum\":\"NEWS\",\"status\":1,\"ids\":[]}")));
    }

    @Test
    void filterStrategiesInDatabaseAndRedis() throws Exception {
        // Both strategies use content type 1 and filter type 4, so they share the Redis field 1:4.
        String add = "{\"filterContent\":\"%s\",\"filterContentType\":1,\"filterType\":4,\"state\":1}";
        call(postJson("/filterStrategy/add", String.format(add, uid + "a")));
        call(postJson("/filterStrategy/add", String.format(add, uid + "b")));
        // The query by uid finds both rows, since each content contains uid.
        JSONArray page = call(get("/filterStrategy/selectPage").param("filterContent", uid).param("filterType", "4"))
                .getJSONObject("data").getJSONArray("records");
        assertEquals(2, page.size());
        long a = page.stream().map(JSONObject.class::cast).filter(f -> f.getString("filterContent").endsWith("a")).findFirst().get().getLongValue("id");
        long b = page.stream().map(JSONObject.class::cast).filter(f -> f.getString("filterContent").endsWith("b")).findFirst().get().getLongValue("id");
        // Only b is checked here; a is confirmed later through refresh.
        assertTrue(redis.opsForHash().get("FILTER", "1:4").toString().contains(uid + "b"));

        call(postJson("/filterStrategy/update", "{\"id\":" + b + ",\"filterContent\":\"" + uid + "c\",\"filterContentType\":1,\"filterType\":4,\"state\":1}"));
        assertEquals(uid + "c", call(get("/filterStrategy/selectById").param("id", "" + b)).getJSONObject("data").getString("filterContent"));
        String cached = redis.opsForHash().get("FILTER", "1:4").toString();
        // The quote after b makes the check match the whole JSON entry, not only its start.
        assertTrue(cached.contains(uid + "c") && !cached.contains(uid + "b\""));
        // a change of the filter type leaves the old type's list too
        call(postJson("/filterStrategy/update", "{\"id\":" + b + ",\"filterContent\":\"" + uid + "c\",\"filterContentType\":1,\"filterType\":3,\"state\":1}"));
        assertFalse(redis.opsForHash().get("FILTER", "1:4").toString().contains(uid + "c"));
        assertTrue(redis.opsForHash().get("FILTER", "1:3").toString().contains(uid + "c"));

        // The field is emptied by hand so that refresh has to rebuild it from the database, where
        // a still lives.
        redis.opsForHash().put("FILTER", "1:4", "[]");
        call(get("/filterStrategy/refresh"));
        assertTrue(redis.opsForHash().get("FILTER", "1:4").toString().contains(uid + "a"));

        call(post("/filterStrategy/delete").param("id", "" + a));
        call(post("/filterStrategy/delete").param("id", "" + b));
        assertFalse(redis.opsForHash().get("FILTER", "1:4").toString().contains(uid));
        // Deleting an id that is already gone answers data false instead of failing.
        assertFalse(call(post("/filterStrategy/delete").param("id", "" + a)).getBooleanValue("data"));
    }

    @Test
    void monitorReportsOnMonitorRows() throws Exception {
        // One task, one config and two report rows share serial number uid, so reports filtered by
        // it see only this data.
        jdbc.update("INSERT INTO url_task (name, serial_num) VALUES (?, ?)", "site " + uid, uid);
        jdbc.update("INSERT INTO url_config (serial_num, url, site_type) VALUES (?, 'http://127.0.0.1/', '223')", uid);
        String row = "INSERT INTO spider_monitor_report (serial_num, url_type, monitor_time, prod_start, prod_end, download_start,"
                + " download_end, deal_start, deal_end, save_start, save_end) VALUES (?, ?, '2001-01-01 10:00:00', ?, ?, ?, ?, ?, ?, ?, ?)";
        // Summed over both rows, download_start is 14 and download_end is 9, and 9/14 is about
        // 64%, the rate asserted below.
        jdbc.update(row, uid, "URL_LIST", 10, 10, 10, 5, 5, 5, 0, 0);
        jdbc.update(row, uid, "URL_DETAIL", 4, 4, 4, 4, 4, 3, 3, 3);
        // No error_message is stored; the messages checked later come from the service.
        String error = "INSERT INTO spider_exception_monitor (serial_num, url_type, flow_code, error_code) VALUES (?, ?, ?, ?)";
        jdbc.update(error, uid, "URL_LIST", "DEAL_PROGRESS", "3000");
        jdbc.update(error, uid, "URL_DETAIL", "DEAL_PROGRESS", "3001");
        jdbc.update(error, uid, "URL_LIST", "DOWNLOAD_PROGRESS", "2000");
        try {
            JSONObject site = call(get("/monitorReport/getSitePageList").param("serialNum", uid)).getJSONObject("data")
                    .getJSONArray("records").getJSONObject(0);
            assertEquals("site " + uid, site.getString("siteName"));
            // siteType is the label the service gives the stored code, and getAppPageList takes
            // that same label as its filter.
            assertEquals("地方app", site.getString("siteType"));
            assertEquals("64%", site.getString("downloadSuccessRate"));
            assertEquals(5, site.getIntValue("dealList"));
            JSONObject app = call(get("/monitorReport/getAppPageList").param("serialNum", uid).param("siteType", "地方app"))
                    .getJSONObject("data").getJSONArray("records").getJSONObject(0);
            assertEquals("1", app.getString("siteCount"));
            // total counts the two report rows of this serial number.
            assertEquals(2, call(get("/monitorReport/getReportBySerialNum").param("serialNum", uid)).getJSONObject("data").getIntValue("total"));
            // a report page does not page the next query on the same thread
            call(get("/monitorReport/getReportBySerialNum").param("serialNum", uid).param("pageNum", "2").param("pageSize", "1"));
            // The report call just before asked for page 2 of size 1 on this thread, yet this
            // lookup must still return the task.
            Long task = jdbc.queryForObject("SELECT id FROM url_task WHERE serial_num = ?", Long.class, uid);
            assertEquals("site " + uid, call(get("/task/selectById").param("id", "" + task)).getJSONObject("data").getString("name"));

            // DEAL_DETAIL alone keeps the detail rows of DEAL_PROGRESS; the other flows stay whole
            JSONArray errors = call(get("/monitorReport/getErrorPageList").param("serialNum", uid)
                    .param("flowCodes", "DEAL_DETAIL,DOWNLOAD_PROGRESS")).getJSONObject("data").getJSONArray("records");
            // Of the three errors, the URL_LIST DEAL_PROGRESS row is left out, leaving the
            // URL_DETAIL one with code 3001 and the DOWNLOAD_PROGRESS one with code 2000.
            assertEquals(2, errors.size());
            assertEquals("页面内容不符合要求", errors.getJSONObject(1).getString("errorMessage"));
            assertEquals("下载错误", errors.getJSONObject(0).getString("errorMessage"));
        } finally {
            // Cleanup runs even when an assertion fails, deleting every row tagged with uid in the
            // four tables.
            for (String table : new String[]{"url_task", "url_config", "spider_monitor_report", "spider_exception_monitor"}) {
                jdbc.update("DELETE FROM " + table + " WHERE serial_num = ?", uid);
            }
        }
    }

    @Test
    void crawlCountReportsAndExcel() throws Exception {
        // The last digit is always 7, id + 10 keeps it, and the nanoTime part varies between runs.
        long id = System.nanoTime() % 1000000000L * 10 + 7;
        // Two news rows fall on 2001-02-01 and 2001-02-02, and one account article falls on 02-02,
        // so the area report counts 1, then 2, for a total of 3.
        jdbc.update("INSERT INTO news_7 (id, serial_num, region, create_time) VALUES (?, ?, ?, '2001-02-01 08:00:00'), (?, ?, ?, '2001-02-02 08:00:00')",
                id, uid, uid, id + 10, uid, uid);
        jdbc.update("INSERT INTO wechat_news_7 (id, name, account, region, create_time) VALUES (?, '公众号', ?, ?, '2001-02-02 09:00:00')", id, uid, uid);
        try {
            String from = "2001-02-01 00:00:00";
            String to = "2001-02-03 00:00:00";
            // pageSize 100 leaves room to find the uid region among rows of other data.
            JSONObject area = call(get("/spiderReport/getAreaReport").param("startTime", from).param("endTime", to)
                    .param("containsNews", "true").param("containsWechatNews", "true").param("pageSize", "100"))
                    .getJSONObject("data").getJSONArray("records").stream().map(JSONObject.class::cast)
                    .filter(r -> uid.equals(r.getString("region"))).findFirst().get();
            assertEquals("1", area.getString("firstDay"));
            assertEquals("2", area.getString("secondDay"));
            assertEquals("3", area.getString("total"));
            JSONObject site = call(get("/spiderReport/getNewsSiteReport").param("startTime", from).param("endTime", to))
                    .getJSONObject("data").getJSONArray("records").getJSONObject(0);
            // The site report is expected to list this serial number first within the window.
            assertEquals(uid, site.getString("serialNum"));

            // The export is raw XLS bytes, not JSON, so it is read back with POI.
            byte[] xls = mvc.perform(get("/spiderReport/exportWechatNewsAccountReport").param("startTime", from).param("endTime", to))
                    .andReturn().getResponse().getContentAsByteArray();
            Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
            assertEquals("公众号名称,公众号账号,地区,地区编码,2001-02-01,2001-02-02,总计", rowText(sheet, 0));
            // The cells read as name, account, region name, region code, one count per day and the
            // total: 0 on 02-01, 1 on 02-02 and 1 overall.
            assertEquals("公众号," + uid + ",全国," + uid + ",0,1,1", rowText(sheet, 1));

            // more than seven days is refused
            assertThrows(Exception.class, () -> mvc.perform(get("/spiderReport/getNewsSiteReport")
                    .param("startTime", "2001-02-01 00:00:00").param("endTime", "2001-02-10 00:00:00")));
        } finally {
            // Rows are removed by serial_num and by account, the columns the inserts tagged with
            // uid.
            jdbc.update("DELETE FROM news_7 WHERE serial_num = ?", uid);
            jdbc.update("DELETE FROM wechat_news_7 WHERE account = ?", uid);
        }
    }

    static String rowText(Sheet sheet, int row) {
        StringBuilder text = new StringBuilder();
        // Cells are joined with commas; getStringCellValue needs text cells, so the export must
        // write the counts as strings.
        sheet.getRow(row).forEach(cell -> text.append(text.length() == 0 ? "" : ",").append(cell.getStringCellValue()));
        return text.toString();
    }

    @Test
    void taobaoGoodsThroughDownloadService() throws Exception {
        // The listener serves item 5210001 from the getdetail folder; the price, score and first
        // image come from that file.
        JSONObject info = call(get("/taobao/goods/5210001")).getJSONObject("data");
        assertEquals(59.0, info.getDoubleValue("reservePrice"));
        assertEquals("4.7", info.getString("sellerScore"));
        assertEquals("https://img.alicdn.com/imgextra/i1/5210001a.jpg", info.getJSONArray("imgUrlList").getString(0));
        // The detail call reads the getdesc file for the same id and yields two CommodityImageDto
        // entries.
        JSONArray images = call(get("/taobao/goods/detail/5210001")).getJSONArray("data");
        assertEquals(2, images.size());
        assertEquals("1200", images.getJSONObject(1).getString("height"));
        // An id whose file is absent makes the listener answer 404, and the reply is the
        // serverError envelope with code 500.
        assertEquals(500, call(get("/taobao/goods/404")).getIntValue("code"));
    }

    @Test
    void crawlTasks() throws Exception {
        // One task waits with executeStatus 1 and one runs with executeStatus 2; both share the
        // name uid so that the queries can find them.
        call(postJson("/task/add", "{\"name\":\"" + uid + "\",\"desc\":\"wait\",\"executeStatus\":1}"));
        call(postJson("/task/add", "{\"name\":\"" + uid + "\",\"desc\":\"running\",\"executeStatus\":2}"));
        try {
            Long waiting = jdbc.queryForObject("SELECT id FROM url_task WHERE name = ? AND execute_status = 1", Long.class, uid);
            Long running = jdbc.queryForObject("SELECT id FROM url_task WHERE name = ? AND execute_status = 2", Long.class, uid);
            // A new task gets an 18-character serial number from the service.
            assertEquals(18, call(get("/task/selectById").param("id", "" + waiting)).getJSONObject("data").getString("serialNum").length());
            assertTrue(call(get("/task/selectPage").param("pageSize", "2")).getJSONObject("data").getIntValue("total") >= 2);

            // Update and delete of a running task are refused with code 500, while the waiting
            // task can be changed and removed.
            assertEquals(500, call(postJson("/task/update", "{\"id\":" + running + ",\"desc\":\"x\"}")).getIntValue("code"));
            assertEquals(500, call(postJson("/task/delete", "{\"id\":" + running + "}")).getIntValue("code"));
            assertTrue(call(postJson("/task/update", "{\"id\":" + waiting + ",\"desc\":\"changed\"}")).getBooleanValue("data"));
            // desc is a SQL keyword, hence the backquotes.
            assertEquals("changed", jdbc.queryForObject("SELECT `desc` FROM url_task WHERE id = ?", String.class, waiting));
            assertTrue(call(postJson("/task/delete", "{\"id\":" + waiting + "}")).getBooleanValue("data"));
            // Only the running task is left under this name after the delete.
            assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM url_task WHERE name = ?", Integer.class, uid));
        } finally {
            jdbc.update("DELETE FROM url_task WHERE name = ?", uid);
        }
    }

    @Test
    void virtualUsersSyncedToLocalnews() throws Exception {
        // Two unsynced rows with sync 0, tagged by a uid prefix in the name.
        jdbc.update("INSERT INTO virtual_user_source (name, sex, sync) VALUES (?, 1, 0), (?, 2, 0)", uid + "a", uid + "b");
        try {
            call(get("/virtual/user/sync"));
            // The listener's counter starts at 1000, so every user_id it hands out exceeds it;
            // both rows must be marked sync 1, the YES code of SyncStatus.
            assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM virtual_user_source WHERE name LIKE ? AND sync = 1 AND user_id > 1000",
                    Integer.class, uid + "%"));
            // The service sends the name as nickname in the body it posts.
            assertTrue(LISTENERS.calls.stream().anyMatch(c -> c.contains("\"nickname\":\"" + uid + "b\"")));
        } finally {
            jdbc.update("DELETE FROM virtual_user_source WHERE name LIKE ?", uid + "%");
        }
    }

    @Test
    void pageDownloadOfTheFacade() throws Exception {
        // The listener fetches the page and applies the selector; the page's {{host}} link comes
        // back protocol-relative with the listener's port.
        JSONObject page = call(postJson("/spider/pageDownload", "{\"url\":\"" + LISTENERS.base() + "/site/wechat/nbfb\",\"selector\":\".img-box\"}"));
        assertEquals("//127.0.0.1:" + LISTENERS.port() + "/site/wechat/nbfb.png", page.getJSONArray("headImages").getString(0));
        // A missing page makes fetch return null and the envelope say 400, and the controller
        // still answers 200 with the failure text in content.
        assertTrue(call(postJson("/spider/pageDownload", "{\"url\":\"" + LISTENERS.base() + "/site/none\",\"selector\":\"p\"}"))
                .getString("content").startsWith("【下载失败】"));
    }

    @Test
    void wechatAccounts() throws Exception {
        // Clears rows and set members left by earlier runs, since the adds below expect hzfb and
        // nbfb to be new.
        jdbc.update("DELETE FROM we_chat_account WHERE account IN ('hzfb', 'nbfb')");
        redis.opsForSet().remove("SET:WECHAT:ACCOUNT", uid);
        try {
            String add = "{\"account\":\"%s\",\"areaCode\":\"" + uid + "\",\"areaName\":\"杭州\",\"channel\":\"%s\"%s}";
            // Each message is read from lastMessage in the reply; a successful add also puts the
            // region code into the Redis set SET:WECHAT:ACCOUNT.
            assertEquals("添加公众号成功", call(postJson("/wechat/account", String.format(add, "hzfb", "政务", ""))).getString("lastMessage"));
            assertTrue(redis.opsForSet().isMember("SET:WECHAT:ACCOUNT", uid));
            assertEquals("公众账号已存在", call(postJson("/wechat/account", String.format(add, "hzfb", "新闻", ""))).getString("lastMessage"));
            // forceUpdate overwrites the existing row, which later shows channel 新闻 instead of 政务.
            assertEquals("强制更新成功", call(postJson("/wechat/account", String.format(add, "hzfb", "新闻", ",\"forceUpdate\":true"))).getString("lastMessage"));
            assertEquals("公众号输入为空", call(postJson("/wechat/account", String.format(add, " ", "新闻", ""))).getString("lastMessage"));
            // The account name captcha makes the service report a failed network request.
            assertEquals("微信网络请求失败。", call(postJson("/wechat/account", String.format(add, "captcha", "新闻", ""))).getString("lastMessage"));
            // The add endpoint answers with the bare text true rather than JSON.
            assertEquals("true", mvc.perform(postJson("/wechat/account/add", String.format(add, "nbfb", "政务", ""))).andReturn().getResponse().getContentAsString());

            JSONArray list = call(get("/wechat/account").param("regionCode", uid)).getJSONArray("list");
            assertEquals(2, list.size());
            JSONObject hzfb = list.stream().map(JSONObject.class::cast).filter(a -> "hzfb".equals(a.getString("account"))).findFirst().get();
            // The display name comes from the search page served by the listener, not from the
            // request.
            assertEquals("杭州发布", hzfb.getString("name"));
            assertEquals("新闻", hzfb.getString("channel"));
            String image = jdbc.queryForObject("SELECT image FROM we_chat_account WHERE account = 'hzfb'", String.class);
            assertTrue(image.startsWith("http://127.0.0.1:" + OSS_PORT + "/spider/"));
            // The avatar uploaded to storage must match the resource hzfb.png in length.
            assertEquals(StreamUtils.copyToByteArray(getClass().getResourceAsStream("/site/wechat/hzfb.png")).length,
                    StreamUtils.copyToByteArray(new URL(image).openStream()).length);
            assertEquals("oIWsFt3nvJ2jaaxm9UOB_LUos02k", jdbc.queryForObject("SELECT moth_id FROM we_chat_account WHERE account = 'hzfb'", String.class));

            // Deleting hzfb leaves only nbfb in this region.
            mvc.perform(post("/wechat/deleteAccount").param("id", hzfb.getString("id")));
            assertEquals(1, call(get("/wechat/account").param("regionCode", uid)).getIntValue("total"));
        } finally {
            // Rows with region code uid are removed and the set member is dropped, even after a
            // failed assertion.
            jdbc.update("DELETE FROM we_chat_account WHERE region_code = ?", uid);
            redis.opsForSet().remove("SET:WECHAT:ACCOUNT", uid);
        }
    }
}
