package com.zennerix.spider.manager.controller;

import com.zennerix.spider.manager.model.dao.User;
import com.zennerix.spider.response.ResponseModel;
import com.zennerix.spider.response.ResponseModelFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "登录")
@RestController
@RequestMapping("/user")
public class LoginController {
	
	// 写死的用户
	private final String userName = "admin";
	private final String password = "<password>";
	private final String name = "管理员";
	
	@ApiOperation("用户登录")
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	public ResponseModel<User> login(@RequestBody User userDto) {
		if (userName.equals(userDto.getUserName()) && password.equals(userDto.getPassword())) {
			User user = new User();
			user.setId(1L);
			user.setName(name);
			user.setUserName(userName);
			return ResponseModelFactory.SUCCESS(user);
		}
		return ResponseModelFactory.FAILED(-1, "用户名或密码错误");
	}
}
