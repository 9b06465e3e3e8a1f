/*
 * Login user with id, display name, login name and password as plain Lombok fields.
 */
package com.zennerix.spider.manager.model.dao;

import lombok.Data;

/**
 * 登录用户
 */
@Data
public class User {

    private Long id;

    private String name;

    private String userName;

    private String password;
}
