/*
 * Plain mutable record for one listed goods item, with five String fields, a no-arg constructor,
 * getters, setters and toString. Every field, including the daily sales figure, stays null until
 * its setter runs, and no setter checks or trims what it receives.
 */
package com.zennerix.spider.deal.model.dataoke;

public class DaTaoKeListTo {

    //墙内商品id
    private String itemId;
    //日销售量
    private String daySales;
    //商品标题
    private String goodsTitle;
    //商品链接
    private String goodsUrl;
    //商品缩略图
    private String listThumbnail;

    public String getListThumbnail() {
        return listThumbnail;
    }

    public void setListThumbnail(String listThumbnail) {
        this.listThumbnail = listThumbnail;
    }

    /**
     * Leaves all five fields null; values arrive only through the setters.
     */
    public DaTaoKeListTo() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Sales are kept as text, so a caller that sorts or compares them numerically must parse
     * first, and a value such as "abc" passes through unchecked.
     */
    public String getDaySales() {
        return daySales;
    }

    public void setDaySales(String daySales) {
        this.daySales = daySales;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public void setGoodsTitle(String goodsTitle) {
        this.goodsTitle = goodsTitle;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public void setGoodsUrl(String goodsUrl) {
        this.goodsUrl = goodsUrl;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a field that was never set prints as 'null'
        // rather than as an empty string.
        return "DaTaoKeListTo{" +
                "itemId='" + itemId + '\'' +
                ", daySales='" + daySales + '\'' +
                ", goodsTitle='" + goodsTitle + '\'' +
                ", goodsUrl='" + goodsUrl + '\'' +
                ", listThumbnail='" + listThumbnail + '\'' +
                '}';
    }
}
