/*
 * Round-trips monitor payloads through MonitorHelper. A success log placed after ordinary log
 * text, and a failure log with null fields, must both parse back to the values that went in.
 */
package com.zennerix.spider.constant.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.constant.url.UrlTypeEnum;

import org.junit.jupiter.api.Test;

class MonitorHelperTest {

    @Test
    void successPayloadReadsBackFromLogLine() {
        ProcessorParameter parameter = new ProcessorParameter();
        parameter.setSerialNum("T001");
        parameter.setType(UrlTypeEnum.URL_DETAIL);
        // The text before the payload checks that parse skips whatever precedes the prefix.
        String line = "2026-12-10 INFO [main] c.z.Foo - " + MonitorHelper.ofSuccessLog(MonitorConstant.DEAL_END, parameter);
        MonitorLogDto dto = MonitorHelper.parse(line);
        assertTrue(dto.getSuccess());
        assertEquals("T001", dto.getSerialNum());
        assertEquals("URL_DETAIL", dto.getUrlType());
        assertEquals(MonitorConstant.DEAL_END, dto.getMonitorFlow());
    }

    @Test
    void failPayloadCarriesErrorAndToleratesNulls() {
        MonitorLogDto dto = MonitorHelper.parse(MonitorHelper.ofFailLog(MonitorConstant.PROD_PROGRESS, "T002", null,
                ErrorEnum.PROD_DOWNLOAD_ERROR, null));
        assertFalse(dto.getSuccess());
        // The expected string is the code that ErrorEnum.PROD_DOWNLOAD_ERROR carries.
        assertEquals("1001", dto.getErrorCode());
        assertNull(dto.getUrlType());
        // Without the prefix, parse returns null instead of throwing.
        assertNull(MonitorHelper.parse("a line without monitor payload"));
    }
}
