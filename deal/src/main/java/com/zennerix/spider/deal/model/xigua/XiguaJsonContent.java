/*
 * Lombok data holder of seven fields; all but userInfo, including publishTime and diggCount, are
 * kept as plain strings.
 */
package com.zennerix.spider.deal.model.xigua;

import lombok.Data;

@Data
public class XiguaJsonContent {
    private String id;
    private String title;
    private XiguaUserInfo userInfo;
    private String publishTime;
    private String articleUrl;
    private String videoPlayInfo;
    private String diggCount;
}
