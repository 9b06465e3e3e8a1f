/*
 * Groups an item, a list of ApiStack entries and a seller into one value object. Equality, hashing
 * and printing are each built from those three fields through the getters. Their results therefore
 * depend on how Item, ApiStack and Seller define equals, hashCode and toString.
 */
package com.zennerix.spider.manager.model.dto.taobao;

import java.util.List;

public class TaobaoData {
    private Item item;
    /**
     * May be null, which equals treats as different from an empty list. When set, List.equals
     * compares the entries pairwise in order.
     */
    private List<ApiStack> apiStack;
    private Seller seller;

    public Item getItem() {
        return item;
    }

    public List<ApiStack> getApiStack() {
        return apiStack;
    }

    public Seller getSeller() {
        return seller;
    }

    public void setItem(final Item item) {
        this.item = item;
    }

    public void setApiStack(final List<ApiStack> apiStack) {
        this.apiStack = apiStack;
    }

    public void setSeller(final Seller seller) {
        this.seller = seller;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TaobaoData)) return false;
        final TaobaoData other = (TaobaoData) o;
        // Checking canEqual from the other side keeps equals symmetric when a subclass narrows
        // what it accepts.
        if (!other.canEqual(this)) return false;
        final Object this$item = this.getItem();
        final Object other$item = other.getItem();
        if (this$item == null ? other$item != null : !this$item.equals(other$item)) return false;
        final Object this$apiStack = this.getApiStack();
        final Object other$apiStack = other.getApiStack();
        if (this$apiStack == null ? other$apiStack != null : !this$apiStack.equals(other$apiStack)) return false;
        final Object this$seller = this.getSeller();
        final Object other$seller = other.getSeller();
        if (this$seller == null ? other$seller != null : !this$seller.equals(other$seller)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TaobaoData;
    }

    @Override
    public int hashCode() {
        // With all three fields null the hash goes 1, 102, 6061, 357642: each step multiplies by
        // 59 and adds 43 for the null.
        final int PRIME = 59;
        int result = 1;
        final Object $item = this.getItem();
        result = result * PRIME + ($item == null ? 43 : $item.hashCode());
        final Object $apiStack = this.getApiStack();
        result = result * PRIME + ($apiStack == null ? 43 : $apiStack.hashCode());
        final Object $seller = this.getSeller();
        result = result * PRIME + ($seller == null ? 43 : $seller.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "TaobaoData(item=" + this.getItem() + ", apiStack=" + this.getApiStack() + ", seller=" + this.getSeller() + ")";
    }
}
