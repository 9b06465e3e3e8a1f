/*
 * Body of the virtual-user sync call. Lombok generates accessors and a builder, and unset fields
 * stay null.
 */
package com.zennerix.spider.manager.integration.param;

import lombok.Builder;
import lombok.Data;

/**
 * 虚拟用户同步参数
 */
@Data
@Builder
public class VirtualUserSourceParam {

    private String nickname;

    private String ageGroup;

    private String headImg;

    private String house;

    private String marry;

    private String remark;

    private Integer sex;

    private Integer type;

    private String work;
}
