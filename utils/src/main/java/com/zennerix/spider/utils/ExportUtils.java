/*
 * Builds an .xls workbook in memory with Apache POI, and sends such bytes to a servlet response as
 * a download. makeExcel fills one sheet, named after the file, with the comma-separated header in
 * row 0 and each data row's columns below it, and returns the written bytes. exportToResponse then
 * sets the content type, the attachment name and the length before writing those bytes.
 */
package com.zennerix.spider.utils;

import com.zennerix.spider.utils.dto.ExportDataRow;
import com.zennerix.spider.utils.dto.ExportModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 数据导出
 */
public class ExportUtils {

    /**
     * 生成 excel(.xls) 文件内容
     */
    public static byte[] makeExcel(ExportModel exportModel, String fileName) throws IOException {
        try (Workbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Only a trailing ".xls" is cut off the sheet name.
            Sheet sheet = workbook.createSheet(fileName.replaceAll("\\.xls$", ""));
            // split drops trailing empty names, so "a,b," gives two heads, and a header name
            // cannot contain a comma.
            String[] headNames = exportModel.getHeadNames().split(",");
            Row head = sheet.createRow(0);
            for (int i = 0; i < headNames.length; i++) {
                head.createCell(i).setCellValue(headNames[i]);
            }
            List<ExportDataRow> dataRowList = exportModel.getDataRowList();
            // A null row list yields a header-only sheet. Data row r lands in sheet row r+1, and
            // column counts are not checked against the header.
            for (int r = 0; dataRowList != null && r < dataRowList.size(); r++) {
                Row row = sheet.createRow(r + 1);
                List<String> columns = dataRowList.get(r).getDataColumnList();
                for (int i = 0; i < columns.size(); i++) {
                    row.createCell(i).setCellValue(columns.get(i));
                }
            }
            // Written before try-with-resources closes the workbook and stream.
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /**
     * 以附件形式写入响应
     */
    public static void exportToResponse(HttpServletResponse response, String fileName, byte[] data, String type)
            throws IOException {
        // Any type other than "excel" is sent as generic binary.
        response.setContentType("excel".equals(type) ? "application/vnd.ms-excel" : "application/octet-stream");
        response.setHeader("Content-Disposition",
                "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        response.setContentLength(data.length);
        OutputStream out = response.getOutputStream();
        out.write(data);
        out.flush();
    }
}
