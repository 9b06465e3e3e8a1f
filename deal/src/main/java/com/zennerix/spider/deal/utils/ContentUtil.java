/*
 * Spring bean that pulls out and sanitizes article HTML. wechatDetailPreproccess gets the article
 * body through AnalyzeUtils with the URL rule and falls back to the whole page.
 * weChatFormatContent and AbstractFormatContent then clean the HTML against a whitelist;
 * weChatFormatContent also trims the markup before the first and after the last paragraph that has
 * text.
 */
package com.zennerix.spider.deal.utils;

import com.zennerix.spider.deal.model.dao.UrlRuler;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;
import org.springframework.stereotype.Component;

@Component
public class ContentUtil {
    /**
     * 预处理文章内容
     *
     * @param pageInfo
     * @param urlRuler
     * @return
     */
    public String wechatDetailPreproccess(String pageInfo, UrlRuler urlRuler) {

        // Null here means there was no input, which differs from the unchanged page returned when
        // the rule fails.
        if (StringUtils.isBlank(pageInfo) || null == urlRuler) {
            return null;
        }
        String result = "";
        String ruler = urlRuler.getRuler();
        if (StringUtils.isNotBlank(ruler)) {
            result = AnalyzeUtils.parseHtmlStr(pageInfo, urlRuler);
        }
        //规则处理失败，直接返回原页面
        if (StringUtils.isBlank(result)) {
            return pageInfo;
        }
        // Inline style attributes are stripped by a lazy match that ends at the first closing
        // quote.
        result = result.replaceAll("style=\".*?\"", "");
        return result;
    }

    public String weChatFormatContent(String content) {
        // Basic whitelist plus img (src and lazy data-src, http or https only) and video with
        // controls and source; a and span tags are dropped but their text is kept.
        content = Jsoup.clean(content,
                Whitelist.basic()
                        .addTags("img", "video", "source")
                        .addAttributes("img", "data-src", "src")
                        .addAttributes("video", "controls")
                        .addAttributes("source", "src")
                        .addProtocols("img", "data-src", "http", "https")
                        .addProtocols("img", "src", "http", "https")
                        .addProtocols("source", "src", "http", "https")
                        .removeTags("a", "span"));
        // Content with a video is returned as cleaned, without trimming and without flattening
        // line breaks.
        if (content.contains("<video")) {
            return content;
        } else {
            // Jsoup.parse wraps the fragment in html, head and body, and the trim below cuts off
            // that wrapper along with markup outside the text paragraphs.
            Document document = Jsoup.parse(content);
            String documentStr = document.toString();
            Elements elements = document.getElementsByTag("p");
            int removePrefixIndex = 0;
            for (Element element : elements) {
                if (element.hasText()) {
                    // The start offset is found by searching for the serialized paragraph inside
                    // the serialized document.
                    removePrefixIndex = documentStr.indexOf(element.toString());
                    break;
                }
            }
            int removesuffixIndex = 0;
            int removiStrLength = 0;
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (elements.get(i).hasText()) {
                    removesuffixIndex = documentStr.indexOf(elements.get(i).toString());
                    removiStrLength = elements.get(i).toString().length();
                    break;
                }
            }
            // When no paragraph has text, the cleaned fragment is returned with line breaks and
            // tabs turned into spaces.
            if (0 == removiStrLength) {
                return content.replaceAll("\r|\n|\t", " ");
            }
            StringBuffer sb = new StringBuffer(documentStr);
            sb.replace(0, removePrefixIndex, "");
            // Deleting the prefix shifts every offset left by removePrefixIndex, hence the
            // subtractions. Example: prefix 40, last paragraph at 200 with length 30, document 260
            // long; the buffer is now 220 long, and 190 to 220 are deleted, which keeps everything
            // from the first to the end of the last text paragraph.
            sb.replace(removesuffixIndex + removiStrLength - removePrefixIndex, documentStr.length() - removePrefixIndex, "");
            return sb.toString().replaceAll("\r|\n|\t", " ");
        }

    }

    public String AbstractFormatContent(String content) {
        // Blank input gives an empty string, not null.
        if (StringUtils.isBlank(content)) {
            return "";
        }
        // Only img with an http or https src is added to the basic whitelist; the final replace
        // removes img tags left with no attributes once their src was rejected.
        return Jsoup.clean(content,
                Whitelist.basic()
                        .addTags("img")
                        .addAttributes("img","src")
                        .addProtocols("img","src",  "http", "https")
                        .removeTags("a", "span")).replaceAll("[\r\n\t]", " ").replaceAll("<img>","");

    }

}
