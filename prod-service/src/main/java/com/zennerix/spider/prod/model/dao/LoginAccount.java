/*
 * Row of login_account. SpiderQueueJob attaches these accounts to each download request, and a row
 * is linked to its task only by serialNum.
 */
package com.zennerix.spider.prod.model.dao;

import com.baomidou.mybatisplus.annotations.TableId;
import com.baomidou.mybatisplus.annotations.TableName;
import com.baomidou.mybatisplus.enums.IdType;

import lombok.Data;

import java.io.Serializable;

/**
 * 任务登录账号
 */
@Data
@TableName("login_account")
public class LoginAccount implements Serializable {

	private static final long serialVersionUID = 4518391254736259361L;

	/**
	 * IdType.AUTO leaves id generation to the database's auto-increment column.
	 */
	@TableId(value = "id", type = IdType.AUTO)
	private Long id;

	/** 任务流水号 */
	private String serialNum;

	/** 登录地址 */
	private String loginUrl;

	/** 登录后携带的参数名 */
	private String paraName;

	/** 用户名 */
	private String username;

	/** 密码 */
	private String password;

	/** 登录超时(秒) */
	private Integer timeout;
}
