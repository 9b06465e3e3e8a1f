/*
 * Serves every path from one root context that records the request and routes it by path. It
 * answers with a classpath file, a JSON envelope built by model, a bespoke JSON, or an empty 404.
 * Each call line has the form METHOD path {params} body, with query params decoded by query and
 * repeated keys joined by commas, so tests can search calls for what the service sent. Requests
 * run on a cached thread pool, which is why calls is a copy-on-write list that tests may read
 * while requests are still arriving. Any exception raised while routing becomes a 500 whose body
 * is the exception text.
 */
package com.zennerix.spider.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Local listeners for the calls manager-service makes: download-service (fetches the url it is given),
 * deal-service (answers in its shape, jsoup / regex for the page tools), localnews, and a file server for
 * the crawled pages ("/site/..." from src/test/resources/site, Taobao mtop files picked by the item id).
 * Every request is recorded. main() runs them on fixed ports for a run of the started service.
 */
public class LocalListeners {

    public final HttpServer server;
    /**
     * Recorded call lines in the order they were added, read by tests with contains checks.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Source of the user ids handed out on /virtual/user/sync; incrementAndGet makes the first one
     * 1001.
     */
    private final AtomicLong userIds = new AtomicLong(1000);

    public LocalListeners(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        // Needs the port as args[0]; a missing or non-numeric argument ends main with an
        // exception.
        LocalListeners listeners = new LocalListeners(Integer.parseInt(args[0]));
        System.out.println("listening on " + listeners.base());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        // Params print through Map.toString, so ids=11&ids=21 shows as {ids=11,21}, the form the
        // content test searches for.
        String call = ex.getRequestMethod() + " " + path + " " + params + " " + body;
        calls.add(call);
        System.out.println("[listener] " + call);
        try {
            if (path.startsWith("/site/")) {
                file(ex, path);
            } else if (path.startsWith("/h5/")) {
                // The data query param is JSON that names the item by itemNumId, or by id when
                // that key is absent.
                JSONObject data = JSON.parseObject(params.get("data"));
                String id = data.containsKey("itemNumId") ? data.getString("itemNumId") : data.getString("id");
                // Segment 2 of the split path is the mtop method name, so
                // /h5/mtop.taobao.detail.getdesc/6.0/ with id 5210001 serves
                // /site/taobao/mtop.taobao.detail.getdesc/5210001.json; an id without a file gets
                // a 404 from file.
                file(ex, "/site/taobao/" + path.split("/")[2] + "/" + id + ".json");
            } else if (path.equals("/downloader/pageDownload")) {
                // Acts as the download service by really fetching the given URL; a non-200 answer
                // makes fetch return null, which model turns into code 400.
                model(ex, fetch(params.get("url")));
            } else if (path.equals("/content/update/status")) {
                // Answers with the number of comma-separated ids, so ids=11&ids=21 gives 2; a
                // request without ids throws and gets a 500.
                model(ex, params.get("ids").split(",").length);
            } else if (path.equals("/content/list")) {
                JSONObject dto = JSON.parseObject(body);
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("current", dto.getInteger("currentPage"));
                page.put("size", dto.getInteger("pageSize"));
                page.put("total", 0);
                page.put("records", new ArrayList<>());
                model(ex, page);
            } else if (path.equals("/deal/select")) {
                JSONObject dto = JSON.parseObject(body);
                // Returns the text of the first element the selector matches, or the named
                // attribute when attr is non-empty, and an empty string when nothing matches.
                Element element = Jsoup.parse(dto.getString("content")).selectFirst(dto.getString("selector"));
                String attr = dto.getString("attr");
                model(ex, element == null ? "" : attr == null || attr.isEmpty() ? element.text() : element.attr(attr));
            } else if (path.equals("/deal/regex")) {
                JSONObject dto = JSON.parseObject(body);
                // group arrives as a string and is parsed to an index; every match of the pattern
                // adds that group, so an empty list means no match and still carries code 200.
                Matcher matcher = Pattern.compile(dto.getString("regexStr")).matcher(dto.getString("content"));
                List<String> found = new ArrayList<>();
                while (matcher.find()) {
                    found.add(matcher.group(Integer.parseInt(dto.getString("group"))));
                }
                model(ex, found);
            } else if (path.equals("/deal/page")) {
                JSONObject dto = JSON.parseObject(body);
                // content is the inner HTML of the first match, or null, and headImages lists the
                // src of each img under it; the map itself is never null, so the envelope always
                // says 200.
                Element element = Jsoup.parse(dto.getString("content")).selectFirst(dto.getString("selector"));
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("content", element == null ? null : element.html());
                List<String> images = new ArrayList<>();
                if (element != null) {
                    element.select("img").forEach(img -> images.add(img.attr("src")));
                }
                vo.put("headImages", images);
                model(ex, vo);
            } else if (path.equals("/virtual/user/sync")) {
                // This answer uses success and result instead of the model envelope; result is the
                // next id from userIds.
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("success", true);
                json.put("result", userIds.incrementAndGet());
                send(ex, 200, "application/json", JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        // The leading slash makes the lookup start at the classpath root; a missing resource gets
        // an empty 404.
        InputStream in = LocalListeners.class.getResourceAsStream(path);
        if (in == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", readBytes(in));
        } else {
            String text = new String(readBytes(in), StandardCharsets.UTF_8).replace("{{host}}", "127.0.0.1:" + port());
            send(ex, 200, path.endsWith(".json") ? "application/json" : "text/html;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The code is checked first because getInputStream throws on error statuses; any non-200
        // yields null rather than an exception.
        return connection.getResponseCode() == 200 ? read(connection.getInputStream()) : null;
    }

    private static void model(HttpExchange ex, Object data) throws IOException {
        Map<String, Object> model = new LinkedHashMap<>();
        // A null payload is the only way to get code 400 and 失败; the HTTP status itself stays 200.
        model.put("code", data == null ? 400 : 200);
        model.put("message", data == null ? "失败" : "成功");
        model.put("data", data);
        send(ex, 200, "application/json", JSON.toJSONString(model).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpExchange that no body follows; an empty array then writes
        // nothing before the stream closes.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                // Limit 2 keeps any '=' inside the value; a key with no '=' gets an empty value.
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                // Repeated keys are joined with commas: ids=11&ids=21 becomes ids -> 11,21.
                params.merge(URLDecoder.decode(kv[0], "UTF-8"), value, (a, b) -> a + "," + b);
            }
        }
        return params;
    }
}
