/*
 * Manages the accounts to be crawled under /wechat: adding by name, querying by name and deleting
 * by id, all through the account service injected by constructor. Every endpoint answers HTTP 200
 * and carries the outcome in the body. Clients must therefore read the Message, boolean or page
 * rather than the status code.
 */
package com.zennerix.spider.manager.controller;

import com.zennerix.newidea.component.vo.Message;
import com.zennerix.newidea.component.vo.PageWarper;
import com.zennerix.spider.manager.model.dto.AccountQueryDto;
import com.zennerix.spider.manager.model.dto.AddAccountDto;
import com.zennerix.spider.manager.model.param.AccountQueryParam;
import com.zennerix.spider.manager.service.WeChatAccountService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wechat")
public class WechatController {

    private final WeChatAccountService weChatAccountService;

    @Autowired
    public WechatController(WeChatAccountService weChatAccountService) {
        this.weChatAccountService = weChatAccountService;
    }

    /**
     * 新增需要爬取的公众号
     *
     * @param addAccountDto 待新增的公众号
     * @return 插入结果
     */
    @PostMapping("/account")
    public ResponseEntity<Message> addAccountByName(@RequestBody AddAccountDto addAccountDto) {
        // The Message returned by the service is sent back unchanged as the body.
        return ResponseEntity.status(HttpStatus.OK).body(weChatAccountService.addAccountByName(addAccountDto));
    }

    /**
     * 新增需要爬取的公众号(ContentDownloadFeignService.addAccountByName)
     *
     * @param addAccountDto 待新增的公众号
     * @return 是否新增成功
     */
    @PostMapping("/account/add")
    public ResponseEntity<Boolean> addAccount(@RequestBody AddAccountDto addAccountDto) {
        // Calls the same service method as POST /account but reduces the Message to its
        // isSuccess() flag, for callers that expect a plain boolean.
        return ResponseEntity.status(HttpStatus.OK).body(weChatAccountService.addAccountByName(addAccountDto).isSuccess());
    }

    /**
     * 根据名称查找相应的公众号
     *
     * @param accountQueryParam 查询条件
     * @return 查询到的数据
     */
    @GetMapping("/account")
    public ResponseEntity<PageWarper<AccountQueryDto>> queryAccountByName(AccountQueryParam accountQueryParam) {
        // AccountQueryParam is bound from query parameters, and the service's PageWarper is
        // returned as the body.
        return ResponseEntity.status(HttpStatus.OK).body(weChatAccountService.queryAccountByName(accountQueryParam));
    }

    /**
     * 根据id删除公众号
     *
     * @param id 待删除的id
     * @return 删除结果
     */
    @PostMapping("/deleteAccount")
    public ResponseEntity<Boolean> deleteById(Long id) {
        // With no @RequestParam, Spring treats id as an optional request parameter, so a request
        // without it passes null to delete.
        return ResponseEntity.status(HttpStatus.OK).body(weChatAccountService.delete(id));
    }

}
