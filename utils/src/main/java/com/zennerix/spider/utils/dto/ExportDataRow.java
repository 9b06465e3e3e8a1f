/*
 * Holds one exported table row as an ordered list of cell strings.
 */
package com.zennerix.spider.utils.dto;

import java.util.List;

import lombok.Data;

/**
 * 导出表格的一行
 */
@Data
public class ExportDataRow {

    private List<String> dataColumnList;
}
