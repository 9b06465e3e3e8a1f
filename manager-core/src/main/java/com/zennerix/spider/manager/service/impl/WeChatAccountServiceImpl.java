/*
 * Adds, looks up, pages through and deletes WeChat public-account rows kept through a MyBatis-Plus
 * mapper. To add an account, addAccountByName validates the request, downloads a search page for
 * the given account text with retries, and pulls the name, account id, image and mothId out of the
 * HTML with configured selectors. It then adds the region code to a Redis set, and inserts a new
 * row or overwrites the existing active row when forceUpdate is set. Lookups and paging only see
 * rows whose status column is 1.
 */
package com.zennerix.spider.manager.service.impl;

import com.baomidou.mybatisplus.mapper.EntityWrapper;
import com.baomidou.mybatisplus.mapper.Wrapper;
import com.baomidou.mybatisplus.plugins.Page;
import com.baomidou.mybatisplus.service.impl.ServiceImpl;
import com.zennerix.newidea.component.vo.Message;
import com.zennerix.newidea.component.vo.PageWarper;
import com.zennerix.spider.cache.RedisClient;
import com.zennerix.spider.manager.constants.WechatAccountConfig;
import com.zennerix.spider.manager.constants.WechatConstant;
import com.zennerix.spider.manager.dal.mapper.WeChatAccountMapper;
import com.zennerix.spider.manager.integration.service.ContentDealIntegrationService;
import com.zennerix.spider.manager.integration.service.DownloadIntegrationService;
import com.zennerix.spider.manager.model.dao.WeChatAccount;
import com.zennerix.spider.manager.model.dto.AccountExistsDto;
import com.zennerix.spider.manager.model.dto.AccountQueryDto;
import com.zennerix.spider.manager.model.dto.AddAccountDto;
import com.zennerix.spider.manager.model.dto.WechatDownloadDto;
import com.zennerix.spider.manager.model.param.AccountQueryParam;
import com.zennerix.spider.manager.service.WeChatAccountService;
import com.zennerix.spider.oss.service.AliYunOssService;

import java.util.Date;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeChatAccountServiceImpl extends ServiceImpl<WeChatAccountMapper, WeChatAccount> implements
        WeChatAccountService {

    private static final Logger log = LogManager.getLogger(WeChatAccountServiceImpl.class);

    private final AliYunOssService aliYunOssService;

    private final WechatAccountConfig wechatAccountConfig;

    private final DownloadIntegrationService downloadIntegrationService;

    private final ContentDealIntegrationService contentDealIntegrationService;

    private final RedisClient redisClient;

    /**
     * The qualifier picks the OSS bean named aliYunOssServiceImpl when more than one
     * implementation is present.
     */
    @Autowired
    public WeChatAccountServiceImpl(@Qualifier("aliYunOssServiceImpl") AliYunOssService aliYunOssService,
                                    WechatAccountConfig wechatAccountConfig,
                                    DownloadIntegrationService downloadIntegrationService,
                                    ContentDealIntegrationService contentDealIntegrationService,
                                    RedisClient redisClient) {
        this.aliYunOssService = aliYunOssService;
        this.wechatAccountConfig = wechatAccountConfig;
        this.downloadIntegrationService = downloadIntegrationService;
        this.contentDealIntegrationService = contentDealIntegrationService;
        this.redisClient = redisClient;
    }

    /**
     * 反复请求公众号信息
     * @param url
     * @param retryTime
     * @return
     */
    private Message downloadRetry(String url, int retryTime) {
        // Each retry calls this method again with the count lowered by one, so a start value of N
        // allows up to N+1 downloads. For example, with 2 the attempts run at 2, 1 and 0, and the
        // call at -1 returns the failure message.
        if (retryTime < 0) {
            return Message.build().setSuccess(Boolean.FALSE).setMessage("微信网络请求失败。");
        }
        String html = downloadIntegrationService.pageDownload(url, Boolean.TRUE);
        // A blank page, or one that contains the captcha word, counts as a failed attempt, and the
        // next attempt starts at once with no delay.
        if (StringUtils.isBlank(html) || html.contains("验证码")) {
            if (log.isDebugEnabled()) {
                log.debug("包含验证码，重试次数:[{}]", retryTime);
            }
            retryTime = retryTime - 1;
            return downloadRetry(url, retryTime);
        } else {
            // On success the whole page HTML is carried in the message text, and addAccountByName
            // reads it back from there.
            return Message.build().setSuccess(Boolean.TRUE).setMessage(html);
        }
    }

    /**
     * 抽取信息
     * @param html
     * @return
     */
    private WechatDownloadDto selectContent(String html) {
        // The image src gets an "http:" prefix and goes to the OSS service, and the URL it returns
        // replaces it. A blank src stays blank and is never uploaded.
        String image = selectContent(html, wechatAccountConfig.getImageSelect(), "src");
        if (StringUtils.isNotBlank(image)) {
            image = aliYunOssService.getOssUrl("http:" + image, "", "");
        }
        // mothId is read from the "d" attribute of the node the configured selector finds.
        String mothId = selectContent(html, wechatAccountConfig.getMothIdSelect(), "d");
        // Name and account use the two-argument overload, which passes an empty attribute name to
        // the content service.
        String account = selectContent(html, wechatAccountConfig.getAccountSelect());
        String accountName = selectContent(html, wechatAccountConfig.getAccoutNameSelect());
        if (log.isDebugEnabled()) {
            log.debug("account:[{}],pageName:[{}],mothId:[{}],image:[{}]", account, accountName, mothId, image);
        }
        return WechatDownloadDto.builder().image(image).mothId(mothId).account(account).accountName(accountName).build();
    }

    /**
     * 参数检查
     * @param addAccountDto
     * @return
     */
    private Message paramCheck(AddAccountDto addAccountDto) {
        // The checks run in a fixed order (null request, account, area code, area name), and only
        // the first missing field is reported.
        Message message = Message.build().setSuccess(Boolean.FALSE);
        if (null == addAccountDto) {
            return message.setMessage("添加公众号参数为空");
        }
        if (StringUtils.isBlank(addAccountDto.getAccount())) {
            return message.setMessage("公众号输入为空");
        }
        if (StringUtils.isBlank(addAccountDto.getAreaCode())) {
            return message.setMessage("区域编码为空");
        }
        if (StringUtils.isBlank(addAccountDto.getAreaName())) {
            return message.setMessage("区域名称为空");
        }
        // The result is a new success Message, not the prepared failure one.
        return Message.build().setSuccess(Boolean.TRUE);
    }

    /**
     * 添加公众号
     * @param addAccountDto
     * @return com.zennerix.newidea.component.vo.Message
     */
    @Override
    @Transactional
    public Message addAccountByName(AddAccountDto addAccountDto) {
        Message message = paramCheck(addAccountDto);
        if (!message.isSuccess()) {
            return message;
        }
        // The account text is appended as is to the configured search URL.
        message = downloadRetry(wechatAccountConfig.getAccountSearchUrl() + addAccountDto.getAccount(), WechatConstant.DEFAULT_RETRY_DOWNLOD_TIMES);
        if (!message.isSuccess()) {
            return message;
        }
        WechatDownloadDto wechat = selectContent(message.getLastMessage());
        // The page is accepted if either the extracted display name or the extracted account id
        // exactly equals the input. For example, input "abc" matches a page whose name is "abc"
        // even when its account id differs.
        if ((!StringUtils.isBlank(wechat.getAccountName()) && wechat.getAccountName().equals(addAccountDto.getAccount()))
                || (!StringUtils.isBlank(wechat.getAccount()) && wechat.getAccount().equals(addAccountDto.getAccount()))) {
            //开启区域爬虫
            openRegion(addAccountDto.getAreaCode());
            //判断公众号是否存在
            AccountExistsDto accountExistsDto = isExists(wechat.getAccount());
            if (!accountExistsDto.getExist()) {
                return insert(wechat, addAccountDto);
            } else if (null != addAccountDto.getForceUpdate() && addAccountDto.getForceUpdate()) {
                //强制更新
                return forceUpdate(wechat, accountExistsDto.getWeChatAccount(), addAccountDto);
            } else {
                return Message.build().setSuccess(Boolean.FALSE).setMessage("公众账号已存在");
            }
        }
        // Reached when the page downloaded but neither extracted field matched the input.
        return Message.build().setSuccess(Boolean.FALSE).setMessage("微信公众号在搜狗微信搜索结果中未找到.");
    }

    /**
     * 分页查询微信公众号
     * @param accountQueryParam
     * @return com.zennerix.newidea.component.vo.PageWarper
     */
    @Override
    public PageWarper<AccountQueryDto> queryAccountByName(AccountQueryParam accountQueryParam) {
        // A null parameter gives null rather than an empty page.
        if (null == accountQueryParam) {
            return null;
        }
        Page<WeChatAccount> page = new Page<>();
        page.setCurrent(accountQueryParam.getPageNum());
        page.setSize(accountQueryParam.getPageSize());
        // Filters are added only for non-blank inputs. The account parameter is compared with the
        // name column, not the account column.
        EntityWrapper entityWrapper = new EntityWrapper<WeChatAccount>();
        if (StringUtils.isNotBlank(accountQueryParam.getAccount())) {
            entityWrapper.eq("name", accountQueryParam.getAccount());
        }
        if (StringUtils.isNotBlank(accountQueryParam.getRegionCode())) {
            entityWrapper.eq("region_code", accountQueryParam.getRegionCode());
        }
        entityWrapper.eq("status", 1);
        // selectPage runs the count and the page query, then fills in the total and the records on
        // the same Page.
        page = selectPage(page, entityWrapper);
        PageWarper<AccountQueryDto> pageWarper = new PageWarper<>();
        pageWarper.setPageNum(page.getCurrent());
        pageWarper.setPageSize(page.getSize());
        pageWarper.setTotal(page.getTotal());
        pageWarper.setHasNextPage(page.hasNext());
        pageWarper.setHasPreviousPage(page.hasPrevious());
        // Each row is turned into a DTO through convert, keeping the order of the page.
        pageWarper.setList(page.getRecords().stream().map(this::convert).collect(Collectors.toList()));
        return pageWarper;
    }

    /**
     * model转换
     * @param weChatAccount
     * @return com.zennerix.spider.manager.model.dto.AccountQueryDto
     */
    private AccountQueryDto convert(WeChatAccount weChatAccount) {
        // Only id, account, name, channel and region are exposed. Image, mothId, counts, status
        // and modify time stay internal.
        return AccountQueryDto.builder()
                .id(weChatAccount.getId())
                .account(weChatAccount.getAccount())
                .name(weChatAccount.getName())
                .channel(weChatAccount.getChannel())
                .regionCode(weChatAccount.getRegionCode())
                .regionName(weChatAccount.getRegionName()).build();
    }

    /**
     * 新建公众号
     * @param wechat
     * @param addAccountDto
     * @return com.zennerix.newidea.component.vo.Message
     */
    private Message insert(WechatDownloadDto wechat, AddAccountDto addAccountDto) {
        // This calls the inherited single-entity insert, picked over this private method by its
        // argument type. New rows get the default moth count and the usable status constant.
        insert(WeChatAccount.builder()
                .name(wechat.getAccountName())
                .account(wechat.getAccount())
                .image(wechat.getImage())
                .channel(addAccountDto.getChannel())
                .regionCode(addAccountDto.getAreaCode())
                .regionName(addAccountDto.getAreaName())
                .mothId(wechat.getMothId())
                .mothCount(WechatConstant.DEFAULT_ACCOUNT_MOTH_COUNT)
                .status(WechatConstant.DEFAULT_USABLE_ACCOUNT_STATIS)
                .modifyTime(new Date()).build());
        return Message.build().setSuccess(Boolean.TRUE).setMessage("添加公众号成功");
    }

    /**
     * 强制更新
     * @param wechat
     * @param dbWechatAccount
     * @param addAccountDto
     * @return com.zennerix.newidea.component.vo.Message
     */
    private Message forceUpdate(WechatDownloadDto wechat, WeChatAccount dbWechatAccount, AddAccountDto addAccountDto) {
        // The loaded row keeps its id and stored mothId, while the other fields are overwritten
        // from the page and the request.
        dbWechatAccount.setName(wechat.getAccountName());
        dbWechatAccount.setAccount(wechat.getAccount());
        dbWechatAccount.setImage(wechat.getImage());
        dbWechatAccount.setChannel(addAccountDto.getChannel());
        dbWechatAccount.setRegionCode(addAccountDto.getAreaCode());
        dbWechatAccount.setRegionName(addAccountDto.getAreaName());
        dbWechatAccount.setMothCount(WechatConstant.DEFAULT_ACCOUNT_MOTH_COUNT);
        dbWechatAccount.setStatus(WechatConstant.DEFAULT_USABLE_ACCOUNT_STATIS);
        dbWechatAccount.setModifyTime(new Date());
        // updateById writes the changes to the row matched by the id of the loaded entity.
        updateById(dbWechatAccount);
        return Message.build().setSuccess(Boolean.TRUE).setMessage("强制更新成功");
    }

    /**
     * Returns an empty string, without calling the content service, when the HTML or the selector
     * is blank.
     */
    private String selectContent(String html, String selector, String attr) {
        if (StringUtils.isNotBlank(html) && StringUtils.isNotBlank(selector)) {
            return contentDealIntegrationService.select(html, selector, attr);
        }
        return "";
    }

    private String selectContent(String html, String selector) {
        return selectContent(html, selector, "");
    }

    /**
     * Matches the exact account id among active rows only, so inactive rows with the same account
     * do not count as existing.
     */
    private WeChatAccount getByAccount(String account) {
        Wrapper<WeChatAccount> wrapper = new EntityWrapper<WeChatAccount>();
        wrapper.eq("account", account);
        wrapper.eq("status", 1);
        return selectOne(wrapper);
    }

    /**
     * 通过公众号搜索是否存在
     * @param account
     * @return dto
     */
    @Override
    public AccountExistsDto isExists(String account) {
        // exist starts as false, and a blank account skips the database lookup.
        AccountExistsDto accountExistsDto = new AccountExistsDto();
        accountExistsDto.setExist(Boolean.FALSE);
        if (StringUtils.isNotBlank(account)) {
            WeChatAccount weChatAccount = getByAccount(account);
            if (null != weChatAccount) {
                accountExistsDto.setWeChatAccount(weChatAccount);
                accountExistsDto.setExist(Boolean.TRUE);
            }
        }
        return accountExistsDto;
    }

    /**
     * 开启区域爬虫
     * @param regionCode
     */
    @Override
    public void openRegion(String regionCode) {
        // The region code is added to the Redis set "SET:WECHAT:ACCOUNT" only when it is not
        // already a member.
        if (!redisClient.sismember("SET:WECHAT:ACCOUNT", regionCode)) {
            redisClient.sadd("SET:WECHAT:ACCOUNT", new String[]{regionCode});
        }
    }

    /**
     * 删除
     * @param id
     */
    @Override
    public Boolean delete(Long id) {
        // Deletes by primary key and returns the result of deleteById.
        return deleteById(id);
    }

}
