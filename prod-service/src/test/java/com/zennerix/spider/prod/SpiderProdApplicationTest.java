/*
 * Drives prod-service through its /task endpoints with MockMvc, seeds url_task, url_config and
 * login_account rows through JdbcTemplate, and checks Redis keys and task status. The download
 * listener reaches the Feign client through the ribbon server list and records every request body
 * in downloads. Each test instance has its own serial number and origin URL, so shared state left
 * by other tests never matches its filters. clean() stops the task and deletes its rows after
 * every test. Asynchronous effects are awaited by polling for about 10 seconds.
 */
package com.zennerix.spider.prod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.TaskKeyConstant;
import com.zennerix.spider.prod.service.job.JobThreadPool;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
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
import org.springframework.util.StreamUtils;

/**
 * prod-service 的 HTTP 接口与定时任务；download-service 由本地监听代替（打印并记录请求体，url含fail时返回false）
 */
@SpringBootTest
@AutoConfigureMockMvc
class SpiderProdApplicationTest {

    /**
     * Shared by all tests and never cleared. CopyOnWriteArrayList lets the server thread append
     * while test threads stream over the list.
     */
    static final List<JSONObject> downloads = new CopyOnWriteArrayList<>();
    static final HttpServer listener;

    static {
        // Created in a static block so its port exists before DynamicPropertySource is read at
        // context startup.
        try {
            listener = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        listener.createContext("/downloader/download", exchange -> {
            String body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            System.out.println("download request: " + body);
            JSONObject request = JSON.parseObject(body);
            downloads.add(request);
            // Any URL containing fail gets data false, which DownLoadIntegrationServiceImpl
            // reports as a failed download.
            boolean ok = !request.getJSONObject("processorParameter").getString("url").contains("fail");
            // Uses the same code, message and data shape that the Feign client reads as a
            // ResponseModel. Code 200 here does not make data true.
            byte[] out = ("{\"code\":200,\"message\":\"ok\",\"data\":" + ok + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        listener.start();
    }

    @DynamicPropertySource
    static void downloadAddress(DynamicPropertyRegistry registry) {
        // Points the ribbon client for download-service at the listener's OS-chosen port.
        registry.add("download-service.ribbon.listOfServers", () -> "127.0.0.1:" + listener.getAddress().getPort());
    }

    @Autowired
    MockMvc mockMvc;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    RedisClient redisClient;
    @Autowired
    StringRedisTemplate redisTemplate;
    @Autowired
    JobThreadPool jobThreadPool;

    /**
     * JUnit builds a new instance per test, so each test gets a fresh nanoTime serial. origin
     * embeds that serial and is only passed around, never fetched.
     */
    final String sn = "T" + System.nanoTime();
    final String origin = "http://127.0.0.1:8090/" + sn + "/list.html";

    @AfterAll
    static void stopListener() {
        listener.stop(0);
    }

    @AfterEach
    void clean() throws Exception {
        // Stopping first keeps scheduled jobs from firing for rows about to be deleted; call also
        // asserts code 200.
        call("/task/stop", "{\"serialNum\":\"" + sn + "\"}");
        jdbcTemplate.update("delete from url_task where serial_num = ?", sn);
        jdbcTemplate.update("delete from url_config where serial_num = ?", sn);
        jdbcTemplate.update("delete from login_account where serial_num = ?", sn);
        redisTemplate.delete(TaskKeyConstant.getImageCatchSet(sn));
    }

    void task(String cron, Integer queueDepth) {
        // Uses one cron for all three schedules and rates of 5; queueDepth may be null.
        jdbcTemplate.update("insert into url_task(name, serial_num, schule, queue_schule, queue_rate, details_schule, details_rate)"
                + " values (?, ?, ?, ?, 5, ?, 5)", "task-" + sn, sn, cron, cron, cron);
        // proxy_flag 0 takes SpiderQueueJob's immediate path, and status 1 marks the config
        // usable.
        jdbcTemplate.update("insert into url_config(serial_num, url, proxy_flag, cookie, user_agent, charset, processor_type,"
                + " persistence_type, status, queue_depth) values (?, ?, 0, 'sid=1', 'agent-1', 'UTF-8', 'HTML', 'NEWS', 1, ?)",
                sn, origin, queueDepth);
        jdbcTemplate.update("insert into login_account(serial_num, login_url, para_name, username, password, timeout)"
                + " values (?, 'http://127.0.0.1:8090/login', 'token', 'u1', 'p1', 30)", sn);
    }

    boolean call(String path, String body) throws Exception {
        // Fails the test unless code is 200, then returns data; getBooleanValue gives false when
        // data is absent.
        String json = mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(json).getBooleanValue("data");
    }

    boolean push(String path, String extra, String... urls) throws Exception {
        // The URL array is JSON-encoded twice, so urlList arrives as a string holding a JSON
        // array. extra must start with a comma to add fields.
        return call(path, "{\"serialNum\":\"" + sn + "\",\"originUrl\":\"" + origin + "\",\"urlList\":"
                + JSON.toJSONString(JSON.toJSONString(urls)) + extra + "}");
    }

    /**
     * Counts recorded requests whose processor parameter has this url and type.
     */
    long sent(String url, String type) {
        return downloads.stream().map(d -> d.getJSONObject("processorParameter"))
                .filter(p -> url.equals(p.getString("url")) && type.equals(p.getString("type"))).count();
    }

    int status() {
        return jdbcTemplate.queryForObject("select execute_status from url_task where serial_num = ?", Integer.class, sn);
    }

    /**
     * Polls up to 100 times, 100 ms apart, then makes a final check so a timeout fails with an
     * assertion.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void startPauseResumeStopDrivesDownloads() throws Exception {
        // An every-second cron makes the jobs fire quickly.
        task("* * * * * ?", null);
        String task = "{\"serialNum\":\"" + sn + "\"}";
        assertTrue(call("/task/start", task));
        // A second start returns false because the job already exists.
        assertFalse(call("/task/start", task));
        assertEquals(2, status());
        // SpiderJob 入口url -> SpiderQueueJob 下载列表页，携带任务配置与登录账号
        await(() -> sent(origin, "URL_LIST") > 0);
        JSONObject request = downloads.stream().filter(d -> origin.equals(d.getJSONObject("processorParameter").getString("url")))
                .findFirst().get();
        assertEquals("sid=1", request.getString("cookie"));
        assertEquals("agent-1", request.getString("userAgent"));
        assertEquals("PROXY_CLOSE", request.getString("proxyFlag"));
        assertEquals("NEWS", request.getJSONObject("processorParameter").getString("persistenceEnum"));
        assertEquals("u1", request.getJSONArray("loginAccountParams").getJSONObject(0).getString("username"));
        // A successful list download adds the URL to the queue catch set.
        await(() -> redisClient.sismember(TaskKeyConstant.getQueueCatchSet(sn), origin));
        // SpiderDetailsJob 下载详情页
        String detail = origin.replace("list", "a1");
        assertTrue(push("/task/pushDetailsList", ",\"type\":\"URL_COMMENT\"", detail));
        await(() -> sent(detail, "URL_COMMENT") == 1);
        await(() -> redisClient.sismember(TaskKeyConstant.getCatchSet(sn), detail));

        assertTrue(call("/task/pause", task));
        assertEquals(3, status());
        // The 1.5 s wait lets in-flight downloads finish; the count must then stay put for 2.5 s
        // while paused.
        Thread.sleep(1500);
        long paused = sent(origin, "URL_LIST");
        Thread.sleep(2500);
        assertEquals(paused, sent(origin, "URL_LIST"));

        assertTrue(call("/task/resume", task));
        assertEquals(2, status());
        await(() -> sent(origin, "URL_LIST") > paused);

        assertTrue(call("/task/stop", task));
        assertEquals(4, status());
        // Stop removes the executing hash entry, which executeDown checks before each download.
        assertNull(redisClient.hGet(TaskKeyConstant.getTaskExecutingHash(), sn));
        Thread.sleep(1500);
        long stopped = sent(origin, "URL_LIST");
        Thread.sleep(2500);
        assertEquals(stopped, sent(origin, "URL_LIST"));
    }

    @Test
    void restartAllReloadsRunningTasks() throws Exception {
        // A far-future cron never fires during the test, and status 2 marks the task as running so
        // restartAll reloads it.
        task("0 0 0 1 1 ? 2099", null);
        jdbcTemplate.update("update url_task set execute_status = 2 where serial_num = ?", sn);
        // restartAll must clear this stale queue element.
        redisClient.rpush(TaskKeyConstant.getQueueList(sn), "stale");
        assertTrue(call("/task/restartAll", ""));
        assertFalse(redisTemplate.hasKey(TaskKeyConstant.getQueueList(sn)));
        // 已重新加载：再次 start 返回 job 已存在
        assertFalse(call("/task/start", "{\"serialNum\":\"" + sn + "\"}"));
        assertEquals(2, status());
    }

    @Test
    void failedDetailDownloadIsQueuedAgainInQueueFormat() throws Exception {
        task("* * * * * ?", null);
        // Both URLs contain fail, so the listener answers false and each is requeued; two or more
        // requests prove a retry happened.
        String detail = origin.replace("list", "fail");
        String list = origin + "?fail=1";
        assertTrue(call("/task/start", "{\"serialNum\":\"" + sn + "\"}"));
        assertTrue(push("/task/pushDetailsList", ",\"persistenceEnum\":\"VIDEO\"", detail));
        assertTrue(push("/task/pushQueueList", ",\"persistenceEnum\":\"VIDEO\"", list));
        await(() -> sent(detail, "URL_DETAIL") >= 2 && sent(list, "URL_LIST") >= 2);
        assertFalse(redisClient.sismember(TaskKeyConstant.getCatchSet(sn), detail));
        // 重新下载时仍带推送时的存储器
        assertEquals(0, downloads.stream().map(d -> d.getJSONObject("processorParameter"))
                .filter(p -> detail.equals(p.getString("url")) || list.equals(p.getString("url")))
                .filter(p -> !"VIDEO".equals(p.getString("persistenceEnum"))).count());
    }

    @Test
    void scheduledJobsRunAfterFailedOnes() throws Exception {
        // Five throwing tasks must not stop the scheduled path from running a later task within 10
        // s.
        for (int i = 0; i < 5; i++) {
            jobThreadPool.executeScheduled(() -> {
                throw new IllegalArgumentException("job failed");
            });
        }
        CountDownLatch done = new CountDownLatch(1);
        jobThreadPool.executeScheduled(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    void pushDetailsListSkipsDownloadedUrlsUnlessForced() throws Exception {
        String done = origin.replace("list", "done");
        String fresh = origin.replace("list", "fresh");
        // Marks done as already downloaded, so a non-forced push skips it.
        redisClient.sadd(TaskKeyConstant.getCatchSet(sn), done);
        assertTrue(push("/task/pushDetailsList", ",\"persistenceEnum\":\"VIDEO\",\"jsonObject\":\"{}\"", done, fresh));
        assertEquals(1L, redisTemplate.opsForList().size(TaskKeyConstant.getDetailList(sn)));
        // Only fresh is queued, in the origin, separator, URL format.
        assertEquals(origin + "_URL_JOINT_CHAR_" + fresh, redisClient.lpop(TaskKeyConstant.getDetailList(sn)));
        JSONObject meta = JSON.parseObject(redisClient.hGet(TaskKeyConstant.getUrlObjectHash(sn), fresh));
        assertEquals("VIDEO", meta.getString("persistence"));
        // Unset fields such as url_type are left out of the stored metadata.
        assertNull(meta.get("url_type"));

        // forcedDownload bypasses the catch set check.
        assertTrue(push("/task/pushDetailsList", ",\"forcedDownload\":true", done));
        assertEquals(origin + "_URL_JOINT_CHAR_" + done, redisClient.lpop(TaskKeyConstant.getDetailList(sn)));
    }

    @Test
    void pushQueueListKeepsDepthDedupAndOrder() throws Exception {
        // With no task rows yet, the push returns false.
        assertFalse(push("/task/pushQueueList", "", origin + "?p=1"));
        task("0 0 0 1 1 ? 2099", 2);
        String queueKey = TaskKeyConstant.getQueueList(sn);
        String crawled = origin + "?p=0";
        redisClient.sadd(TaskKeyConstant.getQueueCatchSet(sn), crawled);
        // p=0 is already in the queue catch set and is skipped.
        assertTrue(push("/task/pushQueueList", "", crawled, origin + "?p=1"));
        assertTrue(push("/task/pushQueueList", ",\"prodFirst\":true", origin + "?p=2", origin + "?p=3"));
        // 深度 2：p=3 不再入队；已爬过的 p=0 去重；prodFirst 放在队首
        assertEquals("2", redisClient.hGet(TaskKeyConstant.getDepthCatchHash(sn), origin));
        // prodFirst puts p=2 at the head, ahead of the earlier p=1.
        assertEquals(JSON.toJSONString(new String[]{origin + "_URL_JOINT_CHAR_" + origin + "?p=2", origin + "_URL_JOINT_CHAR_" + origin + "?p=1"}),
                JSON.toJSONString(redisTemplate.opsForList().range(queueKey, 0, -1)));
    }

    @Test
    void pushImageListDownloadsEachImageOnce() throws Exception {
        task("0 0 0 1 1 ? 2099", null);
        String image = origin.replace("list.html", "1.jpg");
        // A forced image push is downloaded with the IMAGE processor, and success adds the URL to
        // the image catch set.
        assertTrue(push("/task/pushImageList", ",\"forcedDownload\":true", image));
        await(() -> redisClient.sismember(TaskKeyConstant.getImageCatchSet(sn), image));
        JSONObject parameter = downloads.stream().map(d -> d.getJSONObject("processorParameter"))
                .filter(p -> image.equals(p.getString("url"))).findFirst().get();
        assertEquals("IMAGE", parameter.getString("processorEnum"));
        // A second, non-forced push is skipped because the image is already in the catch set. The
        // 500 ms sleep gives any extra download time to show up.
        assertTrue(push("/task/pushImageList", "", image));
        Thread.sleep(500);
        // Image downloads are sent with type URL_DETAIL.
        assertEquals(1, sent(image, "URL_DETAIL"));
    }
}
