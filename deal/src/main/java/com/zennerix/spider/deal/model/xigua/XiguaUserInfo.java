/*
 * Lombok bean with one String field, name, and generated accessors.
 */
package com.zennerix.spider.deal.model.xigua;

import lombok.Data;

@Data
public class XiguaUserInfo {
    private String name;
}
