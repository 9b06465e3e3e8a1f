/*
 * Runs the whole crawl chain end to end against a local sample site and a local MySQL database.
 * start serves files from the working directory's site folder through an in-process HttpServer. It
 * launches a Python OSS server and five service jars as child processes on free ports, wires each
 * to the others through fixed ribbon server lists, and waits until every port answers. It then has
 * manager-service add the task and runs site.sql on the same connection, with @host and @task set,
 * keeping the @serial that the script leaves. The test schedules the entry page a few seconds
 * ahead, starts the task and polls until articles and the refusal appear, then checks rows, files,
 * manager-service's views and the stopped status. Static fields filled by start are read by the
 * test and by stop, which kills the processes and deletes every row of this serial.
 */
package com.zennerix.spider.samples;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The sample site crawled by prod, download, deal and monitor-service, started from their jars on free ports with the
 * OSS stand-in; the task is made by manager-service's /task/add, its other rows come from site.sql. The pages carry a key of this run, so earlier runs' SimHashes
 * don't refuse them.
 */
class SampleSiteCrawlTest {

    /**
     * The first UUID group, eight hex digits. It is appended to page titles and the task name, and
     * names DIR, so each run gets its own logs and OSS files.
     */
    static final String KEY = UUID.randomUUID().toString().substring(0, 8);
    static final Path DIR = Paths.get("target", "crawl-" + KEY).toAbsolutePath();
    /**
     * Every child process, in start order. awaitPort fails as soon as any of them has exited, and
     * stop destroys them all.
     */
    static final List<Process> processes = new ArrayList<>();
    static HttpServer site;
    static Connection db;
    static int prod;
    static int manager;
    static String host;
    static String serial;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(DIR);
        // Port 0 lets the OS pick the port, and a backlog of 0 means the system default.
        site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/site/", exchange -> {
            // The request path without its leading slash is resolved against the working
            // directory, so /site/news/101.html reads site/news/101.html. A missing file, or an
            // existing empty one, is answered with 404 and no body (length -1).
            Path file = Paths.get(exchange.getRequestURI().getPath().substring(1));
            byte[] out = Files.isRegularFile(file) ? page(file) : new byte[0];
            exchange.sendResponseHeaders(out.length == 0 ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        site.start();
        host = "127.0.0.1:" + site.getAddress().getPort();

        // Each port is free when it is probed, and the services bind them later through their
        // --server.port arguments.
        int oss = freePort(), monitor = freePort(), deal = freePort(), download = freePort();
        prod = freePort();
        manager = freePort();
        // All services append to the one monitor.log in DIR.
        String log = "--spider.monitor.log=" + DIR.resolve("monitor.log");
        run("oss", "python3", "../stubs/oss_stub.py", "--port", "" + oss, "--dir", DIR.resolve("oss").toString());
        jar("monitor", "../monitor-service/target/monitor-service-1.0.0.jar", "--server.port=" + monitor, log);
        // listOfServers gives each service's client a fixed target: deal calls prod, download
        // calls deal, and prod calls download. deal's OSS endpoint and file host point at the
        // Python server on the oss port.
        jar("deal", "../deal-job/target/deal-service.jar", "--server.port=" + deal, log,
                "--prod-service.ribbon.listOfServers=localhost:" + prod, "--aliyun.oss.endpoint=http://127.0.0.1:" + oss,
                "--aliyun.oss.file-host=http://127.0.0.1:" + oss + "/spider/");
        jar("download", "../download-service/target/download-service-1.0.0.jar", "--server.port=" + download, log,
                "--deal-service.ribbon.listOfServers=localhost:" + deal);
        jar("prod", "../prod-service/target/prod-service.jar", "--server.port=" + prod, log,
                "--download-service.ribbon.listOfServers=localhost:" + download);
        jar("manager", "../manager-service/target/manager-service.jar", "--server.port=" + manager, log,
                "--prod-service.ribbon.listOfServers=localhost:" + prod, "--download-service.ribbon.listOfServers=localhost:" + download,
                "--deal-service.ribbon.listOfServers=localhost:" + deal);
        // Everything is started before any wait, so the services boot in parallel, and the order
        // of waiting does not matter.
        for (int port : new int[]{oss, monitor, deal, download, prod, manager}) {
            awaitPort(port);
        }
        // the task as manager-service makes it, then the rows of site.sql for it
        assertEquals(true, call(manager, "/task/add", "{\"name\":\"sample-site-" + KEY + "\",\"schule\":\"0 * * * * ?\","
                + "\"queueSchule\":\"0/5 * * * * ?\",\"queueRate\":2,\"detailsSchule\":\"0/5 * * * * ?\",\"detailsRate\":1}").get("data"));

        db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/spider?useUnicode=true&characterEncoding=utf8&useSSL=false"
                + "&serverTimezone=UTC", "spider", "spider");
        try (Statement st = db.createStatement()) {
            // @host and @task are session variables, so site.sql has to run on this same
            // connection, as it does through st.
            st.execute("SET @host = '" + host + "', @task = 'sample-site-" + KEY + "'");
            // Only lines that begin with -- are dropped. The rest are split wherever a semicolon
            // ends a line, and blank pieces are skipped.
            String sql = Files.readAllLines(Paths.get("site.sql")).stream().filter(l -> !l.startsWith("--")).collect(Collectors.joining("\n"));
            for (String statement : sql.split(";\\s*\n")) {
                if (!statement.trim().isEmpty()) {
                    st.execute(statement);
                }
            }
            // one returns the first column of the first row, or null when there is no row.
            serial = one(st, "SELECT @serial");
        }
    }

    /** the sample page with this run's key in its title and a text of its own made from the title */
    static byte[] page(Path file) throws IOException {
        // Pages with no title h1 (lists, images) are sent unchanged.
        byte[] bytes = Files.readAllBytes(file);
        Matcher title = Pattern.compile("<h1 class=\"title\">(.*?)</h1>").matcher(new String(bytes, StandardCharsets.UTF_8));
        if (!title.find()) {
            return bytes;
        }
        // Name-based UUIDs of KEY, the title and 1 to 3. Pages with the same title get the same
        // words within a run, while each run gets different words, so texts stored by earlier runs
        // don't match.
        String words = Stream.of(1, 2, 3).map(i -> UUID.nameUUIDFromBytes((KEY + title.group(1) + i).getBytes(StandardCharsets.UTF_8)).toString())
                .collect(Collectors.joining(" "));
        // String.replace changes every occurrence, so each closing h1 gets the key and each
        // content div gets the words.
        return new String(bytes, StandardCharsets.UTF_8).replace("</h1>", " " + KEY + "</h1>")
                .replace("<div class=\"content\">", "<div class=\"content\"><p>" + words + "</p>").getBytes(StandardCharsets.UTF_8);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void jar(String name, String jar, String... args) throws IOException {
        // Uses the java of the running JVM with a 384 MB heap. The jar paths are relative to the
        // working directory, so the jars must already be built.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Xmx384m", "-Denv=Local", "-jar", jar));
        command.addAll(Arrays.asList(args));
        run(name, command.toArray(new String[0]));
    }

    static void run(String name, String... command) throws IOException {
        // Output and errors are merged into DIR/name.out.
        processes.add(new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(DIR.resolve(name + ".out").toFile()).start());
    }

    static void awaitPort(int port) throws Exception {
        // Tries once a second for up to five minutes, and fails early if any started process has
        // died, not only the one for this port.
        for (long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5); System.currentTimeMillis() < end; Thread.sleep(1000)) {
            if (processes.stream().anyMatch(p -> !p.isAlive())) {
                fail("a service ended, see " + DIR);
            }
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // not up yet
            }
        }
        fail("port " + port + " is not up, see " + DIR);
    }

    static String one(Statement st, String sql) throws Exception {
        try (ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Runs the query once per shard, replacing every "_N" with _0 to _9 (the lowercase serial_num
     * is untouched), and keys column 1 to column 2. The TreeMap sorts the keys, and a later shard
     * overwrites an equal key.
     */
    static Map<String, String> rows(String sql) throws Exception {
        Map<String, String> rows = new TreeMap<>();
        try (Statement st = db.createStatement()) {
            for (int i = 0; i < 10; i++) {
                try (ResultSet rs = st.executeQuery(sql.replace("_N", "_" + i))) {
                    while (rs.next()) {
                        rows.put(rs.getString(1), rs.getString(2));
                    }
                }
            }
        }
        return rows;
    }

    /** POST with a JSON body, or GET without one */
    static Map<?, ?> call(int port, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        if (null != body) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Map.class);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    @Test
    void theSampleSiteIsCrawledStoredWithImagesAndCommentsAndTheRepeatIsRefused() throws Exception {
        // the entry page once, a few seconds after /task/start
        Calendar at = Calendar.getInstance();
        // A cron for the exact second, minute and hour five seconds from now, so the entry page
        // runs once. At 14:07:58 this gives "3 8 14 * * ?". It must be written before /task/start.
        at.add(Calendar.SECOND, 5);
        db.createStatement().executeUpdate(String.format("UPDATE url_task SET schule = '%d %d %d * * ?' WHERE serial_num = '%s'",
                at.get(Calendar.SECOND), at.get(Calendar.MINUTE), at.get(Calendar.HOUR_OF_DAY), serial));
        assertEquals(true, call(prod, "/task/start", "{\"serialNum\":\"" + serial + "\"}").get("data"));
        // CONCAT_WS joins id, title, author and image URL with |, and MySQL skips NULL arguments.
        String news = "SELECT url, CONCAT_WS('|', id, title, author, img_url) FROM news_N WHERE serial_num = '" + serial + "'";
        String refused = "SELECT COUNT(*) FROM spider_exception_monitor WHERE serial_num = '" + serial
                + "' AND error_message = '[news persistence]the news is existed.'";
        Map<String, String> stored = rows(news);
        // Polls every 2 s, for up to 3 min, until at least three articles are stored and the
        // refusal count is not "0". On timeout the assertions below fail.
        for (long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3); System.currentTimeMillis() < end
                && (stored.size() < 3 || "0".equals(one(db.createStatement(), refused))); Thread.sleep(2000)) {
            stored = rows(news);
        }
        String base = "http://" + host + "/site/news/";
        // The keys come back sorted by URL, and exactly these three must be stored.
        assertEquals(Arrays.asList(base + "101.html", base + "102.html", base + "104.html"), new ArrayList<>(stored.keySet()), stored.toString());
        String oss = "http://127.0.0.1:\\d+/spider/spider/";
        // The title carries KEY from page(), and the image URL is under spider/spider/<serial>/ on
        // the OSS server, with any port.
        assertTrue(stored.get(base + "101.html").matches("\\d+\\|老街菜市场完成改造 " + KEY + "\\|王明\\|" + oss + serial + "/[-\\w]+\\.png\\?x-oss-process=style/thumbnail"),
                stored.toString());
        assertEquals("1", one(db.createStatement(), refused));

        // the article text points at its image in the OSS stand-in, which holds it and the comment avatars
        String id = stored.get(base + "101.html").split("\\|")[0];
        String content = rows("SELECT news_id, content FROM news_content_N WHERE news_id = " + id).get(id);
        // The image src now points at the OSS server, and no link to the site's /site/img/
        // remains.
        assertTrue(content.contains("<img src=\"http://127.0.0.1:") && !content.contains("/site/img/"), content);
        // Comments of the three stored articles, keyed by nickname, a space and the text, with the
        // avatar URL as value.
        Map<String, String> comments = rows("SELECT CONCAT(nickname, ' ', content), auth_img FROM news_comment_N WHERE source_id IN ("
                + stored.values().stream().map(v -> v.split("\\|")[0]).collect(Collectors.joining(",")) + ")");
        assertEquals(new TreeSet<>(Arrays.asList("老张 现在买菜干净多了。", "小李 停车位还是有点少。", "二宝妈妈 周末终于有地方带孩子玩了。",
                "收纳达人 家里的旧书终于有去处了。", "赵师傅 维修摊位很实用。")), comments.keySet());
        assertTrue(comments.values().stream().allMatch(head -> head.matches(oss + "\\d+/[-\\w]+\\.png\\?x-oss-process=style/head")), comments.toString());
        // images are uploaded before the repeat check: one per article page, the repeated one's too
        try (Stream<Path> files = Files.walk(DIR.resolve("oss"))) {
            // Four article images plus five avatars: nine .png files anywhere under DIR/oss.
            assertEquals(4 + 5, files.filter(f -> f.toString().endsWith(".png")).count());
        }
        // Four entries in the serial's folder, one per article page, the refused one included.
        assertEquals(4, new File(DIR.toFile(), "oss/spider/spider/" + serial).list().length);

        // manager-service shows the stored articles (through deal-service) and the refusal
        String list = JSON.toJSONString(call(manager, "/content/list/page", "{\"persistenceEnum\":\"NEWS\",\"currentPage\":1,\"pageSize\":10}"));
        assertTrue(list.contains(base + "101.html") && list.contains(base + "102.html") && list.contains(base + "104.html"), list);
        // A null body makes this a GET. Only the presence of both strings is checked.
        String errors = JSON.toJSONString(call(manager, "/monitorReport/getErrorPageList?serialNum=" + serial, null));
        assertTrue(errors.contains("SAVE_PROGRESS") && errors.contains("4000"), errors);

        assertEquals(true, call(prod, "/task/stop", "{\"serialNum\":\"" + serial + "\"}").get("data"));
        // After /task/stop the task row's execute_status must read 4.
        assertEquals("4", one(db.createStatement(), "SELECT execute_status FROM url_task WHERE serial_num = '" + serial + "'"));
    }

    @AfterAll
    static void stop() throws Exception {
        // Destroys everything first, then waits up to 30 s for each process.
        processes.forEach(Process::destroy);
        for (Process p : processes) {
            p.waitFor(30, TimeUnit.SECONDS);
        }
        if (null != site) {
            site.stop(0);
        }
        // A null db means start failed before connecting, so there is nothing to delete.
        if (null == db) {
            return;
        }
        try (Statement st = db.createStatement()) {
            for (int i = 0; i < 10; i++) {
                String ids = "(SELECT id FROM news_" + i + " WHERE serial_num = '" + serial + "')";
                // Comments and contents go first, because their subqueries select ids from news_i,
                // which would be empty once news_i is cleared.
                st.executeUpdate("DELETE FROM news_comment_" + i + " WHERE source_id IN " + ids);
                st.executeUpdate("DELETE FROM news_content_" + i + " WHERE news_id IN " + ids);
                st.executeUpdate("DELETE FROM news_" + i + " WHERE serial_num = '" + serial + "'");
            }
            String site = "'" + host + "/site/'";
            // ruler_condition rows are found through url_ruler, so they are deleted before it. The
            // rules are matched by site equal to host plus /site/.
            st.executeUpdate("DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site = " + site + ")");
            st.executeUpdate("DELETE FROM url_ruler WHERE site = " + site);
            for (String table : new String[]{"url_config", "url_task", "spider_exception_monitor", "spider_monitor_report"}) {
                st.executeUpdate("DELETE FROM " + table + " WHERE serial_num = '" + serial + "'");
            }
        }
        db.close();
    }
}
