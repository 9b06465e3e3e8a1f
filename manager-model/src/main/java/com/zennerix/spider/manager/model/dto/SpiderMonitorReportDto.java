/*
 * Carries the filter criteria for a spider monitoring report query: task serial number, site type,
 * URL type and the flow steps to report on, on top of the fields inherited from CommonQueryDto.
 * Getters and setters store values as given, with no validation or trimming. equals, hashCode and
 * toString are all built from the same five declared fields through the getters, so they stay
 * consistent with each other. Two filters are equal when each of those fields matches, with null
 * matching only null, and inherited state takes no part.
 */
package com.zennerix.spider.manager.model.dto;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

public class SpiderMonitorReportDto extends CommonQueryDto {
    @ApiModelProperty(value = "流水号")
    private String serialNum;

    @ApiModelProperty(value = "网站类型：全国内容，地方内容，地方测试新闻，优惠券，地方招聘，地方新闻，地方公众号，地方网站，地方app")
    private String siteType;

    /**
     * Kept as one comma-separated string such as "DEAL_LIST,DEAL_DETAIL". Nothing in this class
     * splits it into flowCodeList, so the two fields are set independently and can disagree.
     */
    @ApiModelProperty(value = "流程类型：调度 PROD_PROGRESS，下载 DOWNLOAD_PROGRESS，解析列表 DEAL_LIST，解析详情 DEAL_DETAIL，保存 SAVE_PROGRESS，可多选，逗号分隔")
    private String flowCodes;

    private String urlType;

    /**
     * List form of the flow codes. It is compared with List.equals, so the same codes in a
     * different order make two filters unequal.
     */
    private List<String> flowCodeList;

    public String getSerialNum() {
        return serialNum;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getFlowCodes() {
        return flowCodes;
    }

    public String getUrlType() {
        return urlType;
    }

    public List<String> getFlowCodeList() {
        return flowCodeList;
    }

    public void setSerialNum(final String serialNum) {
        this.serialNum = serialNum;
    }

    public void setSiteType(final String siteType) {
        this.siteType = siteType;
    }

    public void setFlowCodes(final String flowCodes) {
        this.flowCodes = flowCodes;
    }

    public void setUrlType(final String urlType) {
        this.urlType = urlType;
    }

    public void setFlowCodeList(final List<String> flowCodeList) {
        this.flowCodeList = flowCodeList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        // The instanceof test rejects null and unrelated types before the cast below.
        if (!(o instanceof SpiderMonitorReportDto)) return false;
        final SpiderMonitorReportDto other = (SpiderMonitorReportDto) o;
        // Asking the other object whether it accepts this one keeps equals symmetric if a subclass
        // overrides canEqual to refuse instances of this class.
        if (!other.canEqual(this)) return false;
        final Object this$serialNum = this.getSerialNum();
        final Object other$serialNum = other.getSerialNum();
        // Null-safe comparison: two nulls match, and a null never matches a non-null. Otherwise
        // String.equals decides, case-sensitively.
        if (this$serialNum == null ? other$serialNum != null : !this$serialNum.equals(other$serialNum)) return false;
        final Object this$siteType = this.getSiteType();
        final Object other$siteType = other.getSiteType();
        if (this$siteType == null ? other$siteType != null : !this$siteType.equals(other$siteType)) return false;
        final Object this$flowCodes = this.getFlowCodes();
        final Object other$flowCodes = other.getFlowCodes();
        if (this$flowCodes == null ? other$flowCodes != null : !this$flowCodes.equals(other$flowCodes)) return false;
        final Object this$urlType = this.getUrlType();
        final Object other$urlType = other.getUrlType();
        if (this$urlType == null ? other$urlType != null : !this$urlType.equals(other$urlType)) return false;
        final Object this$flowCodeList = this.getFlowCodeList();
        final Object other$flowCodeList = other.getFlowCodeList();
        if (this$flowCodeList == null ? other$flowCodeList != null : !this$flowCodeList.equals(other$flowCodeList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SpiderMonitorReportDto;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 plus its hash, with null counting as 43. With every
        // field null the running value goes 1, 102, 6061, 357642, 21100921, 1244954382, which
        // still fits in an int.
        final int PRIME = 59;
        int result = 1;
        final Object $serialNum = this.getSerialNum();
        result = result * PRIME + ($serialNum == null ? 43 : $serialNum.hashCode());
        final Object $siteType = this.getSiteType();
        result = result * PRIME + ($siteType == null ? 43 : $siteType.hashCode());
        final Object $flowCodes = this.getFlowCodes();
        result = result * PRIME + ($flowCodes == null ? 43 : $flowCodes.hashCode());
        final Object $urlType = this.getUrlType();
        result = result * PRIME + ($urlType == null ? 43 : $urlType.hashCode());
        final Object $flowCodeList = this.getFlowCodeList();
        result = result * PRIME + ($flowCodeList == null ? 43 : $flowCodeList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Nulls print as "null", and flowCodeList prints through the list's own toString.
        return "SpiderMonitorReportDto(serialNum=" + this.getSerialNum() + ", siteType=" + this.getSiteType() + ", flowCodes=" + this.getFlowCodes() + ", urlType=" + this.getUrlType() + ", flowCodeList=" + this.getFlowCodeList() + ")";
    }
}
