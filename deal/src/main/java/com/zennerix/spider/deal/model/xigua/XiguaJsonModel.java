/*
 * Lombok bean wrapping a list of XiguaJsonData entries under data.
 */
package com.zennerix.spider.deal.model.xigua;

import java.util.List;

import lombok.Data;

@Data
public class XiguaJsonModel {
    private List<XiguaJsonData> data;
}
