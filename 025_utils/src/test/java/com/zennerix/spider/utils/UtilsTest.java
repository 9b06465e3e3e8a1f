package com.zennerix.spider.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void getDateShiftsDaysAndRejectsBadInput() throws ParseException {
        assertEquals("20270102", DateUtils.getDate("20261231", 2, "yyyyMMdd"));
        assertThrows(ParseException.class, () -> DateUtils.getDate("bad", 1, "yyyyMMdd"));
        assertNull(DateUtils.convertStringToDate("bad", "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    void jsonObjectUpdateKeepsOtherKeys() {
        String json = StringHelps.updateJsonObject("{\"region\":\"01\"}", "Cookie", "a=b");
        assertEquals("a=b", StringHelps.getFromJsonObject(json, "Cookie"));
        assertEquals("01", StringHelps.getFromJsonObject(json, "region"));
        assertNull(StringHelps.getFromJsonObject("", "Cookie"));
    }

    @Test
    void urlParamsAreDecoded() {
        assertEquals("a b", UrlHelps.getUrlParam("http://x/p?q=a%20b&id=7#top", "q"));
        assertEquals("7", UrlHelps.getParamMap("http://x/p?q=a%20b&id=7#top").get("id"));
    }
}
