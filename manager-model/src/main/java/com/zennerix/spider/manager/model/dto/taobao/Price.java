/*
 * Holds one price as unparsed text; it defines no equals, so identity applies.
 */
package com.zennerix.spider.manager.model.dto.taobao;

public class Price {

    private String priceText;

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

}
