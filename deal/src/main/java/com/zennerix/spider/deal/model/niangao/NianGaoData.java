/*
 * Wraps the video list inside the data node of NianGaoJsonModel.
 */
package com.zennerix.spider.deal.model.niangao;

import java.util.List;

import lombok.Data;

@Data
public class NianGaoData {
    private List<NianGaoVideo> list;
}
