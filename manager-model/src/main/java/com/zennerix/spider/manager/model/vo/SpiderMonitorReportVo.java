/*
 * Holds one row of a spider monitoring report. It records which task, site and URL type the row
 * covers and when it was measured. It counts how many times each stage (scheduling, download,
 * parsing, saving) started, ended or ran its sub-steps, and gives a success rate per stage. Counts
 * are nullable Integers, while site count, monitoring time and rates are Strings; nothing here
 * computes a rate from the counts. equals, hashCode and toString each walk all 22 fields in one
 * fixed order through the getters.
 */
package com.zennerix.spider.manager.model.vo;

import io.swagger.annotations.ApiModelProperty;

public class SpiderMonitorReportVo {
    @ApiModelProperty(value = "任务流水号")
    private String serialNum;

    @ApiModelProperty(value = "url类型")
    private String urlType;

    @ApiModelProperty(value = "站点名称")
    private String siteName;

    @ApiModelProperty(value = "应用名称")
    private String siteType;

    /**
     * Stored as text rather than a number, so equals compares it as a string: "10" and "010" are
     * different values.
     */
    @ApiModelProperty(value = "站点数")
    private String siteCount;

    /**
     * Kept as a preformatted string. No date parsing or time zone handling happens in this class,
     * and equality needs an exact text match.
     */
    @ApiModelProperty(value = "监控时间")
    private String monitorTime;

    /**
     * Counts are boxed Integers, so an unset count stays null rather than 0. equals treats null
     * and 0 as different, and arithmetic on an unset count throws NullPointerException on
     * unboxing.
     */
    @ApiModelProperty(value = "调度开始次数")
    private Integer prodStart;

    @ApiModelProperty(value = "调度结束次数")
    private Integer prodEnd;

    @ApiModelProperty(value = "下载开始次数")
    private Integer downloadStart;

    @ApiModelProperty(value = "下载结束次数")
    private Integer downloadEnd;

    @ApiModelProperty(value = "处理开始次数")
    private Integer dealStart;

    @ApiModelProperty(value = "处理列表次数")
    private Integer dealList;

    @ApiModelProperty(value = "处理详情次数")
    private Integer dealDetail;

    @ApiModelProperty(value = "处理结束次数")
    private Integer dealEnd;

    @ApiModelProperty(value = "保存开始次数")
    private Integer saveStart;

    @ApiModelProperty(value = "保存结束次数")
    private Integer saveEnd;

    /**
     * Insert and update counts are separate fields, and nothing here checks that they add up to
     * saveEnd or any other total.
     */
    @ApiModelProperty(value = "保存插入次数")
    private Integer saveInsert;

    @ApiModelProperty(value = "保存更新次数")
    private Integer saveUpdate;

    /**
     * No rate format is enforced, so "0.5", "0.50" and "50%" compare unequal even if they express
     * the same ratio.
     */
    @ApiModelProperty(value = "调度成功率")
    private String prodSuccessRate;

    @ApiModelProperty(value = "下载成功率")
    private String downloadSuccessRate;

    @ApiModelProperty(value = "解析成功率")
    private String dealSuccessRate;

    @ApiModelProperty(value = "保存成功率")
    private String saveSuccessRate;


    /**
     * Getters return the stored references directly. equals, hashCode and toString read fields
     * through these getters, so a subclass overriding one changes what those methods see.
     */
    public String getSerialNum() {
        return serialNum;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getSiteCount() {
        return siteCount;
    }

    public String getMonitorTime() {
        return monitorTime;
    }

    public Integer getProdStart() {
        return prodStart;
    }

    public Integer getProdEnd() {
        return prodEnd;
    }

    public Integer getDownloadStart() {
        return downloadStart;
    }

    public Integer getDownloadEnd() {
        return downloadEnd;
    }

    public Integer getDealStart() {
        return dealStart;
    }

    public Integer getDealList() {
        return dealList;
    }

    public Integer getDealDetail() {
        return dealDetail;
    }

    public Integer getDealEnd() {
        return dealEnd;
    }

    public Integer getSaveStart() {
        return saveStart;
    }

    public Integer getSaveEnd() {
        return saveEnd;
    }

    public Integer getSaveInsert() {
        return saveInsert;
    }

    public Integer getSaveUpdate() {
        return saveUpdate;
    }

    public String getProdSuccessRate() {
        return prodSuccessRate;
    }

    public String getDownloadSuccessRate() {
        return downloadSuccessRate;
    }

    public String getDealSuccessRate() {
        return dealSuccessRate;
    }

    public String getSaveSuccessRate() {
        return saveSuccessRate;
    }

    public void setSerialNum(final String serialNum) {
        this.serialNum = serialNum;
    }

    public void setUrlType(final String urlType) {
        this.urlType = urlType;
    }

    public void setSiteName(final String siteName) {
        this.siteName = siteName;
    }

    public void setSiteType(final String siteType) {
        this.siteType = siteType;
    }

    public void setSiteCount(final String siteCount) {
        this.siteCount = siteCount;
    }

    public void setMonitorTime(final String monitorTime) {
        this.monitorTime = monitorTime;
    }

    /**
     * Setters store the value as given; no check ties prodEnd to prodStart or rejects negative
     * counts.
     */
    public void setProdStart(final Integer prodStart) {
        this.prodStart = prodStart;
    }

    public void setProdEnd(final Integer prodEnd) {
        this.prodEnd = prodEnd;
    }

    public void setDownloadStart(final Integer downloadStart) {
        this.downloadStart = downloadStart;
    }

    public void setDownloadEnd(final Integer downloadEnd) {
        this.downloadEnd = downloadEnd;
    }

    public void setDealStart(final Integer dealStart) {
        this.dealStart = dealStart;
    }

    public void setDealList(final Integer dealList) {
        this.dealList = dealList;
    }

    public void setDealDetail(final Integer dealDetail) {
        this.dealDetail = dealDetail;
    }

    public void setDealEnd(final Integer dealEnd) {
        this.dealEnd = dealEnd;
    }

    public void setSaveStart(final Integer saveStart) {
        this.saveStart = saveStart;
    }

    public void setSaveEnd(final Integer saveEnd) {
        this.saveEnd = saveEnd;
    }

    public void setSaveInsert(final Integer saveInsert) {
        this.saveInsert = saveInsert;
    }

    public void setSaveUpdate(final Integer saveUpdate) {
        this.saveUpdate = saveUpdate;
    }

    public void setProdSuccessRate(final String prodSuccessRate) {
        this.prodSuccessRate = prodSuccessRate;
    }

    public void setDownloadSuccessRate(final String downloadSuccessRate) {
        this.downloadSuccessRate = downloadSuccessRate;
    }

    public void setDealSuccessRate(final String dealSuccessRate) {
        this.dealSuccessRate = dealSuccessRate;
    }

    public void setSaveSuccessRate(final String saveSuccessRate) {
        this.saveSuccessRate = saveSuccessRate;
    }

    @Override
    public boolean equals(final Object o) {
        // The same instance short-circuits to true before any field is read.
        if (o == this) return true;
        // instanceof also yields false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof SpiderMonitorReportVo)) return false;
        final SpiderMonitorReportVo other = (SpiderMonitorReportVo) o;
        // The other object is asked whether it accepts this one. If a subclass overrides canEqual
        // to demand its own type, both a.equals(b) and b.equals(a) return false, keeping the
        // relation symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$serialNum = this.getSerialNum();
        final Object other$serialNum = other.getSerialNum();
        // Every field uses the same null-safe test: both null passes, exactly one null fails, and
        // otherwise the field's own equals decides. The first mismatch returns false, so later
        // fields are not read.
        if (this$serialNum == null ? other$serialNum != null : !this$serialNum.equals(other$serialNum)) return false;
        final Object this$urlType = this.getUrlType();
        final Object other$urlType = other.getUrlType();
        if (this$urlType == null ? other$urlType != null : !this$urlType.equals(other$urlType)) return false;
        final Object this$siteName = this.getSiteName();
        final Object other$siteName = other.getSiteName();
        if (this$siteName == null ? other$siteName != null : !this$siteName.equals(other$siteName)) return false;
        final Object this$siteType = this.getSiteType();
        final Object other$siteType = other.getSiteType();
        if (this$siteType == null ? other$siteType != null : !this$siteType.equals(other$siteType)) return false;
        final Object this$siteCount = this.getSiteCount();
        final Object other$siteCount = other.getSiteCount();
        if (this$siteCount == null ? other$siteCount != null : !this$siteCount.equals(other$siteCount)) return false;
        final Object this$monitorTime = this.getMonitorTime();
        final Object other$monitorTime = other.getMonitorTime();
        if (this$monitorTime == null ? other$monitorTime != null : !this$monitorTime.equals(other$monitorTime))
            return false;
        final Object this$prodStart = this.getProdStart();
        final Object other$prodStart = other.getProdStart();
        // Integer.equals compares values, not references, so two separately boxed 500s match,
        // while a null count and a 0 count do not.
        if (this$prodStart == null ? other$prodStart != null : !this$prodStart.equals(other$prodStart)) return false;
        final Object this$prodEnd = this.getProdEnd();
        final Object other$prodEnd = other.getProdEnd();
        if (this$prodEnd == null ? other$prodEnd != null : !this$prodEnd.equals(other$prodEnd)) return false;
        final Object this$downloadStart = this.getDownloadStart();
        final Object other$downloadStart = other.getDownloadStart();
        if (this$downloadStart == null ? other$downloadStart != null : !this$downloadStart.equals(other$downloadStart))
            return false;
        final Object this$downloadEnd = this.getDownloadEnd();
        final Object other$downloadEnd = other.getDownloadEnd();
        if (this$downloadEnd == null ? other$downloadEnd != null : !this$downloadEnd.equals(other$downloadEnd))
            return false;
        final Object this$dealStart = this.getDealStart();
        final Object other$dealStart = other.getDealStart();
        if (this$dealStart == null ? other$dealStart != null : !this$dealStart.equals(other$dealStart)) return false;
        final Object this$dealList = this.getDealList();
        final Object other$dealList = other.getDealList();
        if (this$dealList == null ? other$dealList != null : !this$dealList.equals(other$dealList)) return false;
        final Object this$dealDetail = this.getDealDetail();
        final Object other$dealDetail = other.getDealDetail();
        if (this$dealDetail == null ? other$dealDetail != null : !this$dealDetail.equals(other$dealDetail))
            return false;
        final Object this$dealEnd = this.getDealEnd();
        final Object other$dealEnd = other.getDealEnd();
        if (this$dealEnd == null ? other$dealEnd != null : !this$dealEnd.equals(other$dealEnd)) return false;
        final Object this$saveStart = this.getSaveStart();
        final Object other$saveStart = other.getSaveStart();
        if (this$saveStart == null ? other$saveStart != null : !this$saveStart.equals(other$saveStart)) return false;
        final Object this$saveEnd = this.getSaveEnd();
        final Object other$saveEnd = other.getSaveEnd();
        if (this$saveEnd == null ? other$saveEnd != null : !this$saveEnd.equals(other$saveEnd)) return false;
        final Object this$saveInsert = this.getSaveInsert();
        final Object other$saveInsert = other.getSaveInsert();
        if (this$saveInsert == null ? other$saveInsert != null : !this$saveInsert.equals(other$saveInsert))
            return false;
        final Object this$saveUpdate = this.getSaveUpdate();
        final Object other$saveUpdate = other.getSaveUpdate();
        if (this$saveUpdate == null ? other$saveUpdate != null : !this$saveUpdate.equals(other$saveUpdate))
            return false;
        final Object this$prodSuccessRate = this.getProdSuccessRate();
        final Object other$prodSuccessRate = other.getProdSuccessRate();
        // Rate strings compare character by character, so only identical text matches.
        if (this$prodSuccessRate == null ? other$prodSuccessRate != null : !this$prodSuccessRate.equals(other$prodSuccessRate))
            return false;
        final Object this$downloadSuccessRate = this.getDownloadSuccessRate();
        final Object other$downloadSuccessRate = other.getDownloadSuccessRate();
        if (this$downloadSuccessRate == null ? other$downloadSuccessRate != null : !this$downloadSuccessRate.equals(other$downloadSuccessRate))
            return false;
        final Object this$dealSuccessRate = this.getDealSuccessRate();
        final Object other$dealSuccessRate = other.getDealSuccessRate();
        if (this$dealSuccessRate == null ? other$dealSuccessRate != null : !this$dealSuccessRate.equals(other$dealSuccessRate))
            return false;
        final Object this$saveSuccessRate = this.getSaveSuccessRate();
        final Object other$saveSuccessRate = other.getSaveSuccessRate();
        if (this$saveSuccessRate == null ? other$saveSuccessRate != null : !this$saveSuccessRate.equals(other$saveSuccessRate))
            return false;
        // Reached only when all 22 fields have matched.
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass can override it to accept only its
     * own type, and the reversed call in equals then honours that.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SpiderMonitorReportVo;
    }

    @Override
    public int hashCode() {
        // The running result is multiplied by 59 before each field's hash is added, so field order
        // matters. Swapping the values of two fields normally changes the code.
        final int PRIME = 59;
        // This is the seed value. With serialNum null the first step gives 1*59+43 = 102; with
        // serialNum "A" it gives 59+65 = 124, since "A".hashCode() is 65.
        int result = 1;
        final Object $serialNum = this.getSerialNum();
        // Null maps to 43 because there is no object whose hashCode could be called, and every
        // field follows the same rule.
        result = result * PRIME + ($serialNum == null ? 43 : $serialNum.hashCode());
        final Object $urlType = this.getUrlType();
        result = result * PRIME + ($urlType == null ? 43 : $urlType.hashCode());
        final Object $siteName = this.getSiteName();
        result = result * PRIME + ($siteName == null ? 43 : $siteName.hashCode());
        final Object $siteType = this.getSiteType();
        result = result * PRIME + ($siteType == null ? 43 : $siteType.hashCode());
        final Object $siteCount = this.getSiteCount();
        result = result * PRIME + ($siteCount == null ? 43 : $siteCount.hashCode());
        final Object $monitorTime = this.getMonitorTime();
        result = result * PRIME + ($monitorTime == null ? 43 : $monitorTime.hashCode());
        final Object $prodStart = this.getProdStart();
        // An Integer hashes to its own value, so a count of 43 contributes exactly what null does.
        // The two collide in the hash, but equals still tells them apart.
        result = result * PRIME + ($prodStart == null ? 43 : $prodStart.hashCode());
        final Object $prodEnd = this.getProdEnd();
        result = result * PRIME + ($prodEnd == null ? 43 : $prodEnd.hashCode());
        final Object $downloadStart = this.getDownloadStart();
        result = result * PRIME + ($downloadStart == null ? 43 : $downloadStart.hashCode());
        final Object $downloadEnd = this.getDownloadEnd();
        result = result * PRIME + ($downloadEnd == null ? 43 : $downloadEnd.hashCode());
        final Object $dealStart = this.getDealStart();
        result = result * PRIME + ($dealStart == null ? 43 : $dealStart.hashCode());
        final Object $dealList = this.getDealList();
        result = result * PRIME + ($dealList == null ? 43 : $dealList.hashCode());
        final Object $dealDetail = this.getDealDetail();
        result = result * PRIME + ($dealDetail == null ? 43 : $dealDetail.hashCode());
        final Object $dealEnd = this.getDealEnd();
        result = result * PRIME + ($dealEnd == null ? 43 : $dealEnd.hashCode());
        final Object $saveStart = this.getSaveStart();
        result = result * PRIME + ($saveStart == null ? 43 : $saveStart.hashCode());
        final Object $saveEnd = this.getSaveEnd();
        result = result * PRIME + ($saveEnd == null ? 43 : $saveEnd.hashCode());
        final Object $saveInsert = this.getSaveInsert();
        result = result * PRIME + ($saveInsert == null ? 43 : $saveInsert.hashCode());
        final Object $saveUpdate = this.getSaveUpdate();
        result = result * PRIME + ($saveUpdate == null ? 43 : $saveUpdate.hashCode());
        final Object $prodSuccessRate = this.getProdSuccessRate();
        result = result * PRIME + ($prodSuccessRate == null ? 43 : $prodSuccessRate.hashCode());
        final Object $downloadSuccessRate = this.getDownloadSuccessRate();
        result = result * PRIME + ($downloadSuccessRate == null ? 43 : $downloadSuccessRate.hashCode());
        final Object $dealSuccessRate = this.getDealSuccessRate();
        result = result * PRIME + ($dealSuccessRate == null ? 43 : $dealSuccessRate.hashCode());
        final Object $saveSuccessRate = this.getSaveSuccessRate();
        // Over 22 fields the multiplications exceed the int range and wrap around, as Java int
        // arithmetic does. Equal rows still produce equal codes after the wrap.
        result = result * PRIME + ($saveSuccessRate == null ? 43 : $saveSuccessRate.hashCode());
        // Reads the same 22 fields as equals, so a field added to one of the two methods must be
        // added to the other.
        return result;
    }

    @Override
    public String toString() {
        // Lists all 22 fields in declaration order. String concatenation prints unset counts and
        // rates as "null".
        return "SpiderMonitorReportVo(serialNum=" + this.getSerialNum() + ", urlType=" + this.getUrlType() + ", siteName=" + this.getSiteName() + ", siteType=" + this.getSiteType() + ", siteCount=" + this.getSiteCount() + ", monitorTime=" + this.getMonitorTime() + ", prodStart=" + this.getProdStart() + ", prodEnd=" + this.getProdEnd() + ", downloadStart=" + this.getDownloadStart() + ", downloadEnd=" + this.getDownloadEnd() + ", dealStart=" + this.getDealStart() + ", dealList=" + this.getDealList() + ", dealDetail=" + this.getDealDetail() + ", dealEnd=" + this.getDealEnd() + ", saveStart=" + this.getSaveStart() + ", saveEnd=" + this.getSaveEnd() + ", saveInsert=" + this.getSaveInsert() + ", saveUpdate=" + this.getSaveUpdate() + ", prodSuccessRate=" + this.getProdSuccessRate() + ", downloadSuccessRate=" + this.getDownloadSuccessRate() + ", dealSuccessRate=" + this.getDealSuccessRate() + ", saveSuccessRate=" + this.getSaveSuccessRate() + ")";
    }
}
