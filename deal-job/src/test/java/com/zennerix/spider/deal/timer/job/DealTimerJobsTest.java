/*
 * Runs deal-service's two timed jobs inside the full application against its real database and
 * Redis. The recruitment post URL points to a local JDK HttpServer started before the context; the
 * first test decodes and checks the request bodies that server records. A once-a-year cron keeps
 * the scheduler from running the recruitment job during the tests. The Feign target for
 * deal-service is set to this application's random port, so the SimHash job calls the
 * application's own endpoints. Each test writes its own rows or set members and removes them in a
 * finally block.
 */
package com.zennerix.spider.deal.timer.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.cache.constant.SimHashConstant;
import com.zennerix.spider.deal.SpiderDealApplication;
import com.zennerix.spider.deal.timer.job.jobs.RecruitMessageJob;
import com.zennerix.spider.deal.timer.job.jobs.RepeatCacheSimHashJob;
import com.zennerix.spider.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The timed jobs of deal-service through the real application: the recruitment portal is a local listener,
 * the SimHash job calls the application's own /simhash endpoints on its random port.
 */
@SpringBootTest(classes = SpiderDealApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"scheduling.recruit.time=0 0 0 1 1 ?", "deal-service.ribbon.listOfServers=localhost:${local.server.port}"})
@ExtendWith(OutputCaptureExtension.class)
class DealTimerJobsTest {

    // Started in portal before the application context exists, and stopped after all tests.
    static HttpServer portal;
    // Thread-safe list, because the server's handler threads add bodies while the test thread
    // reads them.
    static final List<String> posts = new CopyOnWriteArrayList<>();
    // A random multiple of 10 from 7,000,000,000 upward, so the ids ID to ID+3 never partly
    // overlap another run's range.
    static final long ID = 7_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L) * 10;

    @Autowired
    RecruitMessageJob recruitMessageJob;
    @Autowired
    RepeatCacheSimHashJob repeatCacheSimHashJob;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RedisClient redisClient;

    @DynamicPropertySource
    static void portal(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the operating system pick a free port; the real port is read back after
        // start.
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            // Every request body, whatever its path, is kept raw for the test to decode.
            posts.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Answers every post with status 200 and a JSON body whose returnValue is true.
            byte[] out = "{\"returnValue\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        portal.start();
        // @DynamicPropertySource runs before the context starts, so the application sees this URL
        // at startup and posts to the local listener.
        registry.add("scheduling.recruit.post.url", () -> "http://localhost:" + portal.getAddress().getPort() + "/crawler/sync");
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Stops at the end of the stream, when read returns -1, and also on a read of 0 bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @AfterAll
    static void stop() {
        portal.stop(0);
    }

    void company(long id, String region, String address, String phone) {
        // Every company row gets the same scale, coordinates and status 1; its url is built from
        // the id, and work rows point at it through company_url.
        jdbc.update("INSERT INTO company (id, url, company_name, company_scale, region, longitude, latitude, address, phone, status) "
                + "VALUES (?, ?, ?, '50-99', ?, '119.41', '30.89', ?, ?, 1)", id, "http://c/" + id, "公司" + id, region, address, phone);
    }

    void work(long id, String salary, String companyUrl, String age, String sex, String mobile, String address) {
        // Work rows get status 1, a people count of three and the current modify_time; null
        // arguments are stored as SQL NULL.
        jdbc.update("INSERT INTO work (id, url, name, salary, people_num, age, sex, company_url, address, mobile, status, modify_time) "
                + "VALUES (?, ?, '岗位', ?, '3人', ?, ?, ?, ?, ?, 1, NOW())", id, "http://w/" + id, salary, age, sex, companyUrl, address, mobile);
    }

    /** two jobs are posted with their companies; the rules refuse a salary without a digit and a job without company URL */
    @Test
    void recruitJobPostsJobsWithTheirCompanies() throws Exception {
        try {
            company(ID, "安徽省广德县", "开发区纬一路8号", "0563-6011234");
            // The second company has an empty address and phone, so its job must supply the
            // address.
            company(ID + 1, "浙江省杭州市", "", "");
            work(ID, "4000-6000元/月", "http://c/" + ID, "20-40", "男", null, null);
            work(ID + 1, "1万以上", "http://c/" + (ID + 1), null, null, "13905710002", "文三路90号");
            // Expected to be refused, because its salary text has no digit.
            work(ID + 2, "面议", "http://c/" + ID, "20-40", "女", "13905630003", null);
            // Expected to be refused, because its company URL is empty.
            work(ID + 3, "5000-8000", "", "20-40", "女", "13905630004", null);

            // Called directly on the test thread, so the test does not wait for the schedule.
            recruitMessageJob.execute();

            Map<Long, JSONObject> companies = new HashMap<>();
            List<Long> jobIds = new ArrayList<>();
            for (String post : posts) {
                // Each post is a URL-encoded form whose single field, crawlerInfo, holds a JSON
                // array of companies, each with its jobListInfo.
                String form = URLDecoder.decode(post, "UTF-8");
                assertTrue(form.startsWith("crawlerInfo="), form);
                for (Object o : JSON.parseArray(form.substring("crawlerInfo=".length()))) {
                    JSONObject company = (JSONObject) o;
                    // Job ids are collected from every posted company, so the absence check below
                    // also covers jobs placed under other companies.
                    company.getJSONArray("jobListInfo").forEach(j -> jobIds.add(((JSONObject) j).getLong("crawlerId")));
                    // Only companies in this run's id range are kept, because the job may also
                    // post other rows already in the tables.
                    if (company.getLongValue("crawlerId") >= ID && company.getLongValue("crawlerId") <= ID + 3) {
                        companies.put(company.getLong("crawlerId"), company);
                    }
                }
            }
            // Both companies have one accepted job each, so both are expected.
            assertEquals(2, companies.size(), companies.toString());

            JSONObject first = companies.get(ID);
            assertEquals("宣城市", first.getString("area"));
            assertEquals("50-99人", first.getString("scale"));
            JSONArray firstJobs = first.getJSONArray("jobListInfo");
            assertEquals(1, firstJobs.size(), "the job with salary 面议 is refused");
            JSONObject job = firstJobs.getJSONObject(0);
            assertEquals(ID, job.getLongValue("crawlerId"));
            // The salary text 4000-6000元/月 is expected to split into a minimum of 4000 and a
            // maximum of 6000.
            assertEquals(4000, job.getIntValue("salaryMin"));
            assertEquals(6000, job.getIntValue("salaryMax"));
            // The sex 男 is expected to give genderReq 1; the second job's null sex gives 0.
            assertEquals(1, job.getIntValue("genderReq"));
            // The people count 3人 from the work insert is expected to read as 3 hires.
            assertEquals(3, job.getIntValue("hireNum"));
            assertEquals("0563-6011234", job.getString("mobile"), "no phone of its own: the company's");
            // The posting window is 14 days, expressed in milliseconds.
            assertEquals(14L * 24 * 3600 * 1000, job.getLongValue("endTime") - job.getLongValue("startTime"));

            JSONObject second = companies.get(ID + 1);
            assertEquals("文三路90号", second.getString("address"), "no company address: the job's");
            JSONObject other = second.getJSONArray("jobListInfo").getJSONObject(0);
            // The salary 1万以上 is expected as a minimum of 10000 and a maximum of 15000.
            assertEquals(10000, other.getIntValue("salaryMin"));
            assertEquals(15000, other.getIntValue("salaryMax"));
            assertEquals(0, other.getIntValue("genderReq"));
            // A null age is expected to give the range 20 to 45.
            assertEquals(20, other.getIntValue("ageMinReq"));
            assertEquals(45, other.getIntValue("ageMaxReq"));
            assertTrue(!jobIds.contains(ID + 2) && !jobIds.contains(ID + 3), "the refused jobs are not posted");
        } finally {
            // Runs even when an assertion fails, and removes exactly the rows inserted above.
            jdbc.update("DELETE FROM work WHERE id BETWEEN ? AND ?", ID, ID + 3);
            jdbc.update("DELETE FROM company WHERE id BETWEEN ? AND ?", ID, ID + 1);
        }
    }

    /** the nightly job rebuilds the total sets from the day sets over deal's own /simhash endpoints and logs the counts */
    @Test
    void simHashJobRebuildsTheCacheAndLogsTheCounts(CapturedOutput output) {
        // Today's date string selects the day sets that the job reads.
        String day = DateUtils.formatDate(new Date());
        String title = UUID.randomUUID().toString();
        StringBuilder bits = new StringBuilder();
        // A random 64-character bit string serves as the content hash, so repeated runs do not
        // reuse one member.
        for (int i = 0; i < 64; i++) {
            bits.append(ThreadLocalRandom.current().nextBoolean() ? '1' : '0');
        }
        String content = bits.toString();
        // The same 64 bits as a decimal integer string, the form the test expects in the segment
        // set.
        String intHash = new BigInteger(content, 2).toString();
        // The segment set is keyed by characters 16 to 31 of the bit string, its second 16-bit
        // quarter.
        String segmentKey = SimHashConstant.simHashContentTotalKey(content.substring(16, 32));
        try {
            redisClient.sadd(SimHashConstant.simHashTitleKey(day), title);
            redisClient.sadd(SimHashConstant.simHashContentKey(day), content);

            repeatCacheSimHashJob.execute();

            assertTrue(redisClient.sismember(SimHashConstant.simHashTitleTotalKey(), title));
            assertTrue(redisClient.sismember(segmentKey, intHash));
            assertTrue(output.getOut().contains("【初始化去重simHash缓存】start -> content size:"), "the counts before");
            // (?s) lets .* span lines; both end counts must be positive, because at least this
            // test's members are present.
            assertTrue(output.getOut().matches("(?s).*【初始化去重simHash缓存】end -> content size:[1-9]\\d*,title size:[1-9]\\d*.*"), "the counts rebuilt");
        } finally {
            // Removes the members from every set the test wrote or expects the job to have filled.
            redisClient.srem(SimHashConstant.simHashTitleKey(day), title);
            redisClient.srem(SimHashConstant.simHashContentKey(day), content);
            redisClient.srem(SimHashConstant.simHashTitleTotalKey(), title);
            redisClient.srem(segmentKey, intHash);
        }
    }
}
