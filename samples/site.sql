-- The sample site's task (samples/site/, served by `python3 -m http.server 8000 --directory samples`):
-- its url_config row and the url_ruler / ruler_condition rows the HTML handlers read.
-- The url_task row is the one manager-service's POST /task/add wrote (name 'sample-site', or @task); without
-- manager-service this file writes it the same way (serial yyyyMMddHHmmss + 4 digits, as PriderUtils makes it).
-- Another host/port for the static server: (echo "SET @host='127.0.0.1:28000';"; cat samples/site.sql) | mysql ...
-- Rerunning replaces the rows of the site and of the task.
SET NAMES utf8mb4;
SET @host = IFNULL(@host, '127.0.0.1:8000');
SET @task = IFNULL(@task, 'sample-site');
SET @base = CONCAT('http://', @host);
SET @site = CONCAT(@host, '/site/');

INSERT INTO url_task (name, serial_num, schule, queue_schule, queue_rate, details_schule, details_rate, `desc`, execute_status, create_time)
SELECT @task, CONCAT(DATE_FORMAT(NOW(), '%Y%m%d%H%i%s'), FLOOR(1000 + RAND() * 9000)), '0 * * * * ?', '0/5 * * * * ?', 2,
       '0/5 * * * * ?', 1, 'samples/site', 1, NOW()
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM url_task WHERE name = @task);
SET @serial = (SELECT serial_num FROM url_task WHERE name = @task ORDER BY id DESC LIMIT 1);

DELETE FROM url_config WHERE serial_num = @serial;
INSERT INTO url_config (serial_num, url, proxy_flag, processor_type, persistence_type, region, ruler_site, channel, status, queue_depth, charset, create_time)
VALUES (@serial, CONCAT(@base, '/site/list.html'), 0, 'HTML', 'NEWS', '330100', @site, 'local', 1, 10, 'UTF-8', NOW());

DELETE FROM ruler_condition WHERE ruler_id IN (SELECT id FROM url_ruler WHERE site = @site);
DELETE FROM url_ruler WHERE site = @site;
-- type 1: list page (next page, detail URLs); type 2: detail page; type 3: the comments in comment_html
INSERT INTO url_ruler (site, type, keyword, ruler, analytical_tools, empty_flag, create_time) VALUES
 (@site, 1, 'url_next_list', '1_@_<a class="next" href="(.*?)"', 'REGEX', 0, NOW()),
 (@site, 1, 'url_detail', '[{"match":"ul.news a.item","attribute":"href","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 2, 'title', '[{"match":"h1.title","returnType":"TEXT"}]', 'JSOUP', 1, NOW()),
 (@site, 2, 'content', '[{"match":"div.content","returnType":"HTML"}]', 'JSOUP', 1, NOW()),
 (@site, 2, 'author', '1_@_<span class="author">(.*?)</span>', 'REGEX', 0, NOW()),
 (@site, 2, 'deploy_time', '[{"match":"div.info span.time","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 2, 'img_url', '[{"match":"img","attribute":"src","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 2, 'comment_html', '[{"match":"div.comments","returnType":"HTML"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_module', '[{"match":"div.comment","returnType":"HTML"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_content', '[{"match":"p.text","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_nickname', '[{"match":"span.nick","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_head', '[{"match":"img.head","attribute":"src","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_time', '[{"match":"span.time","returnType":"TEXT"}]', 'JSOUP', 0, NOW()),
 (@site, 3, 'comment_praise', '[{"match":"span.praise","returnType":"TEXT"}]', 'JSOUP', 0, NOW());
-- the site's links and images are absolute paths: prefix them with the host; the author loses its "记者 "
INSERT INTO ruler_condition (ruler_id, handler, value, sort)
SELECT id, 'prefix', @base, 1 FROM url_ruler WHERE site = @site AND keyword IN ('url_next_list', 'url_detail', 'img_url', 'comment_head');
INSERT INTO ruler_condition (ruler_id, handler, value, sort)
SELECT id, 'replace', '记者 _=_', 1 FROM url_ruler WHERE site = @site AND keyword = 'author';

SELECT @serial AS serial_num;
