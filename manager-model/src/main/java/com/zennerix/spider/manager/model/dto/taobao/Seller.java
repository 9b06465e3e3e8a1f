/*
 * Shop section of the detail JSON: name, icon, shop URL, shop type and the Evaluate scores, which
 * the goods test reads as a seller score such as 4.7.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import java.util.List;

import lombok.Data;

@Data
public class Seller {

    private String shopName;

    private String shopIcon;

    private String taoShopUrl;

    private String shopType;

    private List<Evaluate> evaluates;
}
