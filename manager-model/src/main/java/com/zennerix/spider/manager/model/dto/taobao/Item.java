/*
 * Product section of the Taobao detail JSON: numeric item id, title and image URLs.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import java.util.List;

import lombok.Data;

@Data
public class Item {

    private Long itemId;

    private String title;

    private List<String> images;
}
