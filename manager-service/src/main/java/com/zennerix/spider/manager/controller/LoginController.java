/*
 * Checks a posted user name and password against the one account read from the manager.login
 * configuration. On a match it returns a user built from that configuration, not from any stored
 * record.
 */
package com.zennerix.spider.manager.controller;

import com.zennerix.spider.manager.model.dao.User;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "登录")
@RestController
@RequestMapping("/user")
public class LoginController {
	
	// 登录用户, 取自配置 manager.login
	@Value("${manager.login.user-name}")
	private String userName;
	@Value("${manager.login.password}")
	private String password;
	@Value("${manager.login.name}")
	private String name;
	
	@ApiOperation("用户登录")
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public ResponseModel<User> login(@RequestBody User userDto) {
		// The configured values are the receivers of equals, so a body missing either field fails
		// the check instead of throwing.
		if (userName.equals(userDto.getUserName()) && password.equals(userDto.getPassword())) {
			User user = new User();
			// The id is fixed at 1 for the single configured account, and the submitted password
			// is not copied into the result.
			user.setId(1L);
			user.setName(name);
			user.setUserName(userName);
			return ResponseModelFactory.SUCCESS(user);
		}
		return ResponseModelFactory.FAILED(-1, "用户名或密码错误");
	}
}
