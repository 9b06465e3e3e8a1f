/*
 * Login account for a download: login URL, parameter name, credentials and timeout, with Lombok
 * accessors.
 */
package com.zennerix.spider.download.facade.model;

import lombok.Data;

/**
 * 登录账号
 */
@Data
public class LoginAccountDto {
    private String loginUrl;
    private String paraName;
    private String username;
    private String password;
    private Integer timeout;
}
