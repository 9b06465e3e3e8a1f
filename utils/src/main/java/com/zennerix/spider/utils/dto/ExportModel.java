/*
 * Carries a whole export: header names in one string, then the rows.
 */
package com.zennerix.spider.utils.dto;

import java.util.List;

import lombok.Data;

/**
 * 导出表格: 表头(逗号分隔)与数据行
 */
@Data
public class ExportModel {

    private String headNames;

    private List<ExportDataRow> dataRowList;
}
