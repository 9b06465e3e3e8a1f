/*
 * Spring Boot tests that call the rule-level beans directly against the app's Redis, database and
 * Spring context. They cover handler lookup, the FILTER hash strategies, the SimHash repeat check,
 * regex and jsoup rule parsing, condition chains, string helpers, charset-aware download and ruler
 * lookup by site. Every test that writes to Redis or the database removes its data in a finally
 * block, so a failed assertion leaves nothing behind. The static ruler and condition helpers build
 * the bare model objects the parsing and condition calls read.
 */
package com.zennerix.spider.deal;

import com.sun.net.httpserver.HttpServer;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.common.utils.StringHelp;
import com.zennerix.spider.deal.config.RequestDefaultConfig;
import com.zennerix.spider.deal.dal.service.UrlRulerService;
import com.zennerix.spider.deal.model.dao.RulerCondition;
import com.zennerix.spider.deal.model.dao.UrlRuler;
import com.zennerix.spider.deal.service.FilterStrategyService;
import com.zennerix.spider.deal.service.RepeatService;
import com.zennerix.spider.deal.service.factory.CommentHandlerContext;
import com.zennerix.spider.deal.service.factory.PersistenceHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlDetailHandlerContext;
import com.zennerix.spider.deal.service.factory.UrlListHandlerContext;
import com.zennerix.spider.deal.usability.ConditionHandlerProcessor;
import com.zennerix.spider.deal.utils.AnalyzeUtils;
import com.zennerix.spider.deal.utils.ContentUtil;
import com.zennerix.spider.deal.utils.HttpClientUtils;
import com.zennerix.spider.deal.utils.SimHashHelper;
import com.zennerix.spider.deal.utils.UrlRulerUtils;
import com.zennerix.spider.download.facade.model.DownloadDto;
import com.zennerix.spider.utils.DateUtils;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules the jobs rest on: the filter strategies, the SimHash repeat check, rule parsing and conditions.
 */
@SpringBootTest
class DealRulesTest {

    /**
     * Eight characters of a random UUID, appended to titles and site strings so cache entries and
     * url_ruler rows of this run cannot match those left by another run.
     */
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);

    @Autowired
    FilterStrategyService filterStrategyService;
    @Autowired
    RepeatService repeatService;
    @Autowired
    SimHashHelper simHashHelper;
    @Autowired
    RedisClient redisClient;
    @Autowired
    ConditionHandlerProcessor conditionHandlerProcessor;
    @Autowired
    UrlRulerService urlRulerService;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    PersistenceHandlerContext persistenceHandlerContext;
    @Autowired
    UrlDetailHandlerContext urlDetailHandlerContext;
    @Autowired
    UrlListHandlerContext urlListHandlerContext;
    @Autowired
    CommentHandlerContext commentHandlerContext;
    @Autowired
    ContentUtil contentUtil;
    @Autowired
    UrlRulerUtils urlRulerUtils;
    @Autowired
    RequestDefaultConfig requestDefaultConfig;

    @Test
    void handlerContextsFindTheirHandlersAtStart() {
        // Each listed name must resolve to a persistence handler; an unknown name is answered with
        // null rather than an exception.
        for (String name : Arrays.asList("NEWS", "NEWSCOMMENT", "WECHAT", "WECHATNEWS", "WECHATACCOUNT", "WORK", "COMPANY", "COUPON", "VIDEOCOMMENT")) {
            assertNotNull(persistenceHandlerContext.getInstance(name), name);
        }
        assertNull(persistenceHandlerContext.getInstance("NOSUCH"));
        // Detail and list contexts are checked by the simple class name of what they return; the
        // comment context is keyed by a page URL, not by a type name.
        assertEquals("WeChatNewsDetailServiceImpl", urlDetailHandlerContext.getInstance("WECHATNEWS").getClass().getSimpleName());
        assertEquals("HtmlUrlDetailServiceImpl", urlDetailHandlerContext.getInstance("IFENG").getClass().getSimpleName());
        assertEquals("WeChatAccountListServiceImpl", urlListHandlerContext.getInstance("WECHATACCOUNT").getClass().getSimpleName());
        assertEquals("HtmlCommentServiceImpl", commentHandlerContext.getInstance("http://news.site.cn/comment/1.html").getClass().getSimpleName());
    }

    @Test
    void filterStrategiesDropStartCutAndRemove() {
        // a content type of its own, so the manager's FILTER fields are not touched
        int type = 70 + (int) (Math.random() * 20);
        try {
            // Fields are named "type:strategy" and hold a JSON array of filterContent entries;
            // strategies 1 to 4 are set on the same type so their order of application can be
            // checked.
            redisClient.hSet("FILTER", type + ":1", "[{\"filterContent\":\"赌博\"}]");
            redisClient.hSet("FILTER", type + ":2", "[{\"filterContent\":\"广告：\"}]");
            redisClient.hSet("FILTER", type + ":3", "[{\"filterContent\":\"(图)\"}]");
            redisClient.hSet("FILTER", type + ":4", "[{\"filterContent\":\"责任编辑\"}]");
            // Strategy 1 drops the whole text when its word occurs anywhere; strategy 2 drops a
            // text that begins with its word.
            assertEquals("", filterStrategyService.filter("网上赌博被查", type));
            assertEquals("", filterStrategyService.filter("广告：买一送一", type));
            // Traced: strategy 3 removes "(图)" giving "河道完工（记者）责任编辑：王", then strategy 4 cuts from
            // "责任编辑" to the end; the full-width brackets of "（记者）" are not the ASCII "(图)" and
            // stay.
            assertEquals("河道完工（记者）", filterStrategyService.filter("河道(图)完工（记者）责任编辑：王", type));
            assertEquals("没有命中", filterStrategyService.filter("没有命中", type));
            // type + 1 has no FILTER fields, so the text comes back unchanged.
            assertEquals("网上赌博被查", filterStrategyService.filter("网上赌博被查", type + 1));
        } finally {
            // Each of the four fields is deleted even when an assertion failed.
            for (int i = 1; i <= 4; i++) {
                redisClient.hdel("FILTER", type + ":" + i);
            }
        }
    }

    @Test
    void repeatCheckRefusesSameTitleAndNearSameContent() {
        String title = "水库水位回落" + KEY;
        String content = "连日降雨过后，城北水库水位今日开始回落，管理处表示泄洪闸门已经关闭，下游河道水位恢复正常，沿岸农田没有受灾。" + UUID.randomUUID() + UUID.randomUUID();
        String day = DateUtils.formatDate(new Date());
        // A text that is not a repeat yields a map with TITLE and CONTENT hashes, CONTENT as a
        // 64-character bit string; a repeat yields null.
        Map<String, String> fresh = repeatService.getUnRepeatSimHash("u1", title, content);
        assertNotNull(fresh.get("TITLE"));
        assertEquals(64, fresh.get("CONTENT").length());
        // Stores both hashes under today's date, which removeSimHash later finds through the
        // formatted day.
        repeatService.addSimHash("u1", fresh, new Date());
        try {
            // Surrounding spaces on the title are ignored, so the same title is refused even with
            // different content.
            assertNull(repeatService.getUnRepeatSimHash("u2", " " + title + " ", "完全不同的正文内容" + UUID.randomUUID()));
            // the same text in other markup under another title is a repeat
            assertNull(repeatService.getUnRepeatSimHash("u3", "另一个标题" + KEY, "<p>" + content.replace("，", ", ") + "</p>"));
            assertNotNull(repeatService.getUnRepeatSimHash("u4", "另一个标题" + KEY,
                    "市图书馆新增自习座位五十个，开放时间延长到晚上九点，周末照常开放，欢迎读者前往。" + UUID.randomUUID() + UUID.randomUUID()));
            // With an empty title the content hash alone still refuses the text.
            assertNull(repeatService.getUnRepeatSimHash("u5", "", content), "an empty title still has its content checked");
            // A title that is only markup and a space does not refuse the text; the content hash
            // is still computed.
            assertEquals(64, repeatService.getUnRepeatSimHash("u7", "<b> </b>", "社区菜场今天重新开业，摊位换了新的遮阳棚。" + UUID.randomUUID()).get("CONTENT").length());
        } finally {
            repeatService.removeSimHash("u1", title, content, day);
        }
        // After removal the same title and content pass again.
        assertNotNull(repeatService.getUnRepeatSimHash("u6", title, content), "removed from the cache");
        // a stored title in markup is added and removed as the check reads it
        repeatService.addSimHash("u8", "<em>" + title + "</em>", null, new Date());
        // The two-argument overload checks the title alone.
        assertNull(repeatService.getUnRepeatSimHash("u8", title));
        repeatService.removeSimHash("u8", "<em>" + title + "</em>", null, day);
        assertNotNull(repeatService.getUnRepeatSimHash("u8", title));
    }

    @Test
    void simHashDistanceSeparatesNearAndOtherTexts() {
        String text = "经过三个月的施工，城东河道清淤工程今天正式完工，河道蓄水能力明显提升，沿岸居民出行环境也得到改善，工程共清理淤泥两万立方米。";
        // The helper keeps the last result as state, so getStrSimHash and the no-argument
        // getIntSimHash read whatever simHash computed last.
        simHashHelper.simHash(text);
        String first = simHashHelper.getStrSimHash();
        simHashHelper.simHash("<p>" + text.replace("，", ", ") + "</p>");
        assertEquals(first, simHashHelper.getStrSimHash(), "tags, spaces and punctuation do not count");
        simHashHelper.simHash("社区图书馆从下周一起每天开放到晚上九点，周末也照常开放，并新增自习座位五十个，方便上班族借阅。");
        // Two unrelated texts must differ in more than 3 of the 64 bits.
        assertTrue(simHashHelper.hammingDistance(simHashHelper.getIntSimHash(first), simHashHelper.getIntSimHash()) > 3);
        // A blank text gives an empty hash string.
        assertTrue(simHashHelper.simHash("  ").isEmpty());
    }

    @Test
    void regexAndJsoupRulesParsePages() {
        String page = "<div id=\"a\"><span class=\"t\">标题</span><i>2024-05-06</i><b class=\"ad\">广告</b><p>正文</p></div>";
        // Rule format is "groups_@_pattern"; "1,2" joins groups 1 and 2 with no separator, and a
        // null tool is read as a regex.
        assertEquals("标题2024-05-06", AnalyzeUtils.parseHtmlStr(page, ruler("1,2_@_<span class=\"t\">(.*?)</span><i>(.*?)</i>", null)));
        // the first alternative finds nothing, the second one runs in two steps
        assertEquals("正文", AnalyzeUtils.parseHtmlStr(page, ruler("1_@_<h1>(.*?)</h1>_|_1_@_<div id=\"a\">(.*?)</div>_:_1_@_<p>(.*?)</p>", "REGEX")));
        // TEXT output of jsoup separates the span and i text from the p text by one space, and the
        // removed b.ad element is gone.
        assertEquals("标题2024-05-06 正文", AnalyzeUtils.parseHtmlStr(page,
                ruler("[{\"match\":\"div#a\",\"remove\":[{\"match\":\"b.ad\"}],\"returnType\":\"TEXT\"}]", "JSOUP")));
        // A remove entry marked must that matches nothing makes the whole result null.
        assertNull(AnalyzeUtils.parseHtmlStr(page,
                ruler("[{\"match\":\"div#a\",\"remove\":[{\"match\":\"table\",\"must\":true}],\"returnType\":\"TEXT\"}]", "JSOUP")));
        // nextStep applies its selector to the HTML of the previous step.
        assertEquals("标题", AnalyzeUtils.parseHtmlStr(page,
                ruler("[{\"match\":\"div#a\",\"returnType\":\"HTML\",\"nextStep\":{\"match\":\"span.t\",\"returnType\":\"TEXT\"}}]", "JSOUP")));
        assertEquals(Arrays.asList("a", "b"), AnalyzeUtils.parseHtmlList("<i>a</i><i>b</i>", ruler("1_@_<i>(.*?)</i>", "REGEX")));
    }

    @Test
    void conditionsChangeTheParsedValueInOrder() {
        assertEquals("http://s.cn/news/2024/x.html", conditionHandlerProcessor.batchHandle("x.html",
                Arrays.asList(condition("prefix", "/2024/"), condition("prefix", "1")), "http://s.cn/news"));
        // "replace" takes "target_=_replacement", here an empty replacement; "timePatter" takes
        // "output_:_input", parses with the second pattern and writes the first, adding ":00"
        // seconds.
        assertEquals("2024-05-06 10:20:00", conditionHandlerProcessor.batchHandle("发布于2024年05月06日 10:20",
                Arrays.asList(condition("replace", "发布于_=_"), condition("timePatter", "yyyy-MM-dd HH:mm:ss_:_yyyy年MM月dd日 HH:mm")), ""));
        // timePatter "0" reads the value as seconds since the epoch: 1700000000 becomes
        // 1700000000000 ms.
        assertEquals(StringHelp.convertTimestampToStr(1700000000000L),
                conditionHandlerProcessor.handle("1700000000", condition("timePatter", "0"), ""));
        assertEquals("a&b<c>", conditionHandlerProcessor.handle("a&amp;b&lt;c&gt;", condition("escape", ""), ""));
        assertEquals("same", conditionHandlerProcessor.handle("same", condition("noSuchHandler", "x"), ""));
        // nothing parsed: a prefix or suffix makes no value of it
        assertNull(conditionHandlerProcessor.batchHandle(null, Arrays.asList(condition("prefix", "http://s.cn"), condition("suffix", ".html")), ""));
    }

    @Test
    void helpersCleanUrlsAndReadPagesAndTimes() {
        // Trims, unescapes "&amp;" and drops the fragment.
        assertEquals("http://s.cn/a?x=1&y=2", StringHelp.clearUrl(" http://s.cn/a?x=1&amp;y=2#top "));
        // The named page parameter is incremented in place, or appended as "=2" when the URL lacks
        // it.
        assertEquals("http://s.cn/list?page=3&c=1", StringHelp.analysisNextPage("http://s.cn/list?page=2&c=1", "page"));
        assertEquals("http://s.cn/list?c=1&page=2", StringHelp.analysisNextPage("http://s.cn/list?c=1", "page"));
        String before = StringHelp.convertTimestampByBefore("3小时前");
        long hours = (System.currentTimeMillis() - DateUtils.parseDateTime(before).getTime()) / 3600_000L;
        // Whole hours are floored, so a result a little under three hours back reads as 2.
        assertTrue(hours >= 2 && hours <= 3, before);
        assertEquals("", StringHelp.convertTimestampByBefore("2024-05-06"));
        // Java's -17 % 10 is -7, yet the result is "7", so the sign does not reach the suffix.
        assertEquals("7", StringHelp.getSuffixModTen(-17L));
        // WeChat text held in divs only is kept
        String weChat = contentUtil.weChatFormatContent("<div>第一段</div><div style=\"color:red\">第二段<br>第三行</div>");
        assertTrue(weChat.contains("第一段") && weChat.contains("第三行") && !weChat.contains("style"), weChat);
        UrlRuler seconds = ruler("1", "REGEX");
        seconds.setTimePatter("0");
        // The value is trimmed before being read as seconds; a value with other text around the
        // digits is returned unchanged.
        assertEquals(StringHelp.convertTimestampToStr(1700000000000L), urlRulerUtils.conditionValue(" 1700000000 ", seconds));
        assertEquals("发布于1700000000", urlRulerUtils.conditionValue("发布于1700000000", seconds));
    }

    @Test
    void pageIsReadInTheCharsetOfItsRequest() throws Exception {
        // The listener sends GBK bytes with no charset in Content-Type, so only the charset on
        // DownloadDto lets doGet decode them.
        byte[] page = "<p>河道清淤工程完工</p>".getBytes("GBK");
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(page);
            }
        });
        server.start();
        try {
            DownloadDto downloadDto = new DownloadDto();
            downloadDto.setProcessorParameter(new ProcessorParameter());
            downloadDto.getProcessorParameter().setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/gbk.html");
            downloadDto.setCharset("GBK");
            assertEquals("<p>河道清淤工程完工</p>", HttpClientUtils.doGet(downloadDto, requestDefaultConfig));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void rulersOfAUrlComeFromTheLongestSiteItContains() {
        String shortSite = "rules-" + KEY + ".cn/";
        String longSite = "rules-" + KEY + ".cn/news/";
        try {
            // Two sites where the longer contains the shorter; the type 1 row shares the long site
            // to show that type filtering narrows the result.
            jdbc.update("INSERT INTO url_ruler (site, type, keyword, ruler) VALUES (?, 2, 'title', 'short'), (?, 2, 'title', 'long'), "
                    + "(?, 2, 'content', 'long'), (?, 1, 'url_detail', 'list')", shortSite, longSite, longSite, longSite);
            // The URL contains both sites and the longer wins; the result maps keyword to ruler
            // for type 2 only, giving title and content.
            Map<String, UrlRuler> rulers = urlRulerService.getRulerByUrl("http://rules-" + KEY + ".cn/news/1.html", (short) 2);
            assertEquals("long", rulers.get("title").getRuler());
            assertEquals(2, rulers.size());
            // A URL containing only the short site falls back to it.
            assertEquals("short", urlRulerService.getRulerByUrl("http://rules-" + KEY + ".cn/video/1.html", (short) 2).get("title").getRuler());
            assertTrue(urlRulerService.getRulerByUrl("http://other.cn/news/1.html", (short) 2).isEmpty());
            // Lookup by exact site and type returns the single type 1 row.
            assertEquals(1, urlRulerService.getMapRulerBySiteType(longSite, (short) 1).size());
        } finally {
            // Deletes every row of both sites whether or not the assertions passed.
            jdbc.update("DELETE FROM url_ruler WHERE site IN (?, ?)", shortSite, longSite);
        }
    }

    static UrlRuler ruler(String rule, String tools) {
        UrlRuler urlRuler = new UrlRuler();
        urlRuler.setRuler(rule);
        urlRuler.setAnalyticalTools(tools);
        return urlRuler;
    }

    static RulerCondition condition(String handler, String value) {
        RulerCondition condition = new RulerCondition();
        condition.setHandler(handler);
        condition.setValue(value);
        return condition;
    }
}
